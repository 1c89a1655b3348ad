package com.SoldeLor.nl100.utils;

import android.widget.ImageView;

import com.SoldeLor.nl100.R;

/**
 * State icons of the ECU information rows in OBD mode.
 */
public class VehicleImageUtil {

    /**
     * "NUB_NO" (a count of 0) shows the green dot and "NUB" (a non-zero count) the red dot. Other
     * values have no icon.
     */
    public static void setResourceDiagnosisIM(ImageView imageView, String state) {
        if ("NUB_NO".equals(state)) {
            imageView.setImageResource(R.drawable.shape_circle_num_green);
        } else if ("NUB".equals(state)) {
            imageView.setImageResource(R.drawable.shape_circle_num_red);
        } else {
            imageView.setImageDrawable(null);
        }
    }
}
