/*
 * Returns the text converted by ZHConverter instance 0 when the stored language preference
 * contains "TW", and unchanged otherwise.
 */
package com.SoldeLor.nl100.utils;

import com.SoldeLor.nl100.FlApplication;
import com.spreada.utils.chinese.ZHConverter;

public class LangUtils {
    public static String getlangUI(String text){
        String langType = PreferencesUtil.getLanguagePreferences(FlApplication.sInstance);
        if(langType.contains("TW")){
            String t = ZHConverter.getInstance(0).convert(text);
            return t;
        }
        return text;
    }
}
