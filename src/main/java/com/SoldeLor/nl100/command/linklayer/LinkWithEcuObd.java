/*
 * Builds command frames for an OBD interface, sends them through the shared SendRecvOBD instance
 * and decodes its replies. Each command writes a two-byte command code and its parameters into the
 * reusable send buffer, then reads the reply into the receive buffer; most setters return the byte
 * at index 8 of that reply as their status. Between Begin and End, SendReceive, VoltageHighLowTime
 * and KeepLink append their frames at sendPosition and record an ASSEMBLECHAIN entry instead of
 * sending. End sends the whole batch and walks the reply in chain order. SendReceive with bRepeat
 * sets m_bRepeating so later calls only read, and several setters clear that flag.
 */
package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.ASSEMBLECHAIN;
import com.SoldeLor.nl100.command.utils.CBinary;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.ArrayList;

public class LinkWithEcuObd {
    /**
     * Bit flags for AddressCodeEnter's bEnterFeature; they are ORed together, so the default 1 | 2
     * | 4 sends 0x0007.
     */
    private static short ACE_BPS_AUTO_RECOGNIZE = 1;
    private static short ACE_KW2_REVERSE_TO_ECU = 2;
    private static short ACE_GET_ADDRESS_REVERSE_FROM_ECU = 4;
    private static short ACE_RECEIVE_KW5 = 8;
    private static short ACE_RECEIVE_ONE_FRAME = 16;
    private static short ACE_KW1_REVERSE_TO_ECU = 32;
    private static short ACE_RECEIVE_N_FRAME = 64;

    /**
     * Tag passed to LogUtil when a negative-handling setter is called during a batch.
     */
    public static String TAG = "";
    /**
     * Protocol chosen by the last ProtocolSet; TimeIntervalOver reads it to raise minimum timings
     * for protocols 1 and 5.
     */
    private short m_Protocol;
    private char[] m_SendCommBuf;   // 保存发送时的缓存
    private char[] m_RecieveCommBuf; // 保存返回时的缓存
    private boolean m_bAssembledFlag = false;
    private boolean m_bRepeating = false; // 指示当前是否处于重复发送状态
    private boolean m_bCommBlockStart = false;  // 标志一个发送块的开始
    private int sendPosition;   // 记录一个发送块中的发送之后的位置
    /**
     * Size of both the send and receive buffers, and the upper bound hasRecvBytes checks against.
     */
    public static final int LENBUFFER = 65535;
    public static final int MOVESIZE = 8;
    /**
     * One entry per command queued between Begin and End, in send order; End uses each entry's
     * retType to know how many reply bytes belong to it.
     */
    private ArrayList<ASSEMBLECHAIN> m_vAssembleChain;

    public LinkWithEcuObd() {


        this.m_vAssembleChain = new ArrayList<>();

        this.m_SendCommBuf = new char[LENBUFFER];
        this.m_RecieveCommBuf = new char[LENBUFFER];

        this.sendPosition = 0;

    }


    // 读取电池电压
    public float getBatteryVal() {
        float val = 0;
        SendRecvOBD mSrc = SendRecvOBD.getInstance();
        byte[] p = {};
        mSrc.SendData(p, 4);
        int nRecValLen = mSrc.ReceiveData(m_RecieveCommBuf);
        if (nRecValLen < 11) {
            return 0;
        } else {
            val = (m_RecieveCommBuf[8] & 0xff) + (m_RecieveCommBuf[9] & 0xff) * 0.1f;
        }
        return val;
    }

