package com.SoldeLor.nl100.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;

import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.List;

/**
 * Joins and leaves the Wi-Fi network of the VCI (its access point, SSID = serial), and opens the
 * VCI link (WifiSendReceive) once the network is there.
 * <p>
 * From Android 10 the network is asked for with a network request (the system shows its own
 * dialog); the app's traffic is bound to it while it is held, and the VCI link is opened as soon
 * as it is available. If the user turns the request down, the broadcast
 * com.SoldeLor.nl100.action.wifiConnectCancel is sent. Before Android 10 the network is added to
 * the saved networks and joined; connectReceiver() then opens the link.
 */
public class WifiController {
    private static final String TAG = "WifiController";
    public static final String ACTION_WIFI_CONNECT_CANCEL = "com.SoldeLor.nl100.action.wifiConnectCancel";

    public enum WifiCipherType {
        WIFICIPHER_WPA, WIFICIPHER_NOPASS
    }

    /**
     * The network asked for last, kept so that the link can be joined again (ConnectWifi).
     */
    private static String sSsid;
    private static String sPassword;
    private static WifiCipherType sType;
    /**
     * Android 10 and later: the pending or granted request, and its network once available.
     */
    private static ConnectivityManager.NetworkCallback sCallback;
    private static Network sNetwork;
    /**
     * Held while the VCI link is being opened, so that it is opened once.
     */
    private static final Object LINK_LOCK = new Object();

    private final Context mContext;
    private final WifiManager mWifiManager;
    private final ConnectivityManager mConnectivityManager;

    public WifiController(Context context) {
        Context app = context.getApplicationContext();
        mContext = app != null ? app : context;
        mWifiManager = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
        mConnectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Starts joining the network; the VCI link opens once it is joined.
     */
    public void connect(String ssid, String password, WifiCipherType type) {
        if (ssid == null || ssid.length() == 0) {
            return;
        }
        synchronized (WifiController.class) {
            sSsid = ssid;
            sPassword = password;
            sType = type;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            requestNetwork(ssid, password, type);
        } else {
            joinSavedNetwork(ssid, password, type);
        }
    }

    /**
     * Closes the VCI link and leaves the VCI network, so that other networks (the internet) are
     * used again.
     */
    public void disconnect() {
        closeLink();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ConnectivityManager.NetworkCallback callback;
            synchronized (WifiController.class) {
                callback = sCallback;
                sCallback = null;
                sNetwork = null;
            }
            if (mConnectivityManager != null) {
                mConnectivityManager.bindProcessToNetwork(null);
                if (callback != null) {
                    try {
                        mConnectivityManager.unregisterNetworkCallback(callback);
                    } catch (IllegalArgumentException e) {
                        LogUtil.dt(TAG, "callback already released");
                    }
                }
            }
        } else if (mWifiManager != null) {
            String ssid = targetSsid();
            if (ssid == null) {
                return;
            }
            WifiConfiguration config = findSavedNetwork(ssid);
            if (config != null) {
                mWifiManager.disableNetwork(config.networkId);
            }
            if (ssid.equals(currentSsid(mWifiManager))) {
                mWifiManager.disconnect();
            }
        }
    }

    /**
     * Whether the app can reach the VCI network now.
     */
    boolean isConnectedTo(String ssid) {
        if (ssid == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            synchronized (WifiController.class) {
                return sNetwork != null && ssid.equals(sSsid);
            }
        }
        return mWifiManager != null && ssid.equals(currentSsid(mWifiManager));
    }

    /**
     * Joins the network again with what the last connect() was given. Returns false when that was
     * another network (or none) and, before Android 10, the network is not saved either.
     */
    boolean reconnect(String ssid) {
        String password;
        WifiCipherType type;
        synchronized (WifiController.class) {
            if (ssid == null || !ssid.equals(sSsid)) {
                password = null;
                type = null;
            } else {
                password = sPassword;
                type = sType;
            }
        }
        if (type != null) {
            connect(ssid, password, type);
            return true;
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && mWifiManager != null && ssid != null) {
            WifiConfiguration config = findSavedNetwork(ssid);
            if (config != null) {
                mWifiManager.enableNetwork(config.networkId, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Receiver that opens the VCI link when the phone has joined the VCI network (LINK_TYPE 1
     * only). Register it with connectFilter().
     */
    public static BroadcastReceiver connectReceiver() {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Config.LINK_TYPE != 1 || !WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                    return;
                }
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info == null || !info.isConnected()) {
                    return;
                }
                synchronized (WifiController.class) {
                    // A network request (Android 10 and later) opens the link itself.
                    if (sCallback != null) {
                        return;
                    }
                }
                WifiManager wifiManager = (WifiManager) context.getApplicationContext()
                        .getSystemService(Context.WIFI_SERVICE);
                String ssid = targetSsid();
                if (wifiManager == null || ssid == null || !ssid.equals(currentSsid(wifiManager))) {
                    return;
                }
                openLinkInBackground();
            }
        };
    }

