package com.SoldeLor.nl100.utils;

import java.text.CollationKey;
import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Sorting of Chinese vehicle names, and a time string for file names. No pinyin table is
 * bundled: getPinyin gives the name's Chinese (pinyin order) collation key as hex, which sorts
 * with String.compareTo in the same order as the names' pinyin.
 */
public class TextPinyinUtil {

    private static TextPinyinUtil sInstance;
    private final Collator mCollator;

    private TextPinyinUtil() {
        mCollator = Collator.getInstance(Locale.SIMPLIFIED_CHINESE);
    }

    public static synchronized TextPinyinUtil getInstance() {
        if (sInstance == null) {
            sInstance = new TextPinyinUtil();
        }
        return sInstance;
    }

    /**
     * A sort key for text (not readable pinyin); null gives "".
     */
    public synchronized String getPinyin(String text) {
        if (text == null) {
            return "";
        }
        CollationKey key = mCollator.getCollationKey(text);
        StringBuilder sb = new StringBuilder();
        for (byte b : key.toByteArray()) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }

    /**
     * The current time as "yyyyMMddHHmmss", so names made in the same second are equal.
     */
    public static String getSystemTime() {
        return new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
    }
}
