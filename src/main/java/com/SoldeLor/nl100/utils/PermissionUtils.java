package com.SoldeLor.nl100.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permissions. The Bluetooth set is asked for with request code 1006, which the
 * activities' onRequestPermissionsResult handle.
 */
public class PermissionUtils {

    /**
     * The permission that tells whether Bluetooth may be used: from API 31 the scan permission,
     * below it fine location, which BLE scanning needs there.
     */
    public static final String BLUETOOTH = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
            ? Manifest.permission.BLUETOOTH_SCAN : Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Reading the user's pictures and writing shared storage: from API 33 the media permission,
     * below it external storage write.
     */
    public static final String STORAGE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private static final int REQUEST_BLE = 1006;
    /**
     * The storage request code FeedbackActivity.onRequestPermissionsResult checks.
     */
    private static final int REQUEST_STORAGE = 1000;

    public static boolean hasPermission(Activity activity, String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    /**
     * Returns true when every Bluetooth permission is held. Otherwise asks for the missing ones
     * with code 1006 and returns false. From API 31 these are SCAN, CONNECT and ADVERTISE, below
     * it BLUETOOTH and coarse and fine location.
     */
    public static boolean CheckBlePermission(Activity activity) {
        String[] needed;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            needed = new String[]{Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
                    Manifest.permission.BLUETOOTH_ADVERTISE};
        } else {
            needed = new String[]{Manifest.permission.BLUETOOTH, Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION};
        }
        List<String> missing = new ArrayList<>();
        for (String permission : needed) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        requestPermission(activity, missing.toArray(new String[0]), REQUEST_BLE);
        return false;
    }

    /**
     * Returns true when STORAGE is held; otherwise asks for it (code 1000) and returns false.
     */
    public static boolean checkStoragePermission(Activity activity) {
        if (hasPermission(activity, STORAGE)) {
            return true;
        }
        requestPermission(activity, new String[]{STORAGE}, REQUEST_STORAGE);
        return false;
    }
}
