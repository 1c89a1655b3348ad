/*
 * Turns the app's own short language codes into Locales and applies them to a context's resources.
 * getLocaleByLanguage does the work: a known code maps straight to its Locale; otherwise the
 * system default is kept if its language matches any supported one, and English is used if not.
 * changeAppLanguage alters the existing Resources configuration in place, while attachBaseContext
 * returns a new configuration context on Android N and later and the unchanged context below N.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class AppLanguageUtils {
    /**
     * Keys are app codes, not ISO codes ("SP" is Spanish, "DU" Dutch, "JP" Japanese), and lookup
     * is case sensitive, so "en" counts as unsupported.
     */
    private static HashMap<String, Locale> mAllLanguages = new HashMap<String, Locale>(10) {{
        put("EN", Locale.ENGLISH);
        put("CN", Locale.SIMPLIFIED_CHINESE);
        put("TW", Locale.TRADITIONAL_CHINESE);
        put("FR", Locale.FRANCE);
        put("DE", Locale.GERMANY);
        put("PT", new Locale("pt")); //葡萄牙
        put("SP", new Locale("es")); //西班牙
        put("IT", Locale.ITALY);
        put("RU", new Locale("ru")); //俄语
        put("JP", Locale.JAPANESE); //日文
        put("PL", new Locale("pl"));
        put("KR", new Locale("ko", "KR"));
        put("DU", new Locale("nl"));
        put("HU", new Locale("hu"));
        put("CZ", new Locale("cs", "CZ"));
        put("VI", new Locale("vi", "VN"));
        put("SE", new Locale("sv", "SE"));
        put("EL", new Locale("el", "GR"));
        put("AR", new Locale("ar", "AE"));
        put("WH", new Locale("ug"));
        put("TR", new Locale("tr"));
    }};

    /**
     * 更改应用语言
     */
    public static void changeAppLanguage(Context context, String language) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getLocaleByLanguage(language);
        configuration.setLocale(locale);
        // Updates the shared Resources in place; views that are already inflated keep their old
        // text until they are recreated.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }


    /**
     * 是否支持该语言
     */
    private static boolean isSupportLanguage(String language) {
        return mAllLanguages.containsKey(language);
    }

    /**
     * Example: "FR" returns "FR", while "XX" or null returns "EN".
     */
    public static String getSupportLanguage(String language) {
        if (isSupportLanguage(language)) return language;
        return "EN";
    }

    /**
     * 获取语言
     */
    public static Locale getLocaleByLanguage(String language) {
        Locale locale;
        if (isSupportLanguage(language)) {
            locale = mAllLanguages.get(language);
        } else {
            // 默认使用系统语言，不支持时使用英文
            locale = Locale.getDefault();
            Set<String> allLanguages = mAllLanguages.keySet();
            boolean isSupport = false;
            for (String la : allLanguages) {
                if (TextUtils.equals(mAllLanguages.get(la).getLanguage(), locale.getLanguage())) {
                    isSupport = true;
                    break;
                }
            }
            if (!isSupport) {
                locale = Locale.ENGLISH;
            }
        }
        return locale;
    }

    public static Context attachBaseContext(Context context, String language) {
        // Below N the context is returned untouched, so callers on older versions depend on
        // changeAppLanguage.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return updateResources(context, language);
        }
        return context;
    }

    /**
     * 适用于 Android N 及以上版本
     */
    private static Context updateResources(Context context, String language) {
        Resources res = context.getResources();
        Configuration configuration = res.getConfiguration();

        Locale locale = getLocaleByLanguage(language);
        configuration.setLocale(locale);

        // The single-entry LocaleList makes the chosen locale the only one used for resource
        // selection, in place of the system list.
        LocaleList localeList = new LocaleList(locale);
        configuration.setLocales(localeList);

        return context.createConfigurationContext(configuration);
    }
}
