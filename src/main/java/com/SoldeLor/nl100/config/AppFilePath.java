package com.SoldeLor.nl100.config;

import android.content.Context;
import android.text.TextUtils;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.utils.PreferencesUtil;

import com.google.gson.Gson;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Locale;

/**
 * The app's storage layout under FlApplication.rootPath. Index 0 is the language code; the others
 * are folders. Per-serial data lies under getPath(2) = getPath(1)/serial.
 */
public class AppFilePath {

    /**
     * Returns the folder (or, for 0, the language code) of the given index. Folders are created
     * when missing, except 4, 5 and 6, whose presence tells that data was installed.
     */
    public static String getPath(int index) {
        if (index == 0) {
            String lang = FlApplication.sInstance == null ? "" : PreferencesUtil.getLanguagePreferences(FlApplication.sInstance);
            return TextUtils.isEmpty(lang) ? "EN" : lang;
        }
        String path = folder(index);
        if (index != 4 && index != 5 && index != 6) {
            new File(path).mkdirs();
        }
        return path;
    }

    private static String folder(int index) {
        String root = FlApplication.rootPath;
        String serial = FlApplication.sInstance == null ? "" : PreferencesUtil.getSerPreferences(FlApplication.sInstance);
        String serialRoot = root + File.separator + (serial == null ? "" : serial);
        switch (index) {
            case 1:
                return root;
            case 2:
                return serialRoot;
            case 3:
                return serialRoot + "/Diagnosis/Coverage";
            case 4:
                return serialRoot + "/Diagnosis";
            case 5:
                return serialRoot + "/Diagnosis/SCAN";
            case 6:
                return serialRoot + "/Diagnosis/Data";
            case 9:
                return root + "/Feedback";
            case 10:
                return root + "/Report";
            case 11:
                return root + "/Report/DTC";
            case 12:
                return root + "/Report/Vehicle";
            case 13:
                return root + "/Report/QuickScan";
            case 14:
                return root + "/Report/DataStream";
            case 15:
                return root + "/Report/EcuInfo";
            case 16:
                return root + "/Report/MIL";
            case 17:
                return root + "/Report/IM";
            case 28:
                return root + "/Report/Battery";
            case 19:
                return root + "/Playback";
            case 20:
                return root + "/Video";
            case 22:
                return root + "/Image";
            case 23:
                return serialRoot + "/Diagnosis/Log";
            case 24:
                return serialRoot + "/DOWNLOADFILE";
            case 30:
                return root + "/Firmware";
            case 31:
                return root + "/WirePic";
            default:
                return root;
        }
    }

    /**
     * For a sub-menu JSON file: true when any vehicle that it lists is installed.
     */
    public static boolean ExistDiagDatabase(String jsonPath, String vehicleName) {
        try {
            String json = new String(Files.readAllBytes(new File(jsonPath).toPath()), StandardCharsets.UTF_8);
            RootBean rootBean = new Gson().fromJson(json, RootBean.class);
            if (rootBean == null || rootBean.getMenu() == null) {
                return false;
            }
            for (RootBean.MenuBean menu : rootBean.getMenu()) {
                if (menu.getSoftware() == null) {
                    continue;
                }
                for (RootBean.MenuBean.SoftwareBean bean : menu.getSoftware()) {
                    if (ExistDiagDatabase(bean, vehicleName)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static boolean ExistDiagDatabase(String jsonPath, String vehicleName, Context context) {
        return ExistDiagDatabase(jsonPath, vehicleName);
    }

    /**
     * A vehicle is installed when its folder holds the data file of the current language. A
     * non-empty vehicleName (the home screen's search) also needs the bean's name or vehicle name
     * to contain it, ignoring case.
     */
    public static boolean ExistDiagDatabase(RootBean.MenuBean.SoftwareBean bean, String vehicleName) {
        if (bean == null || TextUtils.isEmpty(bean.getDiagDir())) {
            return false;
        }
        if (!TextUtils.isEmpty(vehicleName) && !contains(bean.getName(), vehicleName)
                && !contains(bean.getVehicleName(), vehicleName)) {
            return false;
        }
        return new File(getPath(4) + File.separator + bean.getDiagDir(), "Data_" + getPath(0) + ".bin").exists();
    }

    private static boolean contains(String text, String part) {
        return text != null && text.toLowerCase(Locale.ROOT).contains(part.trim().toLowerCase(Locale.ROOT));
    }
}
