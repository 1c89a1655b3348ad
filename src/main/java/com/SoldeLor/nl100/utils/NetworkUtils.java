package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.SoldeLor.nl100.FlApplication;

/**
 * State of the phone's network connection.
 */
public class NetworkUtils {

    public static boolean isNetWorkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    /**
     * True when the active connection is Wi-Fi, which with the Wi-Fi link is the VCI's own
     * network without internet.
     */
    public static boolean getConnectType() {
        NetworkInfo info = getActiveInfo(FlApplication.sInstance);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Opens the system's network settings.
     */
    public static void GoSetting(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
    }

    private static NetworkInfo getActiveInfo(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }
}
