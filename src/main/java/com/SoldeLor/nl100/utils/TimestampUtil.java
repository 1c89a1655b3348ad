package com.SoldeLor.nl100.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Timestamps for file names (milliseconds since the epoch) and their display as dates.
 */
public class TimestampUtil {

    public static final String TIME_FORMAT_ONE = "yyyy-MM-dd HH:mm:ss";

    /**
     * The current time in milliseconds, as text without separators, e.g. "1700000000000".
     */
    public static String getNowTimestamp() {
        return String.valueOf(System.currentTimeMillis());
    }

    /**
     * The current time in format.
     */
    public static String getNowTimestamp(String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date());
    }

    /**
     * Formats the millisecond timestamp at the start of timestamp. Anything after the digits is
     * ignored, so a file name part such as "1700000000000.html" works too. Text without leading
     * digits is returned unchanged.
     */
    public static String ChangeTimestampToDate(String timestamp, String format) {
        if (timestamp == null) {
            return "";
        }
        int end = 0;
        while (end < timestamp.length() && Character.isDigit(timestamp.charAt(end))) {
            end++;
        }
        if (end == 0) {
            return timestamp;
        }
        try {
            long millis = Long.parseLong(timestamp.substring(0, end));
            return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(millis));
        } catch (NumberFormatException e) {
            return timestamp;
        }
    }
}