    // 复位 MCU
    public short ResetMCU() {
        SendRecvOBD mSrc = SendRecvOBD.getInstance();
        byte[] p = {};
        mSrc.SendData(p, 3);
        // When Config.LINK_TYPE is 0, the reply is read only after a 100 ms pause.
        if (Config.LINK_TYPE == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSrc.ReceiveData(m_RecieveCommBuf);
        // Returns the status byte at index 8 of the reply, whatever ReceiveData returned.
        return (short) m_RecieveCommBuf[8];
    }


    // 跳转命令
    public short JumpCmd() {
        SendRecvOBD mSrc = SendRecvOBD.getInstance();
        byte[] p = {};
        mSrc.SendData(p, 3);
        // Same pause as ResetMCU before the reply is read.
        if (Config.LINK_TYPE == 0) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        mSrc.ReceiveData(m_RecieveCommBuf);
        return (short) m_RecieveCommBuf[8];
    }

    /**
     * Sends without repeat mode.
     */
    public ReceiveFrameObd SendReceive(SendFrameObd inValueAddres) {
        return SendReceive(inValueAddres, false);
    }

    // 发送接收数据
    public ReceiveFrameObd SendReceive(SendFrameObd inValueAddres, boolean bRepeat) {
        int cmdlen = 0, packNum = 0, i, k;
        int pos = 0;
        CBinary binary = null;
        ReceiveFrameObd retValue = new ReceiveFrameObd();
        CBinaryGroup group = null;
        SendRecvOBD src = SendRecvOBD.getInstance();
        // While repeat mode is on, the whole send block is skipped and only the next reply is
        // read, so inValueAddres and bRepeat are ignored.
        if (m_bRepeating == false) {
            // Starts at sendPosition, which is 0 outside a batch and the end of the queued
            // commands inside one.
            pos = sendPosition;
            cmdlen = 0;
            m_SendCommBuf[pos++] = 0x02;
            m_SendCommBuf[pos++] = 0x08;
            if (bRepeat) {
                // 0xff asks for repeated sending, 0x00 for a single send.
                m_SendCommBuf[pos++] = 0xff;
            } else {
                m_SendCommBuf[pos++] = 0x00;
            }

            m_SendCommBuf[pos++] = (char) (int) (inValueAddres.GetFrameNumber());
            cmdlen = pos;
            // PutCmdDataToBuffer returns how many chars it wrote, so cmdlen becomes the full frame
            // length.
            cmdlen += inValueAddres.PutCmdDataToBuffer(m_SendCommBuf, cmdlen);
            if (m_bAssembledFlag) {
                sendPosition = cmdlen;    // 设置下一个发送位置
                ASSEMBLECHAIN chain = new ASSEMBLECHAIN();
                chain.inValueAddres = inValueAddres;
                chain.retType = 2;
                m_vAssembleChain.add(chain);
                // In a batch, null is returned; the reply is decoded later by End as a retType 2
                // entry.
                return null;
            }
            src.SendData(m_SendCommBuf, cmdlen);
            if (bRepeat) m_bRepeating = true;
        }

        // A reply length of zero or less yields an empty result.
        if (0 >= src.ReceiveData(m_RecieveCommBuf)) return retValue;    // 通信故障
        packNum = (short) m_RecieveCommBuf[8];        // 响应的报文数
        if (packNum == 0) return retValue;
        // Reply layout from index 9: per packet a binary count, then per binary a length byte and
        // its data.
        pos = 9;
        for (i = 0; i < packNum; i++) {
            if (!hasRecvBytes(pos, 1)) break;
            int bins = (short) m_RecieveCommBuf[pos++];    // 当前响应中的二进制串数
            group = new CBinaryGroup();    // 保存该发送命令的所有响应（一个地址码下）
            for (k = 0; k < bins; k++) {
                if (!hasRecvBytes(pos, 1)) break;
                int binLen = (short) m_RecieveCommBuf[pos++];
                // 0xff escapes a two-byte big-endian length, so ff 01 2c means 300 bytes.
                if (binLen == 0xff) {
                    if (!hasRecvBytes(pos, 2)) break;
                    binLen = (short) (m_RecieveCommBuf[pos++] * 256 + m_RecieveCommBuf[pos++]);
                }
                // Lengths must be 1 to 4099; anything else or a short buffer ends this packet's
                // inner loop, and the outer loop carries on from the current position.
                if (binLen <= 0 || binLen >= 4100) break;    // 错误的二进制串
                if (!hasRecvBytes(pos, binLen)) break;
                binary = new CBinary();    // 保存当前一条响应
                binary.WriteBuffer(m_RecieveCommBuf, pos, binLen);
                group.add(binary);
                pos += binLen;
            }
            // Packets that produced no binaries are left out of the result.
            if (group.size() > 0) {
                retValue.add(group);
            }
        }

        return retValue;
    }

    public short ProtocolSet(short inProtocolType) {
        return ProtocolSet(inProtocolType, null);
    }

    public short ProtocolSet(short inProtocolType, FilterOrLengthRecognise inFilterOrLengthRecognise) {
        return ProtocolSet(inProtocolType, inFilterOrLengthRecognise, '\0');
    }

    // 设置通信接口的工作协议类型
    public short ProtocolSet(short inProtocolType, FilterOrLengthRecognise inFilterOrLengthRecognise, char iExtender) {
        int len = 0, i;
        m_Protocol = inProtocolType;
        m_bRepeating = false;
        // A nonzero iExtender changes the command code from 0x07 to 0x20; the rest of the frame is
        // the same.
        if (iExtender == 0x00) {
            m_SendCommBuf[0] = 0x02;
            m_SendCommBuf[1] = 0x07;
        } else {
            m_SendCommBuf[0] = 0x02;
            m_SendCommBuf[1] = 0x20;
        }
        m_SendCommBuf[2] = (char) (inProtocolType);
        // Filter-entry count, 0 unless a filter object supplies one.
        m_SendCommBuf[3] = 0;
        len = 4;
        if (inFilterOrLengthRecognise == null) {
            // Without a filter object, protocols 3 and 4 get a fixed six-byte block and every
            // other type sends only the four header bytes.
            if (inProtocolType == 3) {
                char[] p = {1, 1, 3, 0, 1, 'H',};
                for (i = 0; i < 6; i++) {
                    m_SendCommBuf[i + len] = p[i];
                }
                len += 6;
            } else if (inProtocolType == 0x04) {
                char[] p = {1, 1, 3, 0, 1, 'A',};
                for (i = 0; i < 6; i++) {
                    m_SendCommBuf[i + len] = p[i];
                }
                len += 6;
            }
        } else {
            // With a filter object, its count replaces byte 3 and its first GetLenth buffer bytes
            // follow the header.
            m_SendCommBuf[3] = (char) (inFilterOrLengthRecognise.GetNum());
            for (i = 0; i < inFilterOrLengthRecognise.GetLenth(); i++) {
                m_SendCommBuf[i + len] = (char) inFilterOrLengthRecognise.GetBuffer()[i];
            }
            len += (char) (inFilterOrLengthRecognise.GetLenth());
        }
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, len);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 通信接口设置-设置工作协议类型
    public short SetProtocol(short bProtocolType) {
        m_bRepeating = false;
        // Types outside 0..6 return 0 with nothing sent.
        if (bProtocolType < 0 || bProtocolType > 6) return 0;
        m_SendCommBuf[0] = 0x03;
        m_SendCommBuf[1] = 0x02;

        m_SendCommBuf[2] = (char) (bProtocolType);
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 3);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 设置否定响应处理方式
    public short SetNegativeHandleMethod(char bNegativeCode, char bWaitConfirm, char bGetContinueFrame, char bRetryCount, char bResendWait, short iTestPresentInterval) {
        // In a batch nothing is written, so the commands already queued stay whole.
        if (m_bAssembledFlag) {
            LogUtil.dt(TAG, "！！！！！SetNegativeHandleMethod 发生了组合发送！！！！！");
            return (short) 0;
        }
        m_SendCommBuf[0] = 0x03;
        m_SendCommBuf[1] = 0x0c;
        m_SendCommBuf[2] = bNegativeCode;
        m_SendCommBuf[3] = bWaitConfirm;
        m_SendCommBuf[4] = bGetContinueFrame;
        m_SendCommBuf[5] = bRetryCount;
        m_SendCommBuf[6] = bResendWait;
        m_SendCommBuf[7] = (char) (iTestPresentInterval >> 8);
        // The test-present interval goes high byte first, so 100 becomes 0x00 0x64.
        m_SendCommBuf[8] = (char) (iTestPresentInterval);
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 9);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    /**
     * Uses a test-present interval of 100.
     */
    public short SetNegativeHandleMethod(int bNegativeCode, int bWaitConfirm, int bGetContinueFrame, int bRetryCount, int bResendWait) {
        return SetNegativeHandleMethod(bNegativeCode, bWaitConfirm, bGetContinueFrame, bRetryCount, bResendWait, 100);
    }

    //设置否定响应处理方式
    public short SetNegativeHandleMethod(int bNegativeCode, int bWaitConfirm, int bGetContinueFrame, int bRetryCount, int bResendWait, int iTestPresentInterval) {
        // The interval is cut to 16 bits before being split into two bytes.
        short b = (short) iTestPresentInterval;
        // In a batch nothing is written, so the commands already queued stay whole.
        if (m_bAssembledFlag) {
            LogUtil.dt(TAG, "！！！！！SetNegativeHandleMethod 发生了组合发送！！！！！");
            return (short) 0;
        }
        m_SendCommBuf[0] = 0x03;
        m_SendCommBuf[1] = 0x0c;
        m_SendCommBuf[2] = (char) bNegativeCode;
        m_SendCommBuf[3] = (char) bWaitConfirm;
        m_SendCommBuf[4] = (char) bGetContinueFrame;
        m_SendCommBuf[5] = (char) bRetryCount;
        m_SendCommBuf[6] = (char) bResendWait;
        m_SendCommBuf[7] = (char) (b >> 8);
        m_SendCommBuf[8] = (char) (b);
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 9);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 设置CAN接口ID过滤器
    public short SetCANIDFilter(CBinary mID) {
        int pos = 0, i;
        m_SendCommBuf[pos++] = 0x04;
        m_SendCommBuf[pos++] = 0x01;
        // The ID bytes follow the two-byte code, giving a frame of 2 + mID.GetSize() chars.
        for (i = 0; i < mID.GetSize(); i++) {
            m_SendCommBuf[pos + i] = (char) mID.GetAt(i);
        }
        pos += mID.GetSize();
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, pos);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 设置当前的通信机制等待帧的最大时间
    public void WaitCommPacketMaxTime(int iTime) {
        // Clamps the wait into 3000..6000, so 2000 becomes 3000 and 8000 becomes 6000.
        if (iTime < 3000 || iTime > 6000) {
            if (iTime < 3000) {
                iTime = 3000;
            } else if (iTime > 6000) {
                iTime = 6000;
            }
        }
        // Stored in a static OBDParameter field, so it applies to every caller, not only this
        // instance.
        OBDParameter.m_iTimeout = iTime;
    }

    // 不重复发送模式时间间隔控制
    short TimeIntervalOver(int bPt1, int bPt2, double dPt3) {
        return TimeIntervalOver(bPt1, bPt2, dPt3, 0);
    }

    public short TimeIntervalOver(int bPt1, int bPt2, double dPt3, int bPt4) {
        // Protocols 1 and 5 raise bPt1 to at least 1000; protocol 5 also raises bPt2 to at least
        // 50.
        if (bPt1 < 1000 && (m_Protocol == 1 || m_Protocol == 5)) bPt1 = 1000;
        if (m_Protocol == 5 && bPt2 < 50) bPt2 = 50;

        short s = -1;
        m_bRepeating = false;
        m_SendCommBuf[0] = 0x01;
        m_SendCommBuf[1] = 0x04;
        // Each value is sent big-endian in 16 bits: bPt1 and bPt4 in units of 10, bPt2 as given,
        // dPt3 in tenths. bPt1 1000 gives 0x00 0x64 and dPt3 2.5 gives 25.
        s = (short) (bPt1 / 10);
        m_SendCommBuf[2] = (char) (s >> 8);
        m_SendCommBuf[3] = (char) (s & 0xFF);

        s = (short) bPt2;
        m_SendCommBuf[4] = (char) (s >> 8);
        m_SendCommBuf[5] = (char) (s & 0xFF);

        s = (short) (dPt3 * 10);
        m_SendCommBuf[6] = (char) (s >> 8);
        m_SendCommBuf[7] = (char) (s & 0xFF);

        s = (short) (bPt4 / 10);
        m_SendCommBuf[8] = (char) (s >> 8);
        m_SendCommBuf[9] = (char) (s & 0xFF);

        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 10);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 配置串口的波特率，无校验，数据位8位
    public short SetBps(int iBps) {
        // Uses PB_NONE parity and 8 data bits.
        return SetBps(iBps, (char) OBDParameter.PB_NONE, (char) 8);
    }
    public short SetBps(int iBps, char bParity, char bDataBit) {
        m_SendCommBuf[0] = 0x01;
        m_SendCommBuf[1] = 0x03;
        // The rate is encoded as a 16-bit mantissa bp and an exponent so that rate = bp ×
        // 10^(exp+1). The first loop brings the value to 10 or below, the second scales it up
        // until it reaches 65535, and bp is one tenth of that. For 10400 this gives bp 10400 and
        // exponent 0.
        char exp = 0;
        double bps = iBps;
        while (bps > 10) {
            bps /= 10;
            exp++;
        }
        while (bps < 65535) {
            bps *= 10;
            exp--;
        }
        short bp = (short) (bps / 10);
        m_SendCommBuf[2] = (char) (bp >> 8);
        m_SendCommBuf[3] = (char) (bp & 0xFF);
        // exp is a char, so a negative exponent wraps as a char value here.
        m_SendCommBuf[4] = (char) (exp + 1);
        // Data bits go in the high nibble and parity in the low nibble.
        m_SendCommBuf[5] = (char) ((bDataBit << 4) + (bParity & 0x0F));

        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 6);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 配置IO口
    public short SetIoPort(char iNumber, char iPort, char iDir, short iValue) {
        m_SendCommBuf[0] = 0x01;
        m_SendCommBuf[1] = 0x01;
        // Port is written before the line number, the reverse of the parameter order.
        m_SendCommBuf[2] = iPort;
        m_SendCommBuf[3] = iNumber;
        m_SendCommBuf[4] = iDir;
        // Only the low byte of iValue is sent.
        m_SendCommBuf[5] = (char) (iValue & 0xff);

        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 6);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 配置IO口输出
    public short EnableOutputIoLine(char iLineNum) {
        // Enables the line.
        return EnableOutputIoLine(iLineNum, true);
    }
    public short EnableOutputIoLine(char iLineNum, boolean bEnable) {
        m_SendCommBuf[0] = 0x01;
        m_SendCommBuf[1] = 0x02;
        m_SendCommBuf[2] = iLineNum;
        if (bEnable) m_SendCommBuf[3] = 0xff;
        else m_SendCommBuf[3] = 0x00;

        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 4);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 设置CAN接口是否自动发送流控制帧
    public short SetAutoSendContinuedFrame() {
        // The whole frame, including the command code, comes from the flow-control binary string
        // stored for the current bus ID.
        ArrayList<Short> bFcData = new ArrayList<>();
        int i = 0;
        if (OBDParameter.bCurBUS_ID == 2) {
            OBDParameter.mCan11FlowCtrl.StrBinToVecInt(bFcData);
        } else if (OBDParameter.bCurBUS_ID == 6) {
            OBDParameter.mCan29FlowCTrl.StrBinToVecInt(bFcData);
        } else {
            // Bus IDs other than 2 and 6 return 0 with nothing sent.
            return 0;
        }
        SendRecvOBD src = SendRecvOBD.getInstance();
        for (i = 0; i < bFcData.size(); i++) {
            m_SendCommBuf[i] = (char) (short) bFcData.get(i);
        }
        src.SendData(m_SendCommBuf, bFcData.size());
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    // 设置CAN接口是否自动发送流控制帧
    public short SetAutoSendContinuedFrame(FilterOrLengthRecognise inFilter, SendFrameObd inFlowControlFrames) {
        int pos = 0, i;
        m_SendCommBuf[pos++] = 0x02;
        m_SendCommBuf[pos++] = 0x0e;
        // With no flow-control frames, zero is sent for both the filter count and the frame count,
        // and no filter bytes are written.
        if (inFlowControlFrames.GetFrameNumber() == 0) {
            m_SendCommBuf[pos++] = 0;
            m_SendCommBuf[pos++] = 0;
        } else {
            // With frames present, inFilter must be non-null; its count and bytes come before the
            // frame count.
            m_SendCommBuf[pos++] = (char) (int) (inFilter.GetNum());
            for (i = 0; i < inFilter.GetLenth(); i++)
                m_SendCommBuf[pos + i] = (char) inFilter.GetBuffer()[i];
            pos += inFilter.GetLenth();
            m_SendCommBuf[pos++] = (char) (int) (inFlowControlFrames.GetFrameNumber());
            // PutCmdDataToBuffer writes every frame at once.
            pos += inFlowControlFrames.PutCmdDataToBuffer(m_SendCommBuf, pos);
        }
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, pos);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }


    // 地址码加载
    public ReceiveFrameObd AddressCodeEnter(char bAddressCode) {
        // Uses features 0x0007, a rate of 5.0 and an iFirst of 30.
        return AddressCodeEnter(bAddressCode, (short) (ACE_BPS_AUTO_RECOGNIZE | ACE_KW2_REVERSE_TO_ECU | ACE_GET_ADDRESS_REVERSE_FROM_ECU), 5.0, (short) 30);
    }

    // 地址码加载
    public ReceiveFrameObd AddressCodeEnter(char bAddressCode, short bEnterFeature, double dBps, short iFirst) {
        m_bRepeating = false;
        char exp = 0;
        double bps = dBps;
        ReceiveFrameObd retValue = new ReceiveFrameObd();

        int i = 0, pos = 0, len = 0;
        m_SendCommBuf[0] = 0x02;
        m_SendCommBuf[1] = 0x04;
        m_SendCommBuf[2] = bAddressCode;
        // Rate encoded as in SetBps; 5.0 gives mantissa 50000 and exponent -4.
        while (bps > 10) {
            bps /= 10;
            exp++;
        }
        while (bps < 65535) {
            bps *= 10;
            exp--;
        }
        short bp = (short) (bps / 10);
        m_SendCommBuf[3] = (char) (bp >> 8);
        m_SendCommBuf[4] = (char) (bp & 0xFF);
        m_SendCommBuf[5] = (char) (exp + 1);
        // bEnterFeature and iFirst are sent high byte first.
        m_SendCommBuf[6] = (char) (bEnterFeature / 256);
        m_SendCommBuf[7] = (char) (bEnterFeature % 256);
        m_SendCommBuf[8] = (char) (iFirst / 256);
        m_SendCommBuf[9] = (char) (iFirst % 256);

        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, 10);

        // The shared receive buffer is replaced here, so any other code holding the old array no
        // longer sees new replies.
        m_RecieveCommBuf = new char[LENBUFFER];
        // Unlike SendReceive, only a return of exactly 0 counts as a failure here.
        if (0 == src.ReceiveData(m_RecieveCommBuf)) {    // 通信故障
            return retValue;
        }
        len = (short) m_RecieveCommBuf[8];
        if (0 == len) return retValue;
        CBinaryGroup vRecData = new CBinaryGroup();
        pos = 9;
        // Each entry is a single length byte then its data; a zero length or overrun stops
        // reading. All entries go into one group.
        for (i = 0; i < len; i++) {
            if (!hasRecvBytes(pos, 1)) break;
            int recByteCount = (short) m_RecieveCommBuf[pos++];
            if (recByteCount <= 0 || !hasRecvBytes(pos, recByteCount))
                break;
            else {
                CBinary binary = new CBinary();
                binary.WriteBuffer(m_RecieveCommBuf, pos, recByteCount);
                vRecData.add(binary);
                pos += recByteCount;
            }
        }

        if (vRecData.size() > 0)
            retValue.add(vRecData);
        return retValue;
    }


