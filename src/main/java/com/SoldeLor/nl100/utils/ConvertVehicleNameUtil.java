package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.text.TextUtils;

import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.entity.AppData;

import java.io.File;
import java.util.List;

/**
 * Display names of vehicle and function codes (folder names such as "TPMS"), taken from the
 * installed menu files root_*_LANG.json of the current language (EN when that language has none).
 */
public class ConvertVehicleNameUtil {

    /**
     * The menu files AppFileUtil.getAllAppFile reads, without language and ".json".
     */
    private static final String[] ROOT_FILES = {"root_IMMO_", "root_", "root_ECUProgramme_", "root_HD_",
            "root_EV_", "root_COMPRESSOR_"};

    /**
     * An AppData whose appVehicleName is the menu name of the entry whose code, or last folder of
     * diagDir, equals code (ignoring case). When no menu lists it, appVehicleName is "" and
     * callers fall back to the code. Never returns null.
     */
    public static AppData getConfigUserVehicleName(Context context, String code) {
        AppData data = new AppData();
        data.appName = code;
        data.appVehicleName = "";
        if (TextUtils.isEmpty(code)) {
            return data;
        }
        String language = AppFilePath.getPath(0);
        String dataPath = AppFilePath.getPath(6);
        for (String root : ROOT_FILES) {
            File file = new File(dataPath, root + language + ".json");
            if (!file.exists()) {
                file = new File(dataPath, root + "EN.json");
            }
            String name = findName(file, code);
            if (!TextUtils.isEmpty(name)) {
                data.appVehicleName = name;
                return data;
            }
        }
        return data;
    }

    private static String findName(File file, String code) {
        if (!file.exists()) {
            return null;
        }
        List<RootBean.MenuBean.SoftwareBean> softs;
        try {
            softs = AppFileUtil.getSofts(file.getAbsolutePath());
        } catch (RuntimeException e) {
            // A menu file that does not parse names nothing.
            e.printStackTrace();
            return null;
        }
        for (RootBean.MenuBean.SoftwareBean soft : softs) {
            if (soft == null) {
                continue;
            }
            String diagDir = soft.getDiagDir();
            String folder = TextUtils.isEmpty(diagDir) ? "" : diagDir.substring(diagDir.lastIndexOf('/') + 1);
            if (code.equalsIgnoreCase(soft.getCode()) || code.equalsIgnoreCase(folder)) {
                return soft.getName();
            }
        }
        return null;
    }
}
