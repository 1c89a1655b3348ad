package com.SoldeLor.nl100.utils;

import android.content.Context;

/**
 * Second name of UnusualCodes, used by SelectSerialActivity.
 */
public class UnusualCode {

    public static void WarnCode(Context context, int code, String message) {
        UnusualCodes.WarnCode(context, code, message);
    }
}