    // 设置电平变化时间
    public short VoltageHighLowTime(short iLevel, short... iTimes) {
        m_bRepeating = false;
        // Written at sendPosition, which is 0 outside Begin and End, so in a batch it follows the
        // commands already queued.
        m_SendCommBuf[sendPosition] = 0x02;
        m_SendCommBuf[sendPosition + 1] = 0x03;
        m_SendCommBuf[sendPosition + 2] = (char) (iLevel);
        int pos = sendPosition + 3;
        int lev = 1;
        for (short a : iTimes) {
            if (lev != 0) {
                m_SendCommBuf[pos] = 0xff;
            } else {
                m_SendCommBuf[pos] = 0x00;
            }
            m_SendCommBuf[pos + 1] = (char) ((a >> 8) & 0xff);
            m_SendCommBuf[pos + 2] = (char) (a & 0xff);
            pos += 3;
            lev = (lev == 0) ? 1 : 0;
        }
        // In a batch, the frame stays in the buffer and is recorded as a retType 1 entry, which
        // End reads as one status byte.
        if (m_bAssembledFlag) {
            sendPosition = pos;
            ASSEMBLECHAIN chain = new ASSEMBLECHAIN();
            chain.inValueAddres = null;
            chain.retType = 1;
            m_vAssembleChain.add(chain);
            return 0;
        }
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, pos);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    /**
     * Must be called before queueing; it resets the write position and drops earlier chain
     * entries.
     */
    public void Begin() {
        m_bAssembledFlag = true;
        sendPosition = 0;
        m_vAssembleChain.clear();
    }

