package com.SoldeLor.nl100.utils;

import android.content.Context;

import java.util.regex.Pattern;

/**
 * Input and state checks.
 */
public class ValidateUtil {

    /**
     * A decimal number that Float.parseFloat accepts, such as "12", "-0.5" or "3.".
     */
    private static final Pattern NUMBER = Pattern.compile("^[-+]?(\\d+(\\.\\d*)?|\\.\\d+)$");

    public static boolean isNumber(String str) {
        return str != null && NUMBER.matcher(str.trim()).matches();
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtils.isNetWorkAvailable(context);
    }
}