    public static IntentFilter connectFilter() {
        return new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION);
    }

    /**
     * Opens the VCI link (blocking: TCP connect). Does nothing when it is already open; a link
     * left over from a failed attempt is closed and opened again.
     */
    static void openLink() {
        synchronized (LINK_LOCK) {
            WifiSendReceive link = WifiSendReceive.getInstance();
            if (link != null) {
                if (RunEnvironmentSetting.bluetoothConnection) {
                    return;
                }
                link.closeWifi();
            }
            LogUtil.dt(TAG, "open VCI link");
            WifiSendReceive.createInstance();
        }
    }

    private static void openLinkInBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                openLink();
            }
        }, "OpenVciLink").start();
    }

    /**
     * Closes the VCI link, if one is open, and reports it as lost.
     */
    private void closeLink() {
        WifiSendReceive link = WifiSendReceive.getInstance();
        if (link == null) {
            return;
        }
        link.closeWifi();
        if (Config.LINK_TYPE == 1 && RunEnvironmentSetting.bluetoothConnection) {
            RunEnvironmentSetting.bluetoothConnection = false;
            Intent intent = new Intent("com.SoldeLor.nl100.action.bluetoothDisconnect");
            intent.setPackage(mContext.getPackageName());
            mContext.sendBroadcast(intent);
        }
    }

    private void requestNetwork(String ssid, String password, WifiCipherType type) {
        if (mConnectivityManager == null) {
            return;
        }
        WifiNetworkSpecifier.Builder specifier = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (type == WifiCipherType.WIFICIPHER_WPA && password != null) {
            specifier.setWpa2Passphrase(password);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(specifier.build())
                .build();
        ConnectivityManager.NetworkCallback old;
        final ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                synchronized (WifiController.class) {
                    if (sCallback != this) {
                        return;
                    }
                    sNetwork = network;
                }
                LogUtil.dt(TAG, "VCI network available");
                mConnectivityManager.bindProcessToNetwork(network);
                openLinkInBackground();
            }

            @Override
            public void onLost(Network network) {
                synchronized (WifiController.class) {
                    if (sCallback != this) {
                        return;
                    }
                    sNetwork = null;
                }
                LogUtil.dt(TAG, "VCI network lost");
                mConnectivityManager.bindProcessToNetwork(null);
                closeLink();
            }

            @Override
            public void onUnavailable() {
                synchronized (WifiController.class) {
                    if (sCallback != this) {
                        return;
                    }
                    sCallback = null;
                    sNetwork = null;
                }
                LogUtil.dt(TAG, "VCI network refused or not found");
                Intent intent = new Intent(ACTION_WIFI_CONNECT_CANCEL);
                intent.setPackage(mContext.getPackageName());
                mContext.sendBroadcast(intent);
            }
        };
        synchronized (WifiController.class) {
            old = sCallback;
            sCallback = callback;
            sNetwork = null;
        }
        if (old != null) {
            try {
                mConnectivityManager.unregisterNetworkCallback(old);
            } catch (IllegalArgumentException e) {
                LogUtil.dt(TAG, "old callback already released");
            }
        }
        mConnectivityManager.requestNetwork(request, callback);
    }

    @SuppressWarnings("deprecation")
    private void joinSavedNetwork(String ssid, String password, WifiCipherType type) {
        if (mWifiManager == null) {
            return;
        }
        if (!mWifiManager.isWifiEnabled()) {
            mWifiManager.setWifiEnabled(true);
        }
        WifiConfiguration old = findSavedNetwork(ssid);
        if (old != null) {
            mWifiManager.removeNetwork(old.networkId);
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == WifiCipherType.WIFICIPHER_WPA) {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        int netId = mWifiManager.addNetwork(config);
        if (netId == -1 && old != null) {
            // Not ours to replace (saved by another app): use the saved one.
            netId = old.networkId;
        }
        if (netId == -1) {
            LogUtil.dt(TAG, "cannot add network " + ssid);
            return;
        }
        mWifiManager.enableNetwork(netId, true);
        mWifiManager.reconnect();
    }

    @SuppressWarnings("deprecation")
    private WifiConfiguration findSavedNetwork(String ssid) {
        List<WifiConfiguration> configs;
        try {
            configs = mWifiManager.getConfiguredNetworks();
        } catch (SecurityException e) {
            return null;
        }
        if (configs == null) {
            return null;
        }
        String quoted = "\"" + ssid + "\"";
        for (WifiConfiguration config : configs) {
            if (quoted.equals(config.SSID)) {
                return config;
            }
        }
        return null;
    }

    /**
     * SSID of the VCI network: the one asked for last, else the selected serial.
     */
    private static String targetSsid() {
        synchronized (WifiController.class) {
            if (sSsid != null) {
                return sSsid;
            }
        }
        String name = ConnectServer.VCINAME;
        return name == null || name.length() == 0 ? null : name;
    }

    /**
     * SSID of the network the phone is on, without quotes; null when there is none.
     */
    @SuppressWarnings("deprecation")
    private static String currentSsid(WifiManager wifiManager) {
        WifiInfo info = wifiManager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return null;
        }
        String ssid = info.getSSID();
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }
}
