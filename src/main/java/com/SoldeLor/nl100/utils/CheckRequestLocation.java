/*
 * Gates BLE scanning on the phone's location service. The check either passes at once or opens a
 * dialog where the user can cancel or jump to the system location settings.
 */
package com.SoldeLor.nl100.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;

import androidx.core.location.LocationManagerCompat;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.dialog.CustomDialog;

/**
 * Bluetooth LE scanning needs the phone's location service switched on.
 */
public class CheckRequestLocation {

    /**
     * Returns true when location is on. Otherwise shows a dialog that offers the location
     * settings, and returns false.
     */
    public static boolean mCheckRequestLocation(final Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A null LocationManager counts as location off, so the dialog is shown instead.
        if (manager != null && LocationManagerCompat.isLocationEnabled(manager)) {
            return true;
        }
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setHintText(R.string.utils_location_off);
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.utils_open_settings, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The dialog closes before the settings screen opens.
                activity.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        // false comes back at once while the dialog is still open, so the answer never reflects
        // the user's choice and callers must check again after returning from settings.
        return false;
    }
}
