/*
 * Probes a vehicle's OBD-II bus through CommLayerObd, records which bus answered, and exposes the
 * answering ECUs and the battery voltage through one shared instance from GetInstance.
 * OBDIIGetECUIDs must run first. It writes the bus and ECU IDs into OBDParameter's static fields
 * and keeps a copy of the answer. Select_ECU_ID checks that copy, and GetOBDIISysStrs reads the
 * bus through bCommBUS_ID. While probing, it posts each protocol it moves past to the caller's
 * Handler as a message.
 */
package com.SoldeLor.nl100.command.linklayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.CBinary;

public class BasicDiagnosticUnitObd {

    public static BasicDiagnosticUnitObd diagnosisInterface = null;


    /**
     * Protocol ids posted in the status messages and turned into display names by getProtocolName.
     */
    public static final byte ISO15765_4_11_500 = 1;
    public static final byte ISO15765_4_11_250 = 2;
    public static final byte ISO15765_4_29_500 = 3;
    public static final byte ISO15765_4_29_250 = 4;
    public static final byte ISO9141_2 = 5;
    public static final byte KWP2000 = 6;
    public static final byte J1850_PWM = 7;
    public static final byte J1850_VPW = 8;

    public static byte PROTOCOL_TYPE = (byte) 0;

    /**
     * Each instance owns its CommLayerObd, and every probe, filter reset, command and battery read
     * goes through it.
     */
    private CommLayerObd CommLayer = new CommLayerObd();

    /**
     * Copy of the answer from the last successful OBDIIGetECUIDs. Until then it stays empty, and
     * Select_ECU_ID does nothing.
     */
    private CBinary binEcuID = new CBinary();

    private BasicDiagnosticUnitObd() {
    }

    /**
     * Creates the instance on the first call and returns the same object afterwards. The private
     * constructor leaves this as the only way to get one.
     */
    public static BasicDiagnosticUnitObd GetInstance() {
        if (diagnosisInterface == null) {
            diagnosisInterface = new BasicDiagnosticUnitObd();
        }
        return diagnosisInterface;
    }

    /**
     * Probes in this order: CAN (ISO 15765), then K-line, then J1850 PWM, then J1850 VPW, passing
     * binAnswer to each. The first probe that returns a positive count ends the loop. Returns 1
     * once the tail has recorded the bus, and 0 when the probes end with binAnswer still empty.
     */
    public short OBDIIGetECUIDs(Handler commHandler, CBinary binAnswer) {
        OBDParameter.binCurECU_ID = new CBinary("0xE0000001", 4);
        OBDParameter.binCommECU_ID.CopyCBinary(OBDParameter.binCurECU_ID);

        // The loop makes a single pass, and each break jumps to the shared tail that records the
        // chosen bus.
        for (short activeBus = 0; activeBus < 1; activeBus++) {
            if (CommLayer.OBDIICommSet_15765(commHandler, binAnswer) > 0) { // Use CAN BUS mode
                OBDParameter.binCurECU_ID = new CBinary("0xE0000002", 4);
                OBDParameter.binCommECU_ID = OBDParameter.binCurECU_ID;
                break;
            }

            // The CAN probe failed, so all four CAN variants are posted to the Handler with status
            // 2.
            sendMessage(commHandler, ISO15765_4_11_500, false);
            sendMessage(commHandler, ISO15765_4_11_250, false);
            sendMessage(commHandler, ISO15765_4_29_500, false);
            sendMessage(commHandler, ISO15765_4_29_250, false);
            if (CommLayer.OBDIICommSet_KLine(commHandler, binAnswer) > 0) {
                // Bus ID 1 equals OBDParameter.P_KWP2000_ON_K_LINE. For it, slots 20
                // (Pos_ECUAddress) and 17 (Pos_PackageHeader) get new one-byte values.
                if (OBDParameter.bCurBUS_ID == 1) // KWP2000，Use Push Fast
                {
                    OBDParameter.Link_Info[20] = new CBinary("0x33", 1);
                    OBDParameter.Link_Info[17] = new CBinary("0x05", 1);
                }
                break;
            }

            if (CommLayer.OBDIICommSet_KLine(commHandler, binAnswer) > 0) {
                if (OBDParameter.bCurBUS_ID == 1) // KWP2000，Use Push Fast
                {
                    OBDParameter.Link_Info[20] = new CBinary("0x33", 1);
                    OBDParameter.Link_Info[17] = new CBinary("0x05", 1);
                }
                break;
            }
            sendMessage(commHandler, ISO9141_2, false);
            sendMessage(commHandler, KWP2000, false);
            if (CommLayer.OBDIICommSet_J1850_PWM(commHandler, binAnswer) > 0) {
                break;
            }

            sendMessage(commHandler, J1850_PWM, false);

            if (CommLayer.OBDIICommSet_J1850_VPW(commHandler, binAnswer) > 0) {
                break;
            }

            sendMessage(commHandler, J1850_VPW, false);
            //Search protocol failed, quit directly.
            if (binAnswer.GetSize() == 0) {
                // Returning here leaves bCommBUS_ID and binEcuID as an earlier search left them.
                return 0;
            }
        }
        // Publishes the detected bus so that GetOBDIISysStrs and other readers of bCommBUS_ID see
        // it.
        OBDParameter.bCommBUS_ID = OBDParameter.bCurBUS_ID;
        CommLayer.OBDIISetIdle();
        // Stores the answer in a fresh CBinary through CopyCBinary rather than keeping the
        // caller's object.
        binEcuID = new CBinary();
        binEcuID.CopyCBinary(binAnswer);
        return 1;
    }

