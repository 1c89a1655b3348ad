/*
 * Detects which OBD-II bus a vehicle answers on, then frames, sends and decodes diagnostic
 * requests on that bus through the link layer object g_LinkLayer. Each OBDIICommSet_* probe stores
 * a bus id in OBDParameter.bCurBUS_ID and bCommBUS_ID, calls InitLinkLayer to apply protocol,
 * timing, baud rate, I/O pins and flow control from OBDParameter.Link_Info, sends a fixed request,
 * collects responder addresses into the caller's CBinary, and posts progress to an Android
 * Handler. After detection, OBDIIResetFilter narrows reception to one ECU, and SendReceiveCmd runs
 * CombineSendFrame (plus VerifyCommand for the check byte), SendCommand, ParseReveFrame and
 * CheckReceFrm in that order. bCommBUS_ID selects the branch in nearly every method, and fields
 * set by one method (timeouts, ECU address, expected reply count) are read by later ones, so the
 * call order matters.
 */
package com.SoldeLor.nl100.command.linklayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.SoldeLor.nl100.command.utils.CBinary;

import java.util.ArrayList;

//偏向一些固定命令逻辑
public class CommLayerObd {
    /**
     * Every send, receive and bus setting in this class goes through this one link layer instance.
     */
    public LinkWithEcuObd g_LinkLayer = new LinkWithEcuObd();
    /**
     * Set by OBDIIResetFilter on buses 1 and 5. On those buses ParseReveFrame keeps only reply
     * frames whose third byte equals it.
     */
    short bECUAddress;
    /**
     * Reply count set by OBDIIResetFilter on buses 1 and 5 and reset to 0 on the others.
     * CombineSendFrame uses it in place of a requested count of 1, and OBDIISetIdle uses it for
     * the keep-alive frame.
     */
    short iNeedReceNum;
    /**
     * Result of the last CheckReceFrm: 1 positive, -1 negative, -2 for code 0x78, -3 for 0x21 or
     * 0x23, -4 for 0x80.
     */
    short iRece_Result;

    /**
     * Written by SetProtocolID (500 and 5000 on buses 1, 4, 2, 3, 6 and 0x0D, otherwise 0) and
     * read by SetTimeParameter, so SetProtocolID must run first.
     */
    int iPosReceTimeOut;
    int iNegReceTimeOut;

    /**
     * Resets the MCU and then issues the jump command. It returns true whatever those calls do.
     */
    public boolean ResetLinkLayer() {
        g_LinkLayer.ResetMCU();
        g_LinkLayer.JumpCmd();
        return true;
    }


    /**
     * Reads the battery value from the link layer.
     */
    public float getBatteryVal(){
        return g_LinkLayer.getBatteryVal();
    }


    /**
     * CAN通道寻址：依次尝试11位500K、11位250K、29位500K、29位250K
     * @return 最后一帧应答的长度，0表示无应答
     */
    public int OBDIICommSet_15765(Handler mHandler, CBinary binCommECUInfo)
    {
        // Tries up to four CAN variants in turn and stops at the first that gives a non-empty
        // reply frame. Each variant sends the request at most twice, adds any new responder byte
        // to binCommECUInfo, and posts a success or failure message for protocol ids 1 to 4.
        CBinary Single_Link_Info=new CBinary();
        CBinary ResSingle=new CBinary();
        SendFrameObd SndFmOBDSet=new SendFrameObd();
        ReceiveFrameObd RevFmOBDSet;
        CBinary recognizeCmd;
        // Bus id 2 makes SetProtocolID use protocol 5 with two-byte CAN id filters. bCommBUS_ID
        // must be set before InitLinkLayer because every setter switches on it.
        OBDParameter.bCurBUS_ID=2;
        OBDParameter.bCommBUS_ID=OBDParameter.bCurBUS_ID;

        Single_Link_Info.Add((short)OBDParameter.bBrand_ID);
        Single_Link_Info.CombineBinary(OBDParameter.binCommECU_ID);
        Single_Link_Info.Add((short)OBDParameter.bCommBUS_ID);
        Single_Link_Info.Add(0x01);
        Single_Link_Info.Add(0x00);
        // If InitLinkLayer fails here the method returns 0 at once, without trying the remaining
        // variants.
        OBDParameter.initLinkInfo((byte) 2);
        if(InitLinkLayer()==0)
            return 0;

        // The same request frame is sent at both 500k and 250k. The 29-bit stage builds its own
        // frame.
        recognizeCmd = new CBinary("0x0807DF020100FFFFFFFFFF", 11);

        short iAckLen = 0;
        // 0xFF is passed as the default receive frame count for this request.
        SndFmOBDSet.SetDefaultReceiveFrameNumber((short) 0xFF);
        SndFmOBDSet.assignmentBin(recognizeCmd);

        //在can上尝试获得CanID
        for(int j=0;j<2;j++){
            // An empty reply set counts as a failed attempt and retries. The first non-empty set
            // ends the loop by break, even if none of its frames match.
            RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
            if(RevFmOBDSet.size()==0)
                continue;
            // PROTOCOL_TYPE is set as soon as any reply arrives, before the frames are checked.
            BasicDiagnosticUnitObd.PROTOCOL_TYPE = 1;
            //提取CANID：长度大于6字节，第5、6字节为41 00，第3字节为CANID
            for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                ResSingle=RevFmOBDSet.GetAt(0).get(i);
                // 11-bit reply layout: a frame such as 08 07 E8 06 41 00 ... has 0x41 0x00 at
                // bytes 4 and 5, so byte 2 (0xE8) is taken as the responder. GetBytePosInCBinary
                // below 0 means the byte is not yet listed, so duplicates are skipped.
                if(ResSingle.GetSize()>6&&ResSingle.GetAt(4)==0x41&&ResSingle.GetAt(5)==0x00){
                    byte bCanID=(byte) ResSingle.GetAt(2);
                    if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                        binCommECUInfo.Add((short) bCanID);
                }
            }
            break;
        }

