/*
 * Keeps a context and its Resources in static fields so that string, colour and file-path lookups
 * work without passing a Context around. init must run before any other method, or those methods
 * fail on a null field.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

import java.lang.reflect.Field;

public class ResUtil {

    private static Context sContext;

    private static Resources sResources;

    public static void init(Context context) {
        sContext = context;
        sResources = context.getResources();
    }

    public static String getString(int resid) {
        return sResources.getString(resid);
    }

    public static String getString(int resId, Object... formatArgs) {
        return sResources.getString(resId, formatArgs);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(sContext, resId);
    }

    public static Resources getResources() {
        return sResources;
    }

    /**
     * Reads the static int field called name from clazz by reflection, for example an R class.
     * Returns -1 if the field is missing or cannot be read.
     */
    public static int getResId(String name, Class<?> clazz) {
        try {
            Field field = clazz.getDeclaredField(name);
            return field.getInt(field);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static String getFilePath ()
    {
        // Returns the parent of the files directory, which is the app's private data directory.
        return sContext.getFilesDir().getParent();
    }
}