    /**
     * Acts only after a successful search. index is narrowed to a byte, so 200 becomes -56, and
     * newModuleId is narrowed to a short before the filter is reset.
     */
    public void Select_ECU_ID(int index, int newModuleId) {
        if (binEcuID != null && binEcuID.GetSize() > 0) {
            OBDParameter.Selected_ECU_ID = (byte) index;
            CommLayer.OBDIIResetFilter(OBDParameter.Selected_ECU_ID, (short) newModuleId);
        }
    }

    /**
     * Maps an ECU ID string, compared case-insensitively, to a localized label that depends on the
     * detected bus. For example, on P_KWP2000_ON_CAN "e9" gives the transmission label, and any ID
     * other than E8 or E9 gives the control unit label.
     */
    public String GetOBDIISysStrs(String strECUID) {

        switch (OBDParameter.bCommBUS_ID) {
            case OBDParameter.P_KWP2000_ON_K_LINE:
            case OBDParameter.P_ED_ISO_9141_K_LINE:
                if (strECUID.equalsIgnoreCase("11")) {
                    return FlApplication.sInstance.getResources().getString(R.string.engine);
                } else if (strECUID.equalsIgnoreCase("12")) {
                    return FlApplication.sInstance.getResources().getString(R.string.transmission);
                } else if (strECUID.equalsIgnoreCase("18")) {
                    return FlApplication.sInstance.getResources().getString(R.string.transmission);
                } else {
                    return FlApplication.sInstance.getResources().getString(R.string.control_unit);
                }

            case OBDParameter.P_KWP2000_ON_CAN:
                if (strECUID.equalsIgnoreCase("E8")) {
                    return FlApplication.sInstance.getResources().getString(R.string.engine);
                } else if (strECUID.equalsIgnoreCase("E9")) {
                    return FlApplication.sInstance.getResources().getString(R.string.transmission);
                } else {
                    return FlApplication.sInstance.getResources().getString(R.string.control_unit);
                }

            case OBDParameter.P_ED_ON_CAN:
                if (strECUID.equalsIgnoreCase("11")) {
                    return FlApplication.sInstance.getResources().getString(R.string.engine);
                } else if (strECUID.equalsIgnoreCase("1D")) {
                    return FlApplication.sInstance.getResources().getString(R.string.transmission);
                } else {
                    return FlApplication.sInstance.getResources().getString(R.string.control_unit);
                }

            case OBDParameter.P_ED_VPW:
            case OBDParameter.P_ED_PWM:
                if (strECUID.equalsIgnoreCase("10")) {
                    return FlApplication.sInstance.getResources().getString(R.string.transmission);
                } else {
                    return FlApplication.sInstance.getResources().getString(R.string.control_unit);
                }
        }
        // Bus IDs with no case above, such as P_UDS_ON_CAN or the initial 0, get an empty string.
        return "";
    }

    public short SendReceiveCmd(CBinary binHead, CBinaryGroup binFrame) {
        return CommLayer.SendReceiveCmd(binHead, binFrame);

    }

    /**
     * Puts the protocol id and a status (1 when autoPair is true, 2 otherwise) into a Bundle in
     * msg.obj with what = 2, then posts it. Every call in this class passes false.
     */
    private void sendMessage(Handler handler, int protocol, boolean autoPair) {
        Message msg = Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putInt("protocolId", protocol);
        bundle.putInt("status", autoPair ? 1 : 2);
        msg.obj = bundle;
        msg.what = 2;
        handler.sendMessage(msg);
    }

    /**
     * Returns an empty string for an unknown id. For example, 3 gives "ISO15765-4(29B 500K)".
     */
    public static String getProtocolName(int mProtocolId) {
        String mProtocolName = "";
        switch (mProtocolId) {
            case ISO15765_4_11_500:
                mProtocolName = "ISO15765-4(11B 500K)";
                break;
            case ISO15765_4_11_250:
                mProtocolName = "ISO15765-4(11B 250K)";
                break;
            case ISO15765_4_29_500:
                mProtocolName = "ISO15765-4(29B 500K)";
                break;
            case ISO15765_4_29_250:
                mProtocolName = "ISO15765-4(29B 250K)";
                break;
            case ISO9141_2:
                mProtocolName = "ISO9141-2";
                break;
            case KWP2000:
                mProtocolName = "KWP2000";
                break;
            case J1850_PWM:
                mProtocolName = "J1850 PWM";
                break;
            case J1850_VPW:
                mProtocolName = "J1850 VPW";
                break;
        }
        return mProtocolName;
    }

    public float getBateryVal() {
        return CommLayer.getBatteryVal();
    }

    /**
     * Reads the voltage on a new thread and clamps negative readings to 0. The listener is then
     * called on that background thread, not on the caller's thread.
     */
    public void getData(final OnResultListener listener) {
        new Thread(() -> {
            double strData = BasicDiagnosticUnitObd.GetInstance().getBateryVal();
            if (strData < 0) {
                strData = 0;
            }
            listener.onResult(strData);
        }).start();
    }

    public interface OnResultListener {
        void onResult(double data);
    }
}
