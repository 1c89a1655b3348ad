package com.SoldeLor.nl100.bluetooth;

import android.os.Handler;

import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.wifi.WifiSendReceive;
import com.ble.api.DataUtil;

import java.util.Arrays;

/**
 * The one gateway between the Java code and the VCI. Write takes a bare payload (for example
 * 00 02 FF) and Read hands back one whole reply frame:
 * <pre>
 *     AA 55 | LenHi LenLo | ~LenHi ~LenLo | PktID | payload[Len] | Sum
 * </pre>
 * Sum is the low byte of the sum of all bytes before it. The frame is built and parsed by the
 * link's own class: ReadByteDataStream for Bluetooth (LINK_TYPE 0, 3 and 4) and WifiSendReceive
 * for Wi-Fi (LINK_TYPE 1). This class only picks the link by Config.LINK_TYPE at each call.
 */
public class CommData {
    private static final String TAG = "CommData";
    private static CommData sInstance;

    private CommData() {
    }

    public static CommData getInstance() {
        synchronized (CommData.class) {
            if (sInstance == null) {
                sInstance = new CommData();
            }
            return sInstance;
        }
    }

    /**
     * Sends the first len bytes of payload as one frame. Returns false when the Wi-Fi link is not
     * open or its socket write failed. The Bluetooth links report no result, so true there only
     * means the frame was handed to the link. A payload shorter than len (the command literals
     * that are left empty in this code) is sent with the bytes it has, so an empty one goes out as
     * a frame without payload.
     */
    public boolean Write(byte[] payload, int len) {
        if (payload == null || len < 0) {
            return false;
        }
        if (payload.length < len) {
            LogUtil.dt(TAG, "Write: payload holds " + payload.length + " of " + len + " bytes");
            len = payload.length;
        }
        if (ConnectServer.fuzhuDataFlag) {
            ConnectServer.bleWriteDataQueue.add(DataUtil.byteArrayToHex(Arrays.copyOf(payload, len)));
        }
        if (Config.LINK_TYPE == 1) {
            WifiSendReceive wifi = WifiSendReceive.getInstance();
            if (wifi == null) {
                LogUtil.dt(TAG, "Write: no Wi-Fi link");
                return false;
            }
            return wifi.Send(payload, len);
        }
        ReadByteDataStream.getReadByteDataStream().Write(payload, len);
        return true;
    }

    /**
     * Reads one reply frame into buf, waiting up to RunEnvironmentSetting.WaitCommPacketMaxTime.
     * Returns the frame length (header, payload and sum), 2 for the bare reply 25 25, 0 on timeout
     * (-1 on BLE, where the timeout comes as an empty packet) or when the link is not open, and -1
     * on a broken or headless reply. The handler is not used.
     */
    public int Read(byte[] buf, Handler handler) {
        if (Config.LINK_TYPE == 1) {
            WifiSendReceive wifi = WifiSendReceive.getInstance();
            if (wifi == null) {
                return 0;
            }
            return shown(buf, wifi.Receive(buf));
        }
        return shown(buf, ReadByteDataStream.getReadByteDataStream().Read(buf, handler));
    }

    /**
     * As Read(buf, handler), but waits up to timeoutMs. On BLE the wait is for the reassembled
     * frame; on the classic Bluetooth socket a read blocks until a whole frame has come.
     */
    public int Read(byte[] buf, Handler handler, int timeoutMs) {
        if (Config.LINK_TYPE == 1) {
            WifiSendReceive wifi = WifiSendReceive.getInstance();
            if (wifi == null) {
                return 0;
            }
            return shown(buf, wifi.Receive(buf, timeoutMs));
        }
        return shown(buf, ReadByteDataStream.getReadByteDataStream().Read(buf, handler, timeoutMs));
    }

    /**
     * While the auxiliary tester runs (ConnectServer.fuzhuDataFlag), each frame read is queued
     * for its traffic log, as each payload written is. Returns size.
     */
    private static int shown(byte[] buf, int size) {
        if (ConnectServer.fuzhuDataFlag && size > 0) {
            ConnectServer.bleReadDataQueue.add(DataUtil.byteArrayToHex(Arrays.copyOf(buf, size)));
        }
        return size;
    }
}