    /*1 下位机只返回一个字节的状态码
     2 下位机返回收到的响应帧*/
    public ReceiveFrameObd End() {
        ReceiveFrameObd retValue = new ReceiveFrameObd();
        m_bAssembledFlag = false;
        m_bRepeating = false;
        // Sends exactly the bytes queued since Begin, then resets the position for later single
        // commands.
        int lenCommand = sendPosition;
        sendPosition = 0;
        // Reply fields start at index 8 and are consumed in the same order as the chain.
        int pos = 8;
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, lenCommand);

        if (0 >= src.ReceiveData(m_RecieveCommBuf)) {//通信故障
            return retValue;
        }
        for (ASSEMBLECHAIN chain : m_vAssembleChain) {
            switch (chain.retType) {
                case 1:
                    if (!hasRecvBytes(pos, 1)) return retValue;
                    short code = (short) m_RecieveCommBuf[pos];
                    pos++;
                    // A nonzero status stops decoding, and groups already decoded are still
                    // returned.
                    if (0 != code) {
                        return retValue;
                    }
                    break;
                case 2:
                    boolean bFrames = false;

                    // Entries queued by SendReceive always carry their frame, so they take the
                    // per-packet branch.
                    if (chain.inValueAddres != null) {
                        bFrames = true;
                    }

                    if (!hasRecvBytes(pos, 1)) return retValue;
                    short pakNum = (short) m_RecieveCommBuf[pos];
                    pos++;
                    if (bFrames) {
                        for (int i = 0; i < pakNum; i++) {
                            if (!hasRecvBytes(pos, 1)) return retValue;
                            int binaryNum = (short) m_RecieveCommBuf[pos];
                            pos++;
                            CBinaryGroup group = new CBinaryGroup();
                            for (int j = 0; j < binaryNum; j++) {
                                if (!hasRecvBytes(pos, 1)) return retValue;
                                int len = (short) m_RecieveCommBuf[pos];
                                pos++;
                                // Same 0xff escape as in SendReceive, big-endian.
                                if (len == 255) {
                                    if (!hasRecvBytes(pos, 2)) return retValue;
                                    len = (short) ((m_RecieveCommBuf[pos] << 8) + m_RecieveCommBuf[pos + 1]);
                                    pos += 2;
                                }
                                if (len < 0 || !hasRecvBytes(pos, len)) return retValue;
                                // Zero-length binaries are skipped but still advance the position;
                                // the group is added even if it ends up empty.
                                if (len > 0) {
                                    CBinary binary = new CBinary();
                                    binary.WriteBuffer(m_RecieveCommBuf, pos, len);
                                    group.add(binary);
                                }
                                pos += len;
                            }
                            retValue.add(group);
                        }
                    } else {
                        if (!hasRecvBytes(pos, 1)) return retValue;
                        int binaryNum = (short) m_RecieveCommBuf[pos];
                        pos++;
                        CBinaryGroup group = new CBinaryGroup();
                        for (int j = 0; j < binaryNum; j++) {
                            if (!hasRecvBytes(pos, 1)) return retValue;
                            int len = (short) m_RecieveCommBuf[pos];
                            pos++;
                            if (len < 0 || !hasRecvBytes(pos, len)) return retValue;
                            // A lone zero-length entry is dropped, but zero-length entries are
                            // kept when there are several.
                            if (binaryNum > 1 || len > 0) {
                                CBinary binary = new CBinary();
                                binary.WriteBuffer(m_RecieveCommBuf, pos, len);
                                group.add(binary);
                            }
                            pos += len;
                        }

                        if (group.size() > 0)
                            retValue.add(group);
                    }
                    break;
            }
        }
        // A result of one group that is empty, or holds a single empty binary, is cleared, so
        // callers see no response.
        if (1 == retValue.size()) {
            if (retValue.GetAt(0).size() == 0)
                retValue.clear();
            else if (1 == retValue.GetAt(0).size() && (retValue.GetAt(0).get(0).IsEmpty()))
                retValue.clear();
        }