        // The result is the size of the last frame examined, not a count of ECUs. With no reply,
        // ResSingle is still the empty CBinary created at the start, so the result is 0.
        iAckLen=(short)ResSingle.GetSize();
        if(iAckLen>0){
            // Protocol id 1 with status 1. sendMessage shows the message layout.
            sendMessage(mHandler, 0x01,true);
            return iAckLen;
        }
        else
            sendMessage(mHandler, 0x01,false);
        //改用250000波特率重试
        CBinary Link_Info_BPS=new CBinary("250000",6);
        // Link_Info[4] is the baud entry that SetBaudrate parses. It is written here next to the
        // direct SetBps call, which changes the live rate without a new InitLinkLayer.
        OBDParameter.Link_Info[4]=Link_Info_BPS;
        g_LinkLayer.SetBps(250000);
        // Same two-attempt loop and reply layout as at 500k, reusing the request already in
        // SndFmOBDSet.
        for(int j=0;j<2;j++){
            RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
            if(RevFmOBDSet.size()==0)
                continue;
            BasicDiagnosticUnitObd.PROTOCOL_TYPE = 2;
            for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                ResSingle=RevFmOBDSet.GetAt(0).get(i);
                if(ResSingle.GetSize()> 6&&ResSingle.GetAt(4)==0x41&&ResSingle.GetAt(5)==0x00){
                    byte bCanID=(byte) ResSingle.GetAt(2);
                    if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                        binCommECUInfo.Add((short) bCanID);
                }
            }
            break;
        }
        iAckLen=(short)ResSingle.GetSize();
        if(iAckLen>0){
            sendMessage(mHandler, 0x02,true);
            return iAckLen;
        }
        else
            sendMessage(mHandler, 0x02,false);
        //前两种均未响应，改用29位CAN ID尝试
        OBDParameter.bCurBUS_ID = 6;
        // Bus id 6 makes SetProtocolID filter on four-byte CAN ids and use negative-response
        // positions shifted by one byte.
        OBDParameter.bCommBUS_ID=OBDParameter.bCurBUS_ID;
        Single_Link_Info.SetAt(5,(short)OBDParameter.bCommBUS_ID);
        // The link layer is fully re-initialised for the 29-bit bus. Failure returns 0.
        OBDParameter.initLinkInfo((byte) 6);
        if(InitLinkLayer()==0) {
            return 0;
        }
        SndFmOBDSet.Clear();
        // The 29-bit request carries a longer header, so reply fields move two bytes to the right
        // of the 11-bit layout.
        recognizeCmd = new CBinary("0x8818DB33F1020100FFFFFFFFFF", 13);
        SndFmOBDSet.SetDefaultReceiveFrameNumber((short) 0xFF);
        SndFmOBDSet.assignmentBin(recognizeCmd);

        for(int j=0;j<2;j++){
            RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
            if(RevFmOBDSet.size()==0)
                continue;
            BasicDiagnosticUnitObd.PROTOCOL_TYPE = 3;
            for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                ResSingle=RevFmOBDSet.GetAt(0).get(i);
                // 29-bit reply layout: 0x41 0x00 sit at bytes 6 and 7, and byte 4, the lowest byte
                // of the four-byte id, is taken as the responder.
                if(ResSingle.GetSize()>8&&ResSingle.GetAt(6)==0x41&&ResSingle.GetAt(7)==0x00){
                    byte bCanID=(byte) ResSingle.GetAt(4);
                    if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                        binCommECUInfo.Add((short) bCanID);
                }
            }
            break;
        }

        // A positive length returns now with protocol id 3. Otherwise the last variant, 29-bit at
        // 250k, is tried.
        iAckLen=(short)ResSingle.GetSize();

        if(iAckLen>0){
            sendMessage(mHandler, 0x03,true);
            return iAckLen;
        }

        // Unlike the 11-bit path, the failure message for protocol id 3 is posted only after the
        // baud rate has been switched.
        CBinary Link_Info_25W=new CBinary("250000",6);
        OBDParameter.Link_Info[4]=Link_Info_25W;
        g_LinkLayer.SetBps(250000);
        sendMessage(mHandler, 0x03,false);
        for(int j=0;j<2;j++){
            RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
            if(RevFmOBDSet.size()==0)
                continue;
            BasicDiagnosticUnitObd.PROTOCOL_TYPE = 4;
            for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                ResSingle=RevFmOBDSet.GetAt(0).get(i);
                if(ResSingle.GetSize()>8&&ResSingle.GetAt(6)==0x41&&ResSingle.GetAt(7)==0x00){
                    byte bCanID=(byte) ResSingle.GetAt(4);
                    if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                        binCommECUInfo.Add((short) bCanID);
                }
            }
            break;
        }

        // The last variant returns its length whether or not it is zero. PROTOCOL_TYPE keeps the
        // value of the last stage that got any reply.
        iAckLen=(short)ResSingle.GetSize();

        if(iAckLen>0){
            sendMessage(mHandler, 0x04,true);
        }
        else
            sendMessage(mHandler, 0x04,false);
        return iAckLen;
    }

    /**
     * K线通道寻址：先以地址码0x33进入并根据关键字设置协议，未获取到ECU时再以电平唤醒方式发送请求
     * @return 识别到的ECU个数
     */
    public short OBDIICommSet_KLine(Handler mHandler, CBinary binCommECUInfo){
            // Probes the K-line in two stages and returns how many distinct responder bytes
            // binCommECUInfo then holds. The address-code entry with 0x33 runs only when the
            // caller's list is empty, and a level wake-up stage follows only if that list is still
            // empty.
            CBinary Single_Link_Info=new CBinary();
            CBinary ECUInfo;
            CBinary ResECUInfo;
            SendFrameObd SndFmOBDSet=new SendFrameObd();
            ReceiveFrameObd RevFmOBDSet;
            SendFrameObd.COneSendFrame singSndFrm=new SendFrameObd().new COneSendFrame();
            // Bus id 5 makes SetProtocolID use protocol 2. The key word handling below may later
            // change bCurBUS_ID, but bCommBUS_ID stays 5.
            OBDParameter.bCurBUS_ID=5;
            OBDParameter.bCommBUS_ID=OBDParameter.bCurBUS_ID;

            Single_Link_Info.Add((short)OBDParameter.bBrand_ID);
            Single_Link_Info.CombineBinary(OBDParameter.binCommECU_ID);
            Single_Link_Info.Add((short)OBDParameter.bCommBUS_ID);
            Single_Link_Info.Add(0x01);
            Single_Link_Info.Add(0x00);
            // The link info for bus 5 must be loaded before InitLinkLayer reads it. An init
            // failure returns 0 before anything is sent.
            OBDParameter.initLinkInfo((byte) 5);
            if(InitLinkLayer()==0) {
                return 0;
            }

            // A list that already holds entries skips both stages, so the method just returns its
            // current size.
            if(binCommECUInfo.GetSize()==0){
                //发0x33作为寻址字
                RevFmOBDSet=g_LinkLayer.AddressCodeEnter((char) 0x33);
                if(RevFmOBDSet.size()>0){
                    BasicDiagnosticUnitObd.PROTOCOL_TYPE = 5;
                    sendMessage(mHandler, 0x05,true);
                    ECUInfo=RevFmOBDSet.GetFirstAnswerFrame();
                    ECUInfo.FormatSingleByte();
                    // Only a two-byte answer is read as key bytes. For any other size the switch
                    // is skipped and bCurBUS_ID keeps 5.
                    if(ECUInfo.GetSize()==2){
                        // The two key bytes become one number, high byte first. For example 0x94,
                        // 0x94 becomes 0x9494.
                        int iKwp=256*ECUInfo.GetAt(0)+ECUInfo.GetAt(1);
                        switch(iKwp){
                            // Key word 0x9494 sets the timing, selects protocol 2 and prepares the
                            // request 68 6A F1 01 00 C4. Its last byte is the sum check of the
                            // first five, as CombineSendFrame would compute for bus 5.
                            case 0x9494:{
                                OBDParameter.bCurBUS_ID=5;
                                g_LinkLayer.TimeIntervalOver(0x32, 0x3C, 3.0);
                                g_LinkLayer.SetProtocol((short)2);

                                CBinary tmpOBDCMD=new CBinary("0x686AF10100C4",6);
                                SndFmOBDSet.SetDefaultReceiveFrameNumber((short)0xff);
                                SndFmOBDSet.assignmentBin(tmpOBDCMD);
                                break;
                            }

                            // These four key words select protocol 1 and the request C2 33 F1 01
                            // 00 E7. Only bCurBUS_ID changes to 1; bCommBUS_ID, which the framing
                            // and parsing switches read, stays 5.
                            case 0x6B8F:
                            case 0x6D8F:
                            case 0xE98F:
                            case 0xEF8F:
                            {
                                OBDParameter.bCurBUS_ID=1;
                                g_LinkLayer.ProtocolSet((short)1);
                                CBinary tmpOBDCMD=new CBinary("0xC233F10100E7",6);
                                SndFmOBDSet.SetDefaultReceiveFrameNumber((short)0xff);
                                SndFmOBDSet.assignmentBin(tmpOBDCMD);
                                break;
                            }
                            // Same setup as key word 0x9494, but it waits 30 ms first.
                            case 0x0808: {
                                try {
                                    Thread.sleep(30);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                OBDParameter.bCurBUS_ID = 5;
                                g_LinkLayer.TimeIntervalOver(0x32, 0x3C, 3.0);
                                g_LinkLayer.SetProtocol((short) 2);

                                CBinary tmpOBDCMD = new CBinary("0x686AF10100C4", 6);
                                SndFmOBDSet.SetDefaultReceiveFrameNumber((short) 0xff);
                                SndFmOBDSet.assignmentBin(tmpOBDCMD);
                                break;
                            }
                            // An unknown key word sets bCurBUS_ID to 0, which skips the request
                            // below.
                            default:{
                                OBDParameter.bCurBUS_ID=0;
                                break;
                            }
                        }
                    }

                    // Sends the request prepared by the key word case, at most twice, and stops at
                    // the first non-empty reply set.
                    if(OBDParameter.bCurBUS_ID>0){
                        for(int j=0;j<2;j++){
                            RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
                            if(RevFmOBDSet.size()==0)
                                continue;
                            BasicDiagnosticUnitObd.PROTOCOL_TYPE = 5;
                            sendMessage(mHandler, 0x05,true);
                            for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                                ResECUInfo=RevFmOBDSet.GetAt(0).get(i);
                                // K-line reply layout: in a frame such as 48 6B 10 41 00 ...,
                                // bytes 3 and 4 are 0x41 0x00 and byte 2 (0x10) is the responder.
                                if(ResECUInfo.GetSize()>6&&ResECUInfo.GetAt(3)==0x41&&ResECUInfo.GetAt(4)==0x00){
                                    byte bCANID=(byte) ResECUInfo.GetAt(2);
                                    if (0 > binCommECUInfo.GetBytePosInCBinary(bCANID))
                                        binCommECUInfo.Add((short) bCANID);
                                }
                            }
                            break;
                        }
                    }
                }
            }

            // Level wake-up stage. Each attempt wraps the wake-up and the C1 33 F1 81 66 request
            // between Begin and End, and the replies come back from End, not from SendReceive.
            if(binCommECUInfo.GetSize()==0){
                sendMessage(mHandler, 0x05, false);
                g_LinkLayer.ProtocolSet((short)1);
                OBDParameter.bCurBUS_ID=1;
                // The request goes in as a COneSendFrame with receive count 255 after the frame
                // set is cleared, so nothing from the first stage remains.
                CBinary binKHigh33= new CBinary("0xC133F18166",5);
                SndFmOBDSet.Clear();
                singSndFrm.m_binSendCmd=binKHigh33;
                singSndFrm.m_iReceiveFrameNumber=(short) 255;
                SndFmOBDSet.add(singSndFrm);
                for(int j=0;j<2;j++){
                    g_LinkLayer.Begin();
                    // The wake-up timing values are passed through to the link layer unchanged.
                    g_LinkLayer.VoltageHighLowTime((short)3, (short)300,(short)25,(short)25);
                    g_LinkLayer.SendReceive(SndFmOBDSet);
                    RevFmOBDSet=g_LinkLayer.End();
                    if(RevFmOBDSet.size()!=0){
                        BasicDiagnosticUnitObd.PROTOCOL_TYPE = 6;
                        sendMessage(mHandler, 0x06,true);
                        for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                            ResECUInfo=RevFmOBDSet.GetAt(0).get(i);
                            // Any frame longer than 6 bytes is accepted here. Unlike the first
                            // stage, the 0x41 0x00 bytes are not checked.
                            if(ResECUInfo.GetSize()>6){
                                byte bCANID=(byte) ResECUInfo.GetAt(2);
                                if (0 > binCommECUInfo.GetBytePosInCBinary(bCANID))
                                    binCommECUInfo.Add((short) bCANID);
                            }
                        }
                        break;
                    }
                    // A failure message with protocol id 5 is posted after each failed attempt, in
                    // addition to the one posted before the loop.
                    sendMessage(mHandler, 0x05, false);
                }
            }

            // The count is the size of binCommECUInfo, so it includes entries the caller passed
            // in. KeepLink is called only when the count is zero.
            short iEcuNum =(short)binCommECUInfo.GetSize();
            if(iEcuNum==0){
                g_LinkLayer.KeepLink();
            }

            return iEcuNum;

    }

    /**
     * @brief:   Sets up a OBD-II session over J1850 VPW.
     * @return   最后一帧应答的长度，0表示无应答
     */
    public short OBDIICommSet_J1850_VPW(Handler mHandler,CBinary binCommECUInfo){
            // Probes J1850 VPW with one CRC-checked request, sent at most twice, and returns the
            // size of the last reply frame examined, or 0. A success message with protocol id 8 is
            // posted, but no failure message.
            CBinary Link_Config_Info=new CBinary();
            CBinary ResECUInfo=new CBinary();
            SendFrameObd SndFmOBDSet=new SendFrameObd();
            ReceiveFrameObd RevFmOBDSet;
            // Bus id 7 makes SetProtocolID use protocol 3, and it makes VerifyCommand default to
            // the CRC algorithm.
            OBDParameter.bCurBUS_ID=7;
            OBDParameter.bCommBUS_ID=OBDParameter.bCurBUS_ID;

            Link_Config_Info.Add((short)OBDParameter.bBrand_ID);
            Link_Config_Info.CombineBinary(OBDParameter.binCommECU_ID);
            Link_Config_Info.Add((short)OBDParameter.bCommBUS_ID);
            Link_Config_Info.Add(0x01);
            Link_Config_Info.Add(0x00);
            OBDParameter.initLinkInfo((byte) 7);
            if(InitLinkLayer()==0)
                return 0;
            // Waits 500 ms after initialising, before sending the first request.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // VerifyCMD_CRC replaces the trailing placeholder byte with the CRC of the first five
            // bytes.
            CBinary recognizeCmd = new CBinary("0x686AF10100E7", 6);
            VerifyCMD_CRC(recognizeCmd);

            CBinary recognizeCmd2 = new CBinary("0x686AF1010200", 6);
            VerifyCMD_CRC(recognizeCmd2);
            SndFmOBDSet.SetDefaultReceiveFrameNumber((short) 0xFF);
            SndFmOBDSet.assignmentBin(recognizeCmd);
            //在j1850上获得当前ECU的信息
            for(int j=0;j<2;j++){
                RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
                if(RevFmOBDSet.size()==0)
                    continue;
                // On this bus PROTOCOL_TYPE 8 goes with message protocol id 8. The PWM probe uses
                // 7 for both.
                BasicDiagnosticUnitObd.PROTOCOL_TYPE = 8;
                sendMessage(mHandler, 0x08,true);
                //提取模块地址：长度大于6字节，第4、5字节为41 00，第3字节为地址
                for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                    ResECUInfo=RevFmOBDSet.GetAt(0).get(i);
                    if(ResECUInfo.GetSize()>6&&ResECUInfo.GetAt(3)==0x41&&ResECUInfo.GetAt(4)==0x00){
                        byte bCanID=(byte) ResECUInfo.GetAt(2);
                        if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                            binCommECUInfo.Add((short) bCanID);
                    }
                }
                break;
            }

            // ResECUInfo starts empty, so with no reply the result is 0. Otherwise it is the size
            // of the last frame in the first reply set.
            short sAckLen=(short)ResECUInfo.GetSize();
            return sAckLen;
    }

    /**
     * @brief:   Sets up a OBD-II session over J1850 PWM.
     * @return   最后一帧应答的长度，0表示无应答
     */
    public short OBDIICommSet_J1850_PWM(Handler mHandler,CBinary binCommECUInfo){
            // Probes J1850 PWM in the same way as the VPW probe, but with a request header
            // starting with 0x61 and bus id 8.
            CBinary Single_Link_Info=new CBinary();
            CBinary ECUInfo=new CBinary();
            SendFrameObd SndFmOBDSet=new SendFrameObd();
            ReceiveFrameObd RevFmOBDSet;
            // Bus id 8 makes SetProtocolID use protocol 4.
            OBDParameter.bCurBUS_ID=8;
            OBDParameter.bCommBUS_ID=OBDParameter.bCurBUS_ID;

            Single_Link_Info.Add((short)OBDParameter.bBrand_ID);
            Single_Link_Info.CombineBinary(OBDParameter.binCommECU_ID);
            Single_Link_Info.Add((short)OBDParameter.bCommBUS_ID);
            Single_Link_Info.Add(0x01);
            Single_Link_Info.Add(0x00);
            OBDParameter.initLinkInfo((byte) 8);

            if(InitLinkLayer()==0)
                return 0;

            // The placeholder last byte is replaced with the CRC before sending.
            CBinary recognizeCmd = new CBinary("0x616AF10100E7",6);
            VerifyCMD_CRC(recognizeCmd);

            SndFmOBDSet.SetDefaultReceiveFrameNumber((short) 0xFF);
            SndFmOBDSet.assignmentBin(recognizeCmd);
            for(int j=0;j<2;j++){
                RevFmOBDSet=g_LinkLayer.SendReceive(SndFmOBDSet);
                if(RevFmOBDSet.size()==0)
                    continue;
                // Reply layout as on VPW: 0x41 0x00 at bytes 3 and 4, responder at byte 2.
                BasicDiagnosticUnitObd.PROTOCOL_TYPE = 7;
                sendMessage(mHandler, 0x07,true);
                for(int i=0;i<RevFmOBDSet.GetAt(0).size();i++){
                    ECUInfo=RevFmOBDSet.GetAt(0).get(i);
                    if(ECUInfo.GetSize()>6&&ECUInfo.GetAt(3)==0x41&&ECUInfo.GetAt(4)==0x00){
                        byte bCanID=(byte) ECUInfo.GetAt(2);
                        if (0 > binCommECUInfo.GetBytePosInCBinary(bCanID))
                            binCommECUInfo.Add((short) bCanID);
                    }
                }
                break;
            }

            // This is the size of the last frame examined, 0 when nothing answered.
            short sAckLen=(short)ECUInfo.GetSize();
            return sAckLen;
    }

    /**
     * @return        0-初始化失败，1-成功
     */
    public short InitLinkLayer(){
            // The order is fixed: reset first, then SetProtocolID, which also sets the timeouts
            // that SetTimeParameter reads, then baud rate, I/O pins and flow control.
            InitAndResetCOMM();

            // SetProtocolID, SetBaudrate and SetIOPort always return 1, so only SetTimeParameter
            // can make this return 0, when Link_Info[0] is missing or unavailable.
            if(SetProtocolID()==0)
                return 0;
            if(SetTimeParameter()==0)
                return 0;
            if(SetBaudrate()==0)
                return 0;
            if(SetIOPort()==0)
                return 0;
            // The flow control result is ignored.
            SetFlowControl();


            return 0x01;
    }

    /**
     * Sends the two-byte reset command straight to the SendRecvOBD singleton, bypassing the link
     * layer object. After a 100 ms pause it reads whatever came back into a 200-byte scratch
     * buffer and drops it. It always returns true.
     */
    public boolean InitAndResetCOMM(){
        byte[] tmpBuffer=new byte[200];
        SendRecvOBD mCommunication=SendRecvOBD.getInstance();

        byte[] tmpBuffer1={0x01,0x05};//Reset MCU
        mCommunication.SendData(tmpBuffer1, 2);
        try {
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // This read drains the reset reply so it is not mistaken for the answer to a later
        // request.
        mCommunication.ReceiveData(tmpBuffer);
        return true;
    }

    /**
     * Builds the frame length and receive filter settings first, then configures protocol,
     * negative-response handling and timeouts for the current bus. It always returns 1, even for a
     * bus id that no case handles.
     */
    public short SetProtocolID(){
        FilterOrLengthRecognise FiLen=new FilterOrLengthRecognise();
        // FiLen starts empty. If SetFrameLength or SetReceFilter return 0 for missing entries,
        // their part simply stays unset, because those results are not checked.
        FiLen.Empty();
        // The timeouts are cleared so that buses 5, 7 and 8, which do not set them, leave them at
        // 0. SetTimeParameter then falls back to Link_Info values.
        iPosReceTimeOut=0;
        iNegReceTimeOut=0;
        SetFrameLength(FiLen);
        SetReceFilter(FiLen);

        switch(OBDParameter.bCommBUS_ID){
            // Buses 1 and 4 share protocol 1 and the only negative-response call here with an
            // explicit 500 as its last argument.
            case 0x01:
            case 0x04:
            {	g_LinkLayer.ProtocolSet((short)1,FiLen,(char)0x00);
                g_LinkLayer.SetNegativeHandleMethod((char)0x00,(char)0x7f,(char)0x02,(char)0x78,(char)0x01,(short)500);

                iPosReceTimeOut=500;
                iNegReceTimeOut=5000;
                break;
            }
            case 0x05:
            {	g_LinkLayer.ProtocolSet((short)2,FiLen,(char)0x00);
                g_LinkLayer.SetNegativeHandleMethod(0x03,0x7f,0x05,0x78,0x01,0x96);
                break;
            }
            case 0x08:
            {	g_LinkLayer.ProtocolSet((short)4,FiLen,(char)0x00);
                g_LinkLayer.SetNegativeHandleMethod(0x03,0x7f,0x05,0x78,0x01,0x96);
                break;
            }
            case 0x07:
            {
                g_LinkLayer.ProtocolSet((short)3,FiLen,(char)0x00);
                g_LinkLayer.SetNegativeHandleMethod(0x03,0x7f,0x05,0x78,0x01,0x96);
                break;
            }
            // 11-bit CAN: protocol 5 with a two-byte id filter. The negative-response positions
            // are two bytes further into the frame than on buses 5, 7 and 8.
            case 0x02:
            case 0x03:
            {	g_LinkLayer.ProtocolSet((short)5,FiLen,(char)0x00);
                SetCanIDFilter((byte)0x02);
                g_LinkLayer.SetNegativeHandleMethod(0x04,0x7f,0x06,0x78,0x01,0x96);
                iPosReceTimeOut=500;
                iNegReceTimeOut=5000;
                break;
            }
            // 29-bit CAN: protocol 5 with a four-byte id filter, and negative-response positions
            // one byte further than on 11-bit CAN.
            case 0x06:
            {	g_LinkLayer.ProtocolSet((short)5,FiLen,(char)0x00);
                SetCanIDFilter((byte)0x04);
                g_LinkLayer.SetNegativeHandleMethod(0x05,0x7f,0x07,0x78,0x01,0x96);
                iPosReceTimeOut=500;
                iNegReceTimeOut=5000;
                break;
            }
            case 0x0D:
            {
                g_LinkLayer.ProtocolSet((short)0,FiLen,(char)0x00);
                g_LinkLayer.SetNegativeHandleMethod(0x03,0x7f,0x05,0x78,0x01,0x96);
                iPosReceTimeOut=500;
                iNegReceTimeOut=5000;
                break;
            }
            // Any other bus id configures nothing here, but InitLinkLayer still continues.
            default:
                break;
        }

        return 1;
    }

    /**
     * Sets length recognition from Link_Info entries 0x1a (start position), 0x1b (length mode) and
     * 0x1c (length addend). All three must be present and available, otherwise it returns 0 and
     * FiLen is left unchanged.
     */
    public short SetFrameLength(FilterOrLengthRecognise FiLen){
        CBinary StartPosInfo=OBDParameter.Link_Info[0x1a];
        CBinary LengthInfo=OBDParameter.Link_Info[0x1b];
        CBinary LengthPlus=OBDParameter.Link_Info[0x1c];
        if(StartPosInfo==null||!StartPosInfo.IsCBinaryAvailable()||LengthInfo==null
                ||!LengthInfo.IsCBinaryAvailable()||LengthPlus==null||!LengthPlus.IsCBinaryAvailable())
            return 0;
        // Start position and addend are parsed numbers, while the mode is the raw first byte of
        // its entry.
        short sStartPos=(short) StartPosInfo.StrBinToINT16();
        short sLengthMode=LengthInfo.GetAt(0);
        short sLengthPlus=(short) LengthPlus.StrBinToINT16();
        FiLen.SetNormalLengthRecogniseMode(sStartPos,sLengthMode,sLengthPlus);
        return 1;
    }

    /**
     * Sets a normal receive filter from the id list in Link_Info[0x1d] and the mask in
     * Link_Info[0x1e]. It returns 0 if either entry is missing or unavailable, or if the id list
     * parses to nothing.
     */
    public short SetReceFilter(FilterOrLengthRecognise FiLen){
        ArrayList<Short> arrtmp=new ArrayList<Short>();
        CBinary SingleID=OBDParameter.Link_Info[0x1d];
        CBinary SingleFilMask=OBDParameter.Link_Info[0x1e];
        if(SingleID== null||!SingleID.IsCBinaryAvailable()||SingleFilMask==null||!SingleFilMask.IsCBinaryAvailable()
                ||SingleID==null)
            return 0;
        // The first parsed value and the number of parsed values are what go to
        // SetNormalFilterMode.
        short sRst=SingleID.StrBinToVecInt(arrtmp);
        if(sRst ==0)
            return 0;
        // The mask buffer gets four shorts per mask byte plus one. A three-byte mask gives 13
        // shorts.
        sRst=(short) (SingleFilMask.GetSize()*4+1);
        short[] tmpBuf=new short[sRst];
        SingleFilMask.ReadBuffer(tmpBuf);
        FiLen.SetNormalFilterMode(arrtmp.get(0),(short) arrtmp.size(), tmpBuf);
        return 1;
    }

    /**
     * Sends the link layer a CAN id filter built from the concatenated ids in Link_Info[0x16].
     * FilLen is the number of bytes per id: 2 for 11-bit, 4 for 29-bit.
     */
    public short SetCanIDFilter(byte FilLen){
        CBinary FiLen=new CBinary();
        CBinary AllCANID=OBDParameter.Link_Info[0x16];
        FiLen.Add(0x00);
        // The id count is the entry size divided by the id width. Eight bytes with width 4 gives 2
        // ids, and any leftover bytes are ignored.
        short iCANIDNum=(short) (AllCANID.GetSize()/FilLen);
        FiLen.Add(iCANIDNum);
        //首字节按CANID长度及最高位设置过滤类型
        if(FilLen==0x02){
            if((AllCANID.GetAt(0)&0x80)!=0){
                FiLen.SetAt(0,(short)(byte)0x80);
            }
            else{
                FiLen.SetAt(0,(short)0x00);
            }
        }
        else{
            if((AllCANID.GetAt(0)&0x80)!=0){
                FiLen.SetAt(0,(short)(byte)0x81);
            }
            else{
                FiLen.SetAt(0,(short)0x01);
            }
        }

        // This masks the first byte of each id to its low six bits in the Link_Info[0x16] object
        // itself, so the stored entry is changed by every call.
        for(int i=0;i<iCANIDNum;i++){
            AllCANID.SetAt(i*FilLen,(short)(AllCANID.GetAt(i*FilLen)&0x3f));
        }

        // Final layout: header byte, id count, then the masked ids.
        FiLen.CombineBinary(AllCANID);
        g_LinkLayer.SetCANIDFilter(FiLen);

        return 1;
    }

    /**
     * Applies Link_Info timing entries 0x00 to 0x03 and returns 0 only when entry 0x00 is missing.
     * Missing optional entries become 0.
     */
    public short SetTimeParameter(){
        CBinary TimeInfo=OBDParameter.Link_Info[0x00];
        if(TimeInfo==null||!TimeInfo.IsCBinaryAvailable())
            return 0;
        // Entry 0x00 is the maximum packet wait and is passed on by itself.
        int sP1MaxTime=TimeInfo.StrBinToINT16();
        g_LinkLayer.WaitCommPacketMaxTime(sP1MaxTime);
        int iPOS_Time_out=0;
        int iNEG_Time_out=0;
        double iConst_Time=0;
        TimeInfo=OBDParameter.Link_Info[0x01];
        if(TimeInfo==null||!TimeInfo.IsCBinaryAvailable())
            iNEG_Time_out=0;
        else
            iNEG_Time_out=TimeInfo.StrBinToINT16();
        // The positive timeout is the per-bus value from SetProtocolID when it is non-zero.
        // Otherwise it is entry 0x01, held for a moment in iNEG_Time_out. On bus 2 it is 500
        // whatever entry 0x01 holds.
        if(0!=iPosReceTimeOut)
            iPOS_Time_out=iPosReceTimeOut;
        else
            iPOS_Time_out=iNEG_Time_out;

        // iNEG_Time_out is reused and now holds entry 0x02, the real negative timeout.
        TimeInfo=OBDParameter.Link_Info[0x02];
        if(TimeInfo==null||!TimeInfo.IsCBinaryAvailable())
            iNEG_Time_out=0;
        else
            iNEG_Time_out=TimeInfo.StrBinToINT16();

        // Entry 0x03 is parsed as an integer and stored as a double.
        TimeInfo=OBDParameter.Link_Info[0x03];
        if(TimeInfo==null||!TimeInfo.IsCBinaryAvailable())
            iConst_Time=0;
        else
            iConst_Time=TimeInfo.StrBinToINT16();

        // The fourth argument is the per-bus negative reply timeout from SetProtocolID, which is 0
        // on buses 5, 7 and 8.
        g_LinkLayer.TimeIntervalOver(iPOS_Time_out, iNEG_Time_out, iConst_Time, iNegReceTimeOut);
        return 1;
    }

    //默认9600波特率、无校验、8位数据位
    public short SetBaudrate(){
        // Each of Link_Info 0x04 (rate), 0x05 (parity) and 0x06 (bits) overrides its default only
        // when present and available. It always returns 1.
        byte iParity=OBDParameter.PB_NONE;
        byte iStBit=8;
        int iBps=9600;
        CBinary SetCmd=OBDParameter.Link_Info[0x04];
        if(SetCmd==null||!SetCmd.IsCBinaryAvailable())
            iBps=9600;
        else
            iBps=SetCmd.StrBinToINT16();

        SetCmd=OBDParameter.Link_Info[0x05];
        if(SetCmd==null||!SetCmd.IsCBinaryAvailable())
            iParity=OBDParameter.PB_NONE;
        else
            iParity=(byte)SetCmd.StrBinToINT16();

        SetCmd=OBDParameter.Link_Info[0x06];
        if(SetCmd==null||!SetCmd.IsCBinaryAvailable())
            iStBit=8;
        else
            iStBit=(byte)SetCmd.StrBinToINT16();

        g_LinkLayer.SetBps(iBps,(char)iParity,(char)iStBit);
        return 1;
    }

    /**
     * Chooses receive and transmit pins and their logic from Link_Info 0x0a, 0x0b, 0x0e and 0x0c,
     * applies them in one SetIoPort call, then optionally enables an output line from 0x0d. It
     * always returns 1.
     */
    public short SetIOPort(){
        ArrayList<Short> DataContent= new ArrayList<>();
        short iRxSelect;
        // Both pins default to DB15_PIN7 with positive logic.
        byte cRxPin=OBDParameter.DB15_PIN7;

        byte cTxPin=OBDParameter.DB15_PIN7;
        int iRxConfig=OBDParameter.IOS_INPUT_POSITIVE_LOGIC;
        int iTxConfig=OBDParameter.IOS_OUTPUT_POSITIVE_LOGIC;
        // Entry 0x0a gives the receive pin and an optional second value. A second value of 0
        // switches the input to negative logic, and the transmit pin follows the receive pin
        // unless 0x0b overrides it.
        CBinary SetCmd=OBDParameter.Link_Info[0x0a];
        if(SetCmd!=null&&SetCmd.IsCBinaryAvailable()){
            SetCmd.StrBinToVecInt(DataContent);
            iRxSelect=(short) DataContent.size();
            if(0!=iRxSelect){
                cRxPin=(byte) DataContent.get(0).shortValue();
                if(iRxSelect==2&&DataContent.get(1)==0){
                    iRxConfig=OBDParameter.IOS_INPUT_NEGATIVE_LOGIC;
                }
                cTxPin=cRxPin;
            }
        }
        // Entry 0x0b overrides the transmit pin and, when its second value is 0, its config value.
        // It fills the same DataContent list used for 0x0a.
        SetCmd=OBDParameter.Link_Info[0x0b];
        if(SetCmd!=null&&SetCmd.IsCBinaryAvailable()){
            SetCmd.StrBinToVecInt(DataContent);
            iRxSelect=(short) DataContent.size();
            if(0!=iRxSelect){
                cTxPin=(byte) DataContent.get(0).shortValue();
                if(iRxSelect==2&&DataContent.get(1)==0){
                    iTxConfig=OBDParameter.IOS_INPUT_NEGATIVE_LOGIC;
                }
            }
        }

        // The port transmit value defaults to 0x0c unless entry 0x0e sets it.
        byte cPortTxPin=0x0c;
        SetCmd=OBDParameter.Link_Info[0x0e];
        if(SetCmd!=null&&SetCmd.IsCBinaryAvailable()){
            cPortTxPin=(byte) SetCmd.StrBinToINT16();
        }

        // A transmit line in entry 0x0c overrides every pin chosen above with a preset pair: 1 and
        // 2 are the CAN pin pairs, 3 is pin 1, 4 is VPW and 5 is PWM. Presets 1 to 3 set port
        // value 5, and presets 4 and 5 set 8.
        SetCmd=OBDParameter.Link_Info[0x0c];
        if(SetCmd!=null&&SetCmd.IsCBinaryAvailable()){
            byte iTransmitLine=(byte) SetCmd.StrBinToINT16();
            switch(iTransmitLine){
                case 0x01:
                {
                    cRxPin=OBDParameter.DB15_CAN_PIN6_14;
                    cTxPin=cRxPin;
                    cPortTxPin=5;
                    break;
                }
                case 0x02:
                {
                    cRxPin=OBDParameter.DB15_CAN_PIN3_11;
                    cTxPin=cRxPin;
                    cPortTxPin=5;
                    break;
                }
                case 0x03:
                {
                    cRxPin=OBDParameter.DB15_PIN1;
                    cTxPin=cRxPin;
                    cPortTxPin=5;
                    break;
                }
                case 0x04:
                {
                    cRxPin=OBDParameter.DB15_VPW;
                    cTxPin=cRxPin;
                    cPortTxPin=8;
                    break;
                }
                case 0x05:
                {
                    cRxPin=OBDParameter.DB15_PWM;
                    cTxPin=cRxPin;
                    cPortTxPin=8;
                    break;
                }
            }
        }

        // Receive and transmit configs are combined into one value with OR, because SetIoPort
        // takes a single config argument.
        iRxConfig|=iTxConfig;
        g_LinkLayer.SetIoPort((char)cRxPin,(char)cTxPin,(char)cPortTxPin,(short)iRxConfig);


        // When entry 0x0d is present its value names the output line to enable, with 15 mapped to
        // 5. The pin variables are reused here after SetIoPort has already been called.
        SetCmd=OBDParameter.Link_Info[0x0d];
        if(SetCmd!=null&&SetCmd.IsCBinaryAvailable()){
            cTxPin=(byte) SetCmd.StrBinToINT16();
            if(cTxPin==15){
                cRxPin=5;
            }
            else
                cRxPin=cTxPin;

            g_LinkLayer.EnableOutputIoLine((char)cRxPin);
        }

        return 1;
    }

    /**
     * Returns the link layer's result for automatic continued-frame sending. InitLinkLayer ignores
     * it.
     */
    public short SetFlowControl(){
        return g_LinkLayer.SetAutoSendContinuedFrame();
    }

    /**
     * Narrows reception to the ECU at bID after detection. bID is a byte from binCommECUInfo.
     * Buses 3, 4 and 0x0D fall to the default case and change nothing. It always returns 1.
     */
    public short OBDIIResetFilter(byte bID,short iRxFrame){
        short[] FiNe=new short[3];
        FilterOrLengthRecognise StartAndPlus=new FilterOrLengthRecognise();
        SendFrameObd SndFmEcu=new SendFrameObd();
        // The expected reply count is cleared first, so only buses 1 and 5 leave a non-zero value
        // for CombineSendFrame and OBDIISetIdle.
        iNeedReceNum=0;
        StartAndPlus.Empty();
        switch(OBDParameter.bCommBUS_ID){
            // On bus 1 the address and reply count are stored for ParseReveFrame and
            // CombineSendFrame, and the protocol is reset with an empty filter.
            case 0x01:
            {
                iNeedReceNum=iRxFrame;
                bECUAddress = bID;
                g_LinkLayer.TimeIntervalOver(500, 50, 3.0);
                g_LinkLayer.ProtocolSet((short)1,StartAndPlus);
                break;
            }
            case 0x05:
            {
                g_LinkLayer.TimeIntervalOver(50, 60, 3.0);
                iNeedReceNum=iRxFrame;
                bECUAddress = bID;
                g_LinkLayer.ProtocolSet((short)2,StartAndPlus);
                break;
            }
            // 29-bit CAN: with bID 0x10 the receive filter becomes 18 DA F1 10.
            case 0x06:
            {
                CBinary CANIDBinary=new CBinary("0x18DAF111",4);
                CANIDBinary.SetAt(3,(short)bID);
                StartAndPlus.AddCanFilterId(CANIDBinary);
                g_LinkLayer.ProtocolSet((short)5,StartAndPlus);
                StartAndPlus.Empty();
                StartAndPlus.SetCanFilterMode((short)5,(short)16,(short)6);
                //流控帧
                CBinary FlowCmd=new CBinary("0x8818DA11f13000040000000000",13);
                FlowCmd.SetAt(3,(short)bID);
                SndFmEcu.assignmentBin(FlowCmd);
                g_LinkLayer.SetAutoSendContinuedFrame(StartAndPlus,SndFmEcu);
                g_LinkLayer.SetNegativeHandleMethod(6,0x7f,8,0x78,0x01);
                break;
            }
            case 0x02:
            {
                // 11-bit CAN: the filter is 07 followed by bID, so bID 0xE8 gives 07E8.
                CBinary CANIDBinary=new CBinary("0x07E8",2);
                CANIDBinary.SetAt(1,(short)bID);
                StartAndPlus.AddCanFilterId(CANIDBinary);
                g_LinkLayer.ProtocolSet((short)5,StartAndPlus);
                StartAndPlus.Empty();
                StartAndPlus.SetCanFilterMode((short)3,(short)16,(short)4);
                //流控帧
                CBinary FlowCmd=new CBinary("0x0807df3000040000000000",11);
                // The flow control id is bID minus 8 in the low byte. For bID 0xE8 the frame
                // becomes 08 07 E0 30 00 04 ..., sent to 7E0.
                FlowCmd.SetAt(2,(short)(bID-8));
                SndFmEcu.assignmentBin(FlowCmd);
                g_LinkLayer.SetAutoSendContinuedFrame(StartAndPlus,SndFmEcu);
                g_LinkLayer.SetNegativeHandleMethod(4,0x7f,6,0x78,0x01);
                break;
            }
            case 0x07:
            {
                // J1850 buses filter on two bytes from position 1: 0x6B followed by bID.
                FiNe[0]=0x6b;
                FiNe[1]=bID;
                StartAndPlus.SetNormalFilterMode((short)1,(short)2,FiNe);
                g_LinkLayer.ProtocolSet((short)3,StartAndPlus);
                break;
            }
            case 0x08:
            {
                FiNe[0]=0x6b;
                FiNe[1]=bID;
                StartAndPlus.SetNormalFilterMode((short)1,(short)2,FiNe);
                g_LinkLayer.ProtocolSet((short)4,StartAndPlus);
                break;
            }
            default:
                break;
        }

        return 0x01;
    }

    /**
     *@brief:   uniform communication mode
     *@param:	BasicDiagCmd->command to send; ReturnReceiveFrm->received frames
     *@return:  0-组帧失败或无响应；否则为应答检查结果
     */
    public short SendReceiveCmd(CBinary BasicDiagCmd,CBinaryGroup ReturnReceiveFrm){
        // Frames the command with MakeSendFrameCmd and returns 0 if framing fails. It then sends
        // up to twice, retrying only while SendCommand returns 0 (no usable reply). Any other
        // result, including -1, is returned at once.
        SendFrameObd singleSendFrame=new SendFrameObd();
        if(MakeSendFrameCmd(singleSendFrame,BasicDiagCmd)==0)
            return 0;
        short sRst=0;
        for(int i=0;i<2;i++){
            sRst=SendCommand(singleSendFrame,ReturnReceiveFrm);
            if(sRst!=0)
                break;
        }
        return sRst;
    }
    /**
     *@brief:   发送命令并按负响应码处理等待或重发
     *@param:	CBinaryGroup OutPut
     *@return:	0-无响应；1-正响应；-1-负响应或重发失败
     */
    public short SendCommand(SendFrameObd singleSendFrame,CBinaryGroup OutPut){
        // Sends once, then parses and classifies the reply until the result is final. 0 means
        // nothing parsed, 1 positive and -1 negative. Resends for codes 0x21, 0x23 and 0x80 share
        // one counter.
        ReceiveFrameObd ReceiveFrame;
        short sRst=0;
        boolean bTimeoutFlag=true;
        // OutPut receives the frames that ParseReveFrame extracts and CheckReceFrm filters, so the
        // caller reads the final frames from it.
        ReceiveFrame=g_LinkLayer.SendReceive(singleSendFrame);
        short iResendNum=0;
        while(bTimeoutFlag){
            // A resend that returns nothing makes this return 0. A failed -4 resend therefore ends
            // with 0, not -1.
            if(ParseReveFrame(ReceiveFrame,OutPut,singleSendFrame.GetFrameNumber())==0){//从提取有效帧到返回值
                return 0;
            }
            sRst=CheckReceFrm(OutPut);
            // For every listed bus CheckReceFrm gives 1, -1, -2, -3 or -4. For any other bus id it
            // gives 1.
            switch(sRst){
                case -1:
                case 1:
                {
                    bTimeoutFlag=false;
                    break;
                }
                // Code 0x78 (response pending) ends the loop at once with -1. No further reply is
                // awaited here.
                case -2:
                {
                    bTimeoutFlag=false;
                    sRst=-1;
                    break;
                }
                // The request is resent and parsed again while a reply arrives, up to the resend
                // limit. An empty reply ends the loop with -1.
                case -3:
                {
                    if(iResendNum<=150){
                        ReceiveFrame=g_LinkLayer.SendReceive(singleSendFrame);
                        iResendNum=(short)(iResendNum+1);
                        if(ReceiveFrame.size()!=0)
                            break;
                    }
                    bTimeoutFlag=false;
                    sRst=-1;
                    break;
                }
                // Code 0x80 allows exactly one resend, because the counter passes the test only at
                // 0. A second 0x80 ends with -1.
                case -4:
                {
                    if(iResendNum<=0){
                        ReceiveFrame=g_LinkLayer.SendReceive(singleSendFrame);
                        iResendNum=(short)(iResendNum+1);
                        break;
                    }
                    bTimeoutFlag=false;
                    sRst=-1;
                    break;
                }
            }

        }
        return sRst;
    }
    /**
     *@brief:   按总线类型从接收帧中提取有效数据
     *@return:	提取出的帧数，无响应返回0
     */
    public short ParseReveFrame(ReceiveFrameObd ReceFrame,CBinaryGroup OutPut,short iFrameNum){
        // Turns raw link layer answers into payload-only frames in OutPut and returns how many
        // there are. On an empty input it returns 0 without clearing OutPut.
        CBinaryGroup CmpReFrm;
        CBinary OneCanFrame;
        CBinary OneFrameAns;
        short[] tmpBuf=new short[300];

        // Returning here leaves any earlier contents of OutPut in place.
        if(ReceFrame.size()==0)
            return 0;
        // From here on OutPut is cleared, so an answer in which nothing matches yields 0.
        OutPut.clear();
        switch (OBDParameter.bCommBUS_ID){
            case 0x01:
            {
                // K-line format byte rules. For example, 83 F1 10 41 00 BE ... has format 0x83, so
                // if byte 2 (0x10) matches bECUAddress the 3 bytes from offset 3 are kept. The
                // 0x00 and below-0x80 cases do not check the address.
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) 0);

                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    short sAckLen =(short)OneFrameAns.GetSize();

                    // Bytes are copied into shorts and masked to 0..255, so a sign-extended byte
                    // compares correctly against 0x80 and against lengths.
                    OneFrameAns.ReadBuffer(tmpBuf, 0, 0, sAckLen);
                    for(int h=0;h<sAckLen;h++)
                        tmpBuf[h]=(short) (tmpBuf[h]&0xff);

                    int iFormat=tmpBuf[0];
                    if(iFormat==0x80){//格式字节0x80：长度在第4字节
                        if(tmpBuf[2]==bECUAddress){
                            short sServiceItemAckLen =tmpBuf[3];
                            OneCanFrame=new CBinary();
                            OneCanFrame.WriteBuffer(tmpBuf, 4, sServiceItemAckLen);
                            OutPut.add(OneCanFrame);
                        }
                    }
                    else if(iFormat>0x80){//格式字节低位为长度
                        if(tmpBuf[2]==bECUAddress){
                            OneCanFrame=new CBinary();
                            OneCanFrame.WriteBuffer(tmpBuf, 3, (short) (iFormat-0x80));
                            OutPut.add(OneCanFrame);
                        }
                    }
                    else if(iFormat==0x00){//长度在第2字节
                        short sServiceItemAckLen=tmpBuf[1];
                        OneCanFrame=new CBinary();
                        OneCanFrame.WriteBuffer(tmpBuf, 2, sServiceItemAckLen);
                        OutPut.add(OneCanFrame);
                    }
                    else{//首字节即为长度
                        OneCanFrame=new CBinary();
                        OneCanFrame.WriteBuffer(tmpBuf, 1, iFormat);
                        OutPut.add(OneCanFrame);
                    }
                }
                break;
            }
            case 0x02:
            case 0x03:
            {
                // Uses the answers to the last frame sent (iFrameNum-1), which for a multi-frame
                // request is the frame that carries the response count.
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) (iFrameNum-1));

                OneCanFrame=new CBinary();
                int iData_NUM=0;
                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    short sAckLen =(short)OneFrameAns.GetSize();
                    OneFrameAns.ReadBuffer(tmpBuf, 0, 0, sAckLen);
                    for(int h=0;h<sAckLen;h++)
                        tmpBuf[h]=(short) (tmpBuf[h]&0xff);
                    // A frame is used only when its size equals its first byte plus 3 (length, two
                    // id bytes). The PCI byte follows at offset 3.
                    if(sAckLen==tmpBuf[0]+3){
                        byte bPCI=(byte) tmpBuf[3];
                        switch(bPCI&0x30){
                            case 0x10:{//首帧
                                // 11-bit single frame example: 08 07 E8 06 41 00 BE 1F A8 13 00
                                // has size 11, equal to 8+3, and PCI 0x06 falls to the single
                                // frame case, giving the 6 bytes 41 00 BE 1F A8 13.
                                if(sAckLen==11){
                                    // First frame example: PCI 0x10 and next byte 0x14 give 20
                                    // bytes. Six are copied now and 14 remain, taken as 7 and then
                                    // the last 7, after which the frame is emitted. First frames
                                    // are only accepted at size 11 and with a total of at least 8.
                                    iData_NUM=(short) ((bPCI&0x0f)*256+tmpBuf[4]);
                                    if(iData_NUM>=8){
                                        OneCanFrame=new CBinary();
                                        OneCanFrame.WriteBuffer(tmpBuf, 5, 6);
                                        iData_NUM=iData_NUM-6;
                                    }
                                }
                                break;
                            }
                            case 0x20:{//连续帧
                                if(OneCanFrame!=null){
                                    // When 7 or fewer bytes remain, this frame completes the
                                    // message, so it is emitted and a new buffer starts.
                                    if(iData_NUM<=7){
                                        for(int k=0;k<iData_NUM;k++)
                                            OneCanFrame.Add(tmpBuf[4+k]);
                                        OutPut.add(OneCanFrame);
                                        OneCanFrame=new CBinary();
                                    }
                                    else{
                                        for(int k=0;k<7;k++)
                                            OneCanFrame.Add(tmpBuf[4+k]);
                                        iData_NUM=iData_NUM-7;
                                    }
                                }
                                break;
                            }
                            case 0x30:{
                                break;
                            }
                            default:{//单帧
                                // In the single frame case the PCI value is the data length.
                                iData_NUM=bPCI;
                                OneCanFrame.WriteBuffer(tmpBuf, 4, iData_NUM);
                                OutPut.add(OneCanFrame);
                                OneCanFrame=new CBinary();
                                break;
                            }
                        }
                    }
                }

                break;
            }
            case 0x05:
            {
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) 0);
                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    int iAckLen =(short)OneFrameAns.GetSize();
                    OneFrameAns.ReadBuffer(tmpBuf, 0, 0, iAckLen);
                    for(int h=0;h<iAckLen;h++)
                        tmpBuf[h]=(short) (tmpBuf[h]&0xff);
                    // K-line frames for another address are dropped. The rest lose a 3-byte header
                    // and one trailing check byte. A 10-byte frame 48 6B 10 41 00 BE 1F B8 10 cs
                    // yields 6 bytes.
                    if(tmpBuf[2]==bECUAddress){
                        OneCanFrame=new CBinary();
                        OneCanFrame.WriteBuffer(tmpBuf, 3, iAckLen-4);
                        OutPut.add(OneCanFrame);
                    }
                }
                break;
            }
            case 0x06:
            {
                // 29-bit CAN follows the 11-bit rules with a four-byte id, so every offset is two
                // bytes larger and a first frame must be 13 bytes.
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) (iFrameNum-1));

                OneCanFrame=new CBinary();
                int iData_NUM=0;
                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    short sAckLen =(short)OneFrameAns.GetSize();
                    OneFrameAns.ReadBuffer(tmpBuf, 0, 0, sAckLen);
                    for(int h=0;h<sAckLen;h++)
                        tmpBuf[h]=(short) (tmpBuf[h]&0xff);
                    // Frame size must equal the first byte plus 5 (length, four id bytes).
                    if(sAckLen==tmpBuf[0]+5){
                        byte bPCI=(byte) tmpBuf[5];
                        switch(bPCI&0x30){
                            case 0x10:
                            {//首帧
                                if(sAckLen==13){
                                    iData_NUM=(short) ((bPCI&0x0f)*256+tmpBuf[6]);
                                    if(iData_NUM>=8){
                                        OneCanFrame=new CBinary();
                                        OneCanFrame.WriteBuffer(tmpBuf, 7, 6);
                                        iData_NUM=iData_NUM-6;
                                    }
                                }
                                break;
                            }
                            case 0x20:
                            {//连续帧
                                if(OneCanFrame!=null){
                                    if(iData_NUM<=7){
                                        for(int k=0;k<iData_NUM;k++)
                                            OneCanFrame.Add(tmpBuf[6+k]);
                                        OutPut.add(OneCanFrame);
                                        OneCanFrame=new CBinary();
                                    }
                                    else{
                                        for(int k=0;k<7;k++)
                                            OneCanFrame.Add(tmpBuf[6+k]);
                                        iData_NUM=iData_NUM-7;
                                    }
                                }
                                break;
                            }
                            case 0x30:
                            {
                                break;
                            }
                            default:
                            {//单帧
                                iData_NUM=bPCI;
                                OneCanFrame.WriteBuffer(tmpBuf, 6, iData_NUM);
                                OutPut.add(OneCanFrame);
                                OneCanFrame=new CBinary();
                                break;
                            }
                        }
                    }
                }
                break;
            }
            case 0x07:
            case 0x08:
            {
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) 0);
                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    int iAckLen =(short)OneFrameAns.GetSize();
                    // J1850 frames shorter than 5 bytes are skipped. The rest lose a 3-byte header
                    // and the trailing CRC, with no address check.
                    if(iAckLen>=5){
                        OneFrameAns.ReadBuffer(tmpBuf, 0, 0, iAckLen);
                        for(int h=0;h<iAckLen;h++)
                            tmpBuf[h]=(short) (tmpBuf[h]&0xff);
                        OneCanFrame=new CBinary();
                        OneCanFrame.WriteBuffer(tmpBuf, 3, iAckLen-4);
                        OutPut.add(OneCanFrame);
                    }
                }
                break;
            }
            case 0x0D:
            {
                CmpReFrm=ReceFrame.GetOneFrameAnswer((short) 0);
                for(int j=0;j<CmpReFrm.size();j++){
                    OneFrameAns=CmpReFrm.get(j);
                    int iAckLen =(short)OneFrameAns.GetSize();

                    OneFrameAns.ReadBuffer(tmpBuf, 0, 0, iAckLen);
                    for(int h=0;h<iAckLen;h++)
                        tmpBuf[h]=(short) (tmpBuf[h]&0xff);
                    // Bus 0x0D strips the same header and trailer with no length or address check.
                    OneCanFrame=new CBinary();
                    OneCanFrame.WriteBuffer(tmpBuf, 3, iAckLen-4);
                    OutPut.add(OneCanFrame);
                }
                break;
            }
            default:
                break;
        }

        // The result is the number of payload frames, so 0 tells SendCommand that nothing usable
        // arrived.
        short sItemNum =(short)OutPut.size();
        return sItemNum;
    }

    /**
     * Splits the parsed frames into positive and negative (first byte 0x7F) and returns the code
     * described at iRece_Result. SendCommand calls it only after ParseReveFrame returned a
     * non-zero count, so ReThis holds at least one frame there.
     */
    short CheckReceFrm(CBinaryGroup ReThis){
        CBinaryGroup OutWhat=new CBinaryGroup();
        CBinary oneFrmANS;
        short sRetRst;
        short iCANFrNum=(short) ReThis.size();
        OutWhat.clear();
        iRece_Result=1;
        switch(OBDParameter.bCommBUS_ID){
            case 0x01:
            case 0x02:
            case 0x03:
            case 0x04:
            case 0x05:
            case 0x06:
            case 0x07:
            case 0x08:
            case 0x0D:{
                for(short i=0;i<iCANFrNum;i++){
                    oneFrmANS=ReThis.get(i);
                    sRetRst=(short) oneFrmANS.GetSize();

                    // Each negative frame overwrites the result, so when every frame is negative
                    // the code comes from the last one. For example, 7F 01 78 gives -2, and a 0x7F
                    // frame of two bytes or fewer gives -1.
                    if(sRetRst>0&&oneFrmANS.GetAt(0)==0x7F){
                        iRece_Result=-1;
                        if(sRetRst>2){

                            sRetRst=oneFrmANS.GetAt(2);
                            switch(sRetRst){
                                case 0x21:
                                case 0x23:{
                                    iRece_Result=-3;
                                    break;
                                }
                                case 0x80:{
                                    iRece_Result=-4;
                                    break;
                                }
                                case 0x78:{//等待响应
                                    iRece_Result=-2;
                                    break;
                                }
                                default:{
                                    iRece_Result=-1;
                                    break;
                                }
                            }

                        }
                    }
                    else{
                        iRece_Result=1;
                        OutWhat.add(oneFrmANS);
                    }
                }
                // When every frame is negative only the last one is kept. Otherwise all positive
                // frames are kept and the result is forced to 1, even if a negative frame came
                // last.
                if(OutWhat.size()==0){
                    //全部为负响应时保留最后一帧
                    OutWhat.add(ReThis.get(iCANFrNum-1));
                }
                else{
                    iRece_Result=1;
                }
                // ReThis is refilled in place so the caller's group holds only the kept frames.
                ReThis.clear();
                for(short j=0;j<OutWhat.size();j++){
                    ReThis.add(OutWhat.get(j));
                }
                break;
            }
            default:
                break;
        }
        return iRece_Result;
    }
    /**
     *@brief:   change cmd binary to send frame
     *@param:	singleSendFrame-->to send; binCommandCMD-->need to send;
     *@return:  success-1,failure-0;
     */
    short MakeSendFrameCmd(SendFrameObd singleSendFrame,CBinary binCommandCMD){
        // The expected reply count comes from OBDParameter.ReceiveNum. Framing failure returns 0.
        short sRst=0;
        short sRec=OBDParameter.ReceiveNum;
        sRst=CombineSendFrame(singleSendFrame,binCommandCMD,sRec);

        if(sRst==0)
            return 0;

        return 0x01;
    }

    /**
     * Clears ReSndFrm, then fills it with the bus-specific frame or frames for the command. It
     * returns 0 for an empty command or a missing or too short CAN id entry, and 1 otherwise.
     */
    short CombineSendFrame(SendFrameObd ReSndFrm,CBinary binCMDWTS,short iResEcuNum){
        SendFrameObd.COneSendFrame oneSingleFrame = new SendFrameObd().new COneSendFrame();
        short sCmdLen=0;
        CBinary binCMD=new CBinary();
        ReSndFrm.Clear();
        sCmdLen=(short) binCMDWTS.GetSize();
        if(sCmdLen==0)
            return 0;
        switch(OBDParameter.bCommBUS_ID){

            case 0x01:
            {
                // Bus 1 header format comes from Link_Info[0x11] and defaults to 3. Source and
                // target addresses come from Link_Info 0x13 and 0x14.
                CBinary FormatInfo=OBDParameter.Link_Info[0x11];
                short sFormat;
                if(FormatInfo.IsCBinaryAvailable())
                    sFormat=FormatInfo.GetAt(0);
                else
                    sFormat=3;
                byte bSrcAddr=(byte) OBDParameter.Link_Info[0x13].GetAt(0);
                byte bTgtAddr=(byte) OBDParameter.Link_Info[0x14].GetAt(0);
                switch(sFormat){
                    case 1:
                    {//长度+数据
                        binCMD=new CBinary();
                        binCMD.Add(sCmdLen);
                        for(int i=0;i<sCmdLen;i++)
                            binCMD.Add(binCMDWTS.GetAt(i));
                        break;
                    }
                    case 2:
                    {//0x00+长度+数据
                        binCMD=new CBinary();
                        binCMD.Add(0);
                        binCMD.Add(sCmdLen);
                        for(int i=0;i<sCmdLen;i++)
                            binCMD.Add(binCMDWTS.GetAt(i));
                        break;
                    }
                    case 3:
                    {//0x80|长度+目标地址+源地址+数据
                        binCMD=new CBinary();
                        binCMD.Add(sCmdLen+128);
                        binCMD.Add((short)bTgtAddr);
                        binCMD.Add((short)bSrcAddr);
                        for(int i=0;i<sCmdLen;i++)
                            binCMD.Add(binCMDWTS.GetAt(i));
                        break;
                    }
                    case 4:
                    {//0x80+目标地址+源地址+长度+数据
                        binCMD=new CBinary();
                        binCMD.Add(128);
                        binCMD.Add((short)bTgtAddr);
                        binCMD.Add((short)bSrcAddr);
                        binCMD.Add(sCmdLen);
                        for(int i=0;i<sCmdLen;i++)
                            binCMD.Add(binCMDWTS.GetAt(i));
                        break;
                    }
                    case 5:
                    {//0xC0|长度+目标地址+源地址+数据
                        binCMD=new CBinary();
                        binCMD.Add(sCmdLen+192);
                        binCMD.Add((short)bTgtAddr);
                        binCMD.Add((short)bSrcAddr);
                        for(int i=0;i<sCmdLen;i++)
                            binCMD.Add(binCMDWTS.GetAt(i));
                        break;
                    }
                    default:
                        break;
                }
                // A placeholder byte is appended for VerifyCommand to overwrite. Example with
                // format 5, target 0x33, source 0xF1 and command 01 00: C2 33 F1 01 00, whose sum
                // 0x1E7 gives the check byte 0xE7. An unknown format leaves only this placeholder.
                binCMD.Add(0x00);
                VerifyCommand(binCMD);
                oneSingleFrame.m_binSendCmd=binCMD;
                // A requested count of 1 is replaced by the count that OBDIIResetFilter stored for
                // the chosen ECU.
                oneSingleFrame.m_iReceiveFrameNumber=(iResEcuNum==1)?iNeedReceNum:iResEcuNum;
                ReSndFrm.add(oneSingleFrame);
                break;
            }
            case 0x05:
            {
                byte bSrcAddr=(byte) OBDParameter.Link_Info[0x13].GetAt(0);
                binCMD=new CBinary();
                // Bus 5 header 68 6A <source>. With source 0xF1 and command 01 00, the sum 0x1C4
                // gives the check byte 0xC4.
                binCMD.Add(0x68);
                binCMD.Add(0x6a);
                binCMD.Add((short)bSrcAddr);
                for (int i = 0; i < sCmdLen; i++) {
                    binCMD.Add(binCMDWTS.GetAt(i));
                }
                binCMD.Add(0x00);
                VerifyCommand(binCMD);
                oneSingleFrame.m_binSendCmd=binCMD;
                oneSingleFrame.m_iReceiveFrameNumber=(iResEcuNum==1)?iNeedReceNum:iResEcuNum;
                ReSndFrm.add(oneSingleFrame);
                return 0x01;
            }
            case 0x07: {//J1850-VPW
                byte bSrcAddr=(byte) OBDParameter.Link_Info[0x13].GetAt(0);
                binCMD = new CBinary();
                // Brand id 1 uses the 68 6A header. Other brands use C4 <target> <source>. The
                // trailing byte becomes a CRC unless Link_Info[0x12] selects another algorithm.
                if (OBDParameter.bBrand_ID == 1) {
                    binCMD.Add(0x68);
                    binCMD.Add(0x6a);
                    binCMD.Add((short) bSrcAddr);
                } else {
                    byte bTgtAddr=(byte) OBDParameter.Link_Info[0x14].GetAt(0);
                    binCMD.Add(0xc4);
                    binCMD.Add((short) bTgtAddr);
                    binCMD.Add((short) bSrcAddr);
                }
                for (int i = 0; i < sCmdLen; i++) {
                    binCMD.Add(binCMDWTS.GetAt(i));
                }
                binCMD.Add(0x00);
                VerifyCommand(binCMD);
                oneSingleFrame.m_binSendCmd = binCMD;
                oneSingleFrame.m_iReceiveFrameNumber = iResEcuNum;
                ReSndFrm.add(oneSingleFrame);
                return 0x01;
            }
            case 0x08: {//J1850-PWM
                byte bSrcAddr=(byte) OBDParameter.Link_Info[0x13].GetAt(0);
                binCMD = new CBinary();
                // PWM differs from VPW only in the first header byte, 0x61.
                if (OBDParameter.bBrand_ID == 1) {
                    binCMD.Add(0x61);
                    binCMD.Add(0x6a);
                    binCMD.Add((short) bSrcAddr);
                } else {
                    byte bTgtAddr=(byte) OBDParameter.Link_Info[0x14].GetAt(0);
                    binCMD.Add(0xc4);
                    binCMD.Add((short) bTgtAddr);
                    binCMD.Add((short) bSrcAddr);
                }
                for (int i = 0; i < sCmdLen; i++) {
                    binCMD.Add(binCMDWTS.GetAt(i));
                }
                binCMD.Add(0x00);
                VerifyCommand(binCMD);
                oneSingleFrame.m_binSendCmd = binCMD;
                oneSingleFrame.m_iReceiveFrameNumber = iResEcuNum;
                ReSndFrm.add(oneSingleFrame);
                return 0x01;
            }
            case 0x02:
            case 0x03:
            case 0x06:
            {
                // Link_Info[0x15] holds the CAN id bytes: 2 for 11-bit, more for a long id, which
                // sets 0x80 in the leading byte. Link_Info[0x1f], when available, supplies a
                // padding byte.
                CBinary CANIDInfo=OBDParameter.Link_Info[0x15];
                CBinary binFC=OBDParameter.Link_Info[0x1f];
                if(CANIDInfo==null||!CANIDInfo.IsCBinaryAvailable())
                    return 0;
                if(CANIDInfo.GetSize()<2)
                    return 0;
                // Commands under 8 bytes fit in one frame. Unpadded example with id 07 DF and
                // command 01 00: 03 07 DF 02 01 00, where the leading byte is the data length plus
                // one.
                if(sCmdLen<8){
                    binCMD=new CBinary();
                    binCMD.Add(0);
                    binCMD.CombineBinary(CANIDInfo);
                    binCMD.Add(sCmdLen);
                    int i;
                    for(i=0;i<sCmdLen;i++)
                        binCMD.Add(binCMDWTS.GetAt(i));
                    if(!binFC.IsCBinaryAvailable()){
                        if(CANIDInfo.GetSize()>2)
                            binCMD.SetAt(0,(short)(sCmdLen+0x80+1));
                        else
                            binCMD.SetAt(0,(short)(sCmdLen+1));
                    }
                    else{
                        // With padding byte 0x55 the same command becomes 08 07 DF 02 01 00 55 55
                        // 55 55 55. Five pads bring the PCI plus data to 8 bytes, and the leading
                        // byte is fixed at 0x08, or 0x88 for a long id.
                        if(CANIDInfo.GetSize()>2)
                            binCMD.SetAt(0,(short)0x88);
                        else
                            binCMD.SetAt(0,(short)0x08);
                        //不足一帧的部分用填充字节补齐
                        for(;i<7;i++)
                            binCMD.Add(binFC.GetAt(0));
                    }
                    oneSingleFrame.m_binSendCmd=binCMD;
                    oneSingleFrame.m_iReceiveFrameNumber=iResEcuNum;
                    ReSndFrm.add(oneSingleFrame);
                }
                else{//组帧拆多帧
                    // First frame of a segmented request: PCI 0x10 with the upper length bits,
                    // then the low length byte and 6 data bytes. Its receive count of 1 makes the
                    // link layer wait for one reply frame after it.
                    binCMD=new CBinary();
                    binCMD.Add(8);
                    binCMD.CombineBinary(CANIDInfo);
                    // For a 20-byte command this gives 0x10 then 0x14.
                    binCMD.Add(0x1f&((sCmdLen>>8)+16));
                    binCMD.Add(sCmdLen&0xff);
                    for(int i=0;i<6;i++){
                        binCMD.Add(binCMDWTS.GetAt(i));
                    }
                    int iDataPos=6;
                    oneSingleFrame.m_binSendCmd=binCMD;
                    oneSingleFrame.m_iReceiveFrameNumber=1;
                    ReSndFrm.add(oneSingleFrame);

                    // The rest is split into 7-byte consecutive frames, rounded up. 14 remaining
                    // bytes give 2 frames: one in the loop and one last frame.
                    short sRemainLen=(short) (sCmdLen-6);
                    int iData_NUM=(short) (sRemainLen/7);

                    if(sRemainLen % 7 !=0){
                        iData_NUM=(short) (iData_NUM + 1);
                    }
                    int k;
                    for(k=0;k<iData_NUM-1;k++){
                        binCMD=new CBinary();
                        binCMD.Add(8);
                        binCMD.CombineBinary(CANIDInfo);
                        // Sequence bytes run from 0x21 to 0x2F and then wrap back to 0x21. Middle
                        // frames expect 0 replies.
                        byte bFC=(byte) (k+33);
                        if(bFC>47){
                            bFC=33;
                        }
                        binCMD.Add((short)bFC);
                        for(int j=0;j<7;j++){
                            binCMD.Add(binCMDWTS.GetAt(iDataPos+j));
                        }
                        iDataPos+=7;
                        oneSingleFrame = ReSndFrm.new COneSendFrame();
                        oneSingleFrame.m_binSendCmd=binCMD;
                        oneSingleFrame.m_iReceiveFrameNumber=0;
                        ReSndFrm.add(oneSingleFrame);
                    }
                    // The last frame carries whatever is left. For 20 bytes that is 14 - 7 = 7.
                    short iLastFCFrameLen=(short) (sRemainLen-k*7);

                    binCMD=new CBinary();
                    binCMD.Add(0);
                    binCMD.CombineBinary(CANIDInfo);
                    byte bFC=(byte) (k+33);
                    binCMD.Add((short)(bFC>47?(byte)33:bFC));
                    int j;
                    for(j=0;j<iLastFCFrameLen;j++){
                        binCMD.Add(binCMDWTS.GetAt(iDataPos+j));
                    }
                    // The last frame's leading byte follows the single frame rules. Here -120 is
                    // 0x88 as a byte.
                    if(!binFC.IsCBinaryAvailable()){
                        if(CANIDInfo.GetSize()>2)
                            binCMD.SetAt(0,(short)(iLastFCFrameLen+0x80+1));
                        else
                            binCMD.SetAt(0,(short)(byte)(iLastFCFrameLen+1));
                    }
                    else{
                        if(CANIDInfo.GetSize()>2)
                            binCMD.SetAt(0,(short)-120);
                        else
                            binCMD.SetAt(0,(short)0x08);
                        for(;j<7;j++)
                            binCMD.Add(binFC.GetAt(0));
                    }
                    oneSingleFrame = ReSndFrm.new COneSendFrame();
                    oneSingleFrame.m_binSendCmd=binCMD;
                    oneSingleFrame.m_iReceiveFrameNumber=iResEcuNum;
                    ReSndFrm.add(oneSingleFrame);
                }
                break;
            }
            case 0x0D:{

                byte bSrcAddr=(byte) OBDParameter.Link_Info[0x13].GetAt(0);
                byte bTgtAddr=(byte) OBDParameter.Link_Info[0x14].GetAt(0);

                binCMD=new CBinary();
                // Bus 0x0D leading byte packs the command length plus 3 into the high nibble with
                // 4 in the low nibble. A 2-byte command gives 0x54.
                binCMD.Add((sCmdLen+3)*0x10+0x04);
                binCMD.Add((short)bTgtAddr);
                binCMD.Add((short)bSrcAddr);
                for(int i=0;i<sCmdLen;i++)
                    binCMD.Add(binCMDWTS.GetAt(i));
                binCMD.Add(0x00);
                VerifyCommand(binCMD);
                oneSingleFrame.m_binSendCmd=binCMD;
                oneSingleFrame.m_iReceiveFrameNumber=iResEcuNum;
                ReSndFrm.add(oneSingleFrame);

                return 0x01;
            }
            // Any other bus id returns 1 with ReSndFrm left empty.
            default:
                return 0x01;
        }

        return 0x01;
    }
    /**
     *@brief:   按校验算法填充命令最后的校验字节
     *@param:	cmd binary
     *@return:  1
     */
    public short VerifyCommand(CBinary binCMD){
        // Writes the check value into the last byte or bytes of binCMD in place. Frames shorter
        // than 2 bytes are left unchanged. It always returns 1.
        CBinary connDetail;
        connDetail=OBDParameter.Link_Info[0x12];
        // Link_Info[0x12] picks the algorithm when present. Otherwise it is sum for buses 1, 4, 5
        // and 0x0D, CRC for 7 and 8, and none (0) for the CAN buses.
        short sAlgo=0;
        if(connDetail!=null&&connDetail.IsCBinaryAvailable())
            sAlgo=connDetail.GetAt(0);
        else{
            switch(OBDParameter.bCommBUS_ID){
                case 0x01:
                case 0x04:
                case 0x05:
                case 0x0D:
                {
                    sAlgo=1;
                    break;
                }
                case 0x07:
                case 0x08:{
                    sAlgo=8;
                    break;
                }
                default:
                    break;
            }
        }
        int i=0;
        int iCmdLen=(short)binCMD.GetSize();
        if(iCmdLen<2)
            return 0x01;

        int iCheckSum=0;
        // Worked example for sum 0x1E7: algorithm 1 writes E7, 2 writes 18, 3 writes 19, 4 writes
        // E7 01, 5 writes 01 E7 and 9 writes 17.
        switch(sAlgo){
            case 1:
            {//累加和
                iCheckSum=0;
                for(i=0;i<iCmdLen-1;i++)
                    iCheckSum+=binCMD.GetAt(i);

                binCMD.SetAt(iCmdLen-1,(short)(byte)(iCheckSum&0xff));

                break;
            }

            case 2:{
                //累加和取反
                iCheckSum=0;
                for(i=0;i<iCmdLen-1;i++){
                    iCheckSum+=binCMD.GetAt(i);
                }
                binCMD.SetAt(iCmdLen-1,(short)(byte)~(byte)(iCheckSum&0xff));
                break;
            }
            case 3:
            {//累加和取补
                iCheckSum=0;
                for(i=0;i<iCmdLen-1;i++)
                    iCheckSum+=binCMD.GetAt(i);

                binCMD.SetAt(iCmdLen-1,(short)(byte)(~(byte)(iCheckSum&0xff)+1));
                break;
            }
            case 4:
            {//两字节累加和，低字节在前
                iCheckSum=0;
                for(i=0;i<iCmdLen-2;i++)
                    iCheckSum+=binCMD.GetAt(i);

                // The two-byte algorithms sum everything except the last two bytes and overwrite
                // both, so the frame must end with two placeholder bytes.
                binCMD.SetAt(iCmdLen-2,(short)(byte)(iCheckSum&0xff));
                binCMD.SetAt(iCmdLen-1,(short)(byte)((iCheckSum>>8)&0xff));
                break;
            }
            case 5:
            {//两字节累加和，高字节在前
                iCheckSum=0;
                for(i=0;i<iCmdLen-2;i++)
                    iCheckSum+=binCMD.GetAt(i);

                binCMD.SetAt(iCmdLen-2,(short)(byte)((iCheckSum>>8)&0xff));
                binCMD.SetAt(iCmdLen-1,(short)(byte)(iCheckSum&0xff));
                break;
            }

            case 8:
            {//j1850 vpw pwm
                VerifyCMD_CRC(binCMD);
                break;
            }

            case 9:{
                iCheckSum=0;
                for(i=0;i<iCmdLen-1;i++){
                    iCheckSum+=binCMD.GetAt(i);
                }
                binCMD.SetAt(iCmdLen-1,(short)(byte)(~(byte)(iCheckSum&0xff)-1));
                break;
            }

            default:
                break;
        }

        return 0x01;
    }

    /**
     *@brief:   计算J1850 CRC并写入命令最后一个字节
     *@param:	binCMD
     *@return:  success-1,failure-0;
     */
    public short VerifyCMD_CRC(CBinary binCMD){
        // Computes the SAE J1850 CRC-8 (polynomial 0x1D, start 0xFF, result inverted) over all
        // bytes but the last, and stores it in the last byte. Frames under 4 bytes return 0
        // unchanged.
        byte[] arrtmp = new byte[8];
        byte ch;
        short cmdLen = (short)binCMD.GetSize();
        if(cmdLen<4) return 0;
        byte crc = (byte) 0xff;
        for(int i=0;i<cmdLen-1;i++){
            ch = (byte) binCMD.GetAt(i);
            for(int j=0;j<8;j++){
                // The byte's bits are stored least significant first, and then read back from
                // index 7 down, so each byte enters the CRC most significant bit first.
                arrtmp[j] = (byte) (ch&0x01);
                ch >>=1;
            }
            for(int j=0;j<8;j++){
                crc = (byte) (crc ^ ((arrtmp[7-j])<<7));
                if((crc&0x80)!=0) crc = (byte) ((byte) (crc<<1)^0x1d);
                else crc <<= 1;
            }
        }
        crc = (byte) ( crc & 0xff);
        // Inverting the register gives the final CRC.
        crc ^= 0xff;
        binCMD.SetAt(cmdLen-1, (short) crc);
        return 1;
    }



    /**
     * Starts link keep-alive on the K-line buses only, using fixed requests whose check bytes are
     * already filled in. The reply count is the one stored by OBDIIResetFilter, or 1 when none was
     * stored. Other buses do nothing, and it always returns 1.
     */
    public short OBDIISetIdle(){
        SendFrameObd singleSendFrame=new SendFrameObd();
        switch(OBDParameter.bCommBUS_ID){
            case 0x05:{
                CBinary binEAL=new CBinary("0x686Af10100c4",6);
                if(iNeedReceNum>0)
                    singleSendFrame.SetDefaultReceiveFrameNumber(iNeedReceNum);
                else
                    singleSendFrame.SetDefaultReceiveFrameNumber((short)1);

                singleSendFrame.assignmentBin(binEAL);
                g_LinkLayer.KeepLink((short)1000,singleSendFrame);
                break;
            }
            case 0x01:
            {
                CBinary binEAL=new CBinary("0xc233f10100E7",6);
                if(iNeedReceNum>0)
                    singleSendFrame.SetDefaultReceiveFrameNumber(iNeedReceNum);
                else
                    singleSendFrame.SetDefaultReceiveFrameNumber((short)1);

                singleSendFrame.assignmentBin(binEAL);
                g_LinkLayer.KeepLink((short)1000,singleSendFrame);


                break;
            }

            default:break;
        }


        return 0x01;
    }

    /**
     * Posts a message with what 2 whose obj (not its data bundle) is a Bundle holding protocolId
     * and status, where 1 means the bus answered and 2 means it did not.
     */
    private void sendMessage(Handler mHandler, int connType, boolean isBusConnSuccess) {
        Message mobdMessage = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("protocolId", connType);
        bundle.putInt("status", isBusConnSuccess ? 1 : 2);
        mobdMessage.obj = bundle;
        mobdMessage.what = 2;
        mHandler.sendMessage(mobdMessage);
    }
}
