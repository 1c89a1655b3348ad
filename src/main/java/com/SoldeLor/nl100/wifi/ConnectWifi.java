package com.SoldeLor.nl100.wifi;

import android.content.Context;

import com.SoldeLor.nl100.utils.LogUtil;

/**
 * Re-opens the VCI link over Wi-Fi: joins the VCI network again if the phone has left it (with
 * what WifiController was last given for that SSID), waits for it, then opens the link.
 */
public class ConnectWifi extends Thread {
    private static final String TAG = "ConnectWifi";
    /**
     * How long to wait for the network after asking to join it, in ms.
     */
    private static final long JOIN_WAIT = 20 * 1000;
    private static final long POLL_INTERVAL = 500;

    private final Context mContext;
    private final String mSsid;

    public ConnectWifi(Context context, String ssid) {
        super("ConnectWifi");
        mContext = context;
        mSsid = ssid;
    }

    @Override
    public void run() {
        if (mContext == null || mSsid == null || mSsid.length() == 0) {
            return;
        }
        WifiController controller = new WifiController(mContext);
        if (!controller.isConnectedTo(mSsid)) {
            if (!controller.reconnect(mSsid)) {
                LogUtil.dt(TAG, "no way to join " + mSsid);
                return;
            }
            long start = System.currentTimeMillis();
            while (!controller.isConnectedTo(mSsid)) {
                if (System.currentTimeMillis() - start > JOIN_WAIT) {
                    LogUtil.dt(TAG, "timeout joining " + mSsid);
                    return;
                }
                try {
                    Thread.sleep(POLL_INTERVAL);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
        WifiController.openLink();
    }
}
