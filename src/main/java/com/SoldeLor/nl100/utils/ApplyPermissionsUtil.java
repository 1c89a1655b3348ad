package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Checks and requests a single runtime permission.
 */
public class ApplyPermissionsUtil {

    public static boolean checkHavePermissions(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Asks for permission with requestCode unless it is already held. Only an activity can ask;
     * for any other context nothing happens.
     */
    public static void checkRequestPermissions(Context context, String permission, int requestCode) {
        if (!(context instanceof Activity) || checkHavePermissions(context, permission)) {
            return;
        }
        ActivityCompat.requestPermissions((Activity) context, new String[]{permission}, requestCode);
    }
}