        return retValue;
    }

    /**
     * True when count bytes from pos lie inside the receive buffer. The check subtracts instead of
     * adding, so pos + count cannot overflow: pos 65530 with count 10 fails because only 5 remain.
     */
    private boolean hasRecvBytes(int pos, int count) {
        return pos >= 0 && count >= 0 && pos <= m_RecieveCommBuf.length
                && count <= m_RecieveCommBuf.length - pos;
    }

    public short KeepLink() {
        // No keep-link time and no frames.
        return KeepLink((short) 0, null);
    }

    public short KeepLink(short iKeepLinkTime, SendFrameObd mFrames) {
        short b2 = -1;
        m_bRepeating = false;
        // A zero time or a null frame set disables both, so the frame always carries either both
        // or neither.
        if (iKeepLinkTime == 0) {
            mFrames = null;
        }
        if (mFrames == null) {
            iKeepLinkTime = 0;
        }
        // Written at sendPosition, as in VoltageHighLowTime.
        int start = sendPosition;
        int pos = start;
        m_SendCommBuf[pos++] = 0x02;
        m_SendCommBuf[pos++] = 0x01;
        // Placeholder for a two-byte length, filled in once the frame is complete.
        m_SendCommBuf[pos++] = 0;
        m_SendCommBuf[pos++] = 0;
        b2 = iKeepLinkTime;
        m_SendCommBuf[pos++] = (char) (b2 >> 8);
        m_SendCommBuf[pos++] = (char) (b2 & 0xFF);
        if (mFrames == null) {
            m_SendCommBuf[pos++] = 0;
        } else {
            m_SendCommBuf[pos++] = (char) (int) (mFrames.GetFrameNumber());
            int len = mFrames.PutCmdDataToBuffer(m_SendCommBuf, pos);
            pos += len;
        }
        // Length counts the bytes after the length field. With no frames the frame is 7 bytes,
        // giving 0x00 0x03.
        m_SendCommBuf[start + 2] = (char) ((pos - start - 2 - 2) / 256);
        m_SendCommBuf[start + 3] = (char) ((pos - start - 2 - 2) % 256);

        // In a batch, recorded as a retType 1 entry like VoltageHighLowTime.
        if (m_bAssembledFlag) {
            sendPosition = pos;
            ASSEMBLECHAIN chain = new ASSEMBLECHAIN();
            chain.inValueAddres = null;
            chain.retType = 1;
            m_vAssembleChain.add(chain);
            return 0;
        }
        SendRecvOBD src = SendRecvOBD.getInstance();
        src.SendData(m_SendCommBuf, pos);
        src.ReceiveData(m_RecieveCommBuf);

        return (short) m_RecieveCommBuf[8];
    }

    protected enum SENDTYPE {
        N0_CYCLE, SINGLE_CYCLE, MULTI_CYCLE, FLASH_CYCLE, QUICK_FLASH_CYCLE4
    }

}
