/*
 * Maps the app's short language codes to Android locales and display names. setLanguage writes a
 * locale into the context's resource configuration. getSysLanguage reduces the device locale to
 * either "CN" or "EN". getLanguageNameByType looks up a localized label for a code from string
 * resources.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.SoldeLor.nl100.R;

import java.util.Locale;

public class LanguageHelper {

    /**
     * Applies the locale by updating the configuration of the given context's resources in place.
     * The prefix checks are case-sensitive, so "cn" skips the Chinese branches and goes to
     * AppLanguageUtils.
     */
    public static void setLanguage(Context context, String langType) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration configuration = resources.getConfiguration();

        // Codes starting with "CN" or "TW" get the Chinese locales. Any other of the app's codes
        // gets the locale AppLanguageUtils maps it to, e.g. "SP" gives es and "KR" ko_KR.
        Locale locale = langType.startsWith("CN") ? Locale.SIMPLIFIED_CHINESE : langType.startsWith("TW") ? Locale.TRADITIONAL_CHINESE : AppLanguageUtils.getLocaleByLanguage(langType);

        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, metrics);
    }

    public static String getSysLanguage(Context context) {
        // Reads the JVM default locale. Any Chinese variant such as zh_TW yields "CN", and every
        // other language yields "EN".
        Locale locale = Locale.getDefault();
        String language = locale.getLanguage();
        if (language.contains("zh"))
            language = "CN";
        else
            language = "EN";

        return language;
    }

    /**
     * Compares case-insensitively, so "en" and "EN" both give the English label; null, empty or
     * unlisted codes return an empty string.
     */
    public static String getLanguageNameByType(Context context, String langType) {
        if (TextUtils.isEmpty(langType)) {
            return "";
        }

        // The codes are the app's own and several are not ISO 639 codes, e.g. "SP" for Spanish,
        // "CZ" for Czech and "DU" for Dutch, so a lookup must use these exact strings.
        if (langType.equalsIgnoreCase("EN")) {
            return context.getString(R.string.languages_english);
        } else if (langType.equalsIgnoreCase("DE")) {
            return context.getString(R.string.languages_german);
        } else if (langType.equalsIgnoreCase("SP")) {
            return context.getString(R.string.languages_spanish);
        } else if (langType.equalsIgnoreCase("FR")) {
            return context.getString(R.string.languages_french);
        } else if (langType.equalsIgnoreCase("KR")) {
            return context.getString(R.string.languages_korean);
        } else if (langType.equalsIgnoreCase("PL")) {
            return context.getString(R.string.languages_polish);
        } else if (langType.equalsIgnoreCase("IT")) {
            return context.getString(R.string.languages_italian);
        } else if (langType.equalsIgnoreCase("PT")) {
            return context.getString(R.string.languages_portuguese);
        } else if (langType.equalsIgnoreCase("RU")) {
            return context.getString(R.string.languages_russian);
        } else if (langType.equalsIgnoreCase("AR")) {
            return context.getString(R.string.languages_arabic);
        } else if (langType.equalsIgnoreCase("FI")) {
            return context.getString(R.string.languages_finnish);
        } else if (langType.equalsIgnoreCase("CZ")) {
            return context.getString(R.string.languages_czech);
        } else if (langType.equalsIgnoreCase("EL")) {
            return context.getString(R.string.languages_greece);
        } else if (langType.equalsIgnoreCase("DU")) {
            return context.getString(R.string.languages_dutch);
        } else if (langType.equalsIgnoreCase("HU")) {
            return context.getString(R.string.languages_hungarian);
        } else if (langType.equalsIgnoreCase("IN")) {
            return context.getString(R.string.languages_indonesian);
        } else if (langType.equalsIgnoreCase("JP")) {
            return context.getString(R.string.languages_japanese);
        } else if (langType.equalsIgnoreCase("RO")) {
            return context.getString(R.string.languages_romanian);
        } else if (langType.equalsIgnoreCase("SE")) {
            return context.getString(R.string.languages_swedish);
        } else if (langType.equalsIgnoreCase("SU")) {
            return context.getString(R.string.languages_bosnian);
        } else if (langType.equalsIgnoreCase("TH")) {
            return context.getString(R.string.languages_thai);
        } else if (langType.equalsIgnoreCase("TR")) {
            return context.getString(R.string.languages_turkish);
        } else if (langType.equalsIgnoreCase("VI")) {
            return context.getString(R.string.languages_vietnamese);
        } else if (langType.equalsIgnoreCase("TW")) {
            return context.getString(R.string.languages_chinese_traditional);
        } else if (langType.equalsIgnoreCase("CN")) {
            return context.getString(R.string.languages_chinese_simplified);
        } else {
            return "";
        }
    }
}
