/*
 * Builds the lists of installed diagnostic software, saved reports and special modules that the
 * screens show, and handles the surrounding file chores: deletion, 7z extraction, line-indexed
 * text I/O and license strings. Menu JSON files in the AppFilePath.getPath(6) folder are read by
 * getJson, flattened by getSofts or getSofts2, and filtered to entries whose directory under
 * getPath(4) holds a Data_<suffix>.bin file, where the suffix comes from getPath(0) and is
 * compared with CN, TW and EN. Each survivor becomes an AppData record. No fields are kept; shared
 * state lives in AppFilePath, PreferencesUtil and Config. checkBaseData asks the server for
 * base-data versions, calls showNeedUpate when local records are older, and otherwise opens
 * StoreActivity.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.activity.InitializationActivity;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.bean.Person;
import com.SoldeLor.nl100.bean.PersonDao;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.BaseDataUpdateDialog;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.entity.FeedBackResFile;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseDataResponse;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.TD.Controller.AndUn7z;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppFileUtil {

    /**
     * Returns null when the file is missing or reading fails. Otherwise it joins every line with
     * no separator, so line breaks are dropped, and passes the text through LangUtils.getlangUI
     * before returning it.
     */
    public static String getJson(String fileName) {
        StringBuilder stringBuilder = new StringBuilder();
        if (!new File(fileName).exists()) {
            return null;
        }
        try (FileInputStream inputStream = new FileInputStream(fileName);
             BufferedReader bf = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = bf.readLine()) != null) {
                stringBuilder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return LangUtils.getlangUI(stringBuilder.toString());
    }

    /**
     * Flattens the software lists of every menu, in file order, into one list. Returns an empty
     * list, never null, when getJson yields null or empty text.
     */
    public static List<RootBean.MenuBean.SoftwareBean> getSofts(String path) {
        String rootJson = getJson(path);
        List<RootBean.MenuBean.SoftwareBean> softs = new ArrayList<>();
        if (TextUtils.isEmpty(rootJson)) {
            return softs;
        }
        Gson gson = new Gson();
        RootBean rootBean = gson.fromJson(rootJson, RootBean.class);
        for (RootBean.MenuBean menuBean : rootBean.getMenu()) {
            try {
                // A menu whose software list makes addAll throw is logged and skipped, so the
                // other menus are still collected.
                softs.addAll(menuBean.getSoftware());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return softs;
    }

    /**
     * Same flattening as getSofts, except that menus whose classic value equals SpecFunc (case
     * ignored) are left out.
     */
    public static List<RootBean.MenuBean.SoftwareBean> getSofts2(String path) {
        String rootJson = getJson(path);
        List<RootBean.MenuBean.SoftwareBean> softs = new ArrayList<>();
        if (TextUtils.isEmpty(rootJson)) {
            return softs;
        }
        Gson gson = new Gson();
        RootBean rootBean = gson.fromJson(rootJson, RootBean.class);
        for (RootBean.MenuBean menuBean : rootBean.getMenu()) {
            if (menuBean.getClassic().equalsIgnoreCase("SpecFunc")) {
                continue;
            }
            softs.addAll(menuBean.getSoftware());
        }
        return softs;
    }

    /**
     * Gathers installed software from six menu files in a fixed order: IMMO, main root, ECU
     * programme, HD, EV and compressor. Because repeat keeps only the first entry with a given
     * name, that order decides which file wins on duplicates. With isSpecFunc true, SpecFunc menus
     * in the main root file are dropped.
     */
    public static List<AppData> getAllAppFile(boolean isSpecFunc) {
        // Each menu path prefers the getPath(0)-suffixed file and falls back to the _EN file. For
        // example, with suffix FR it tries root_IMMO_FR.json and, if that is absent,
        // root_IMMO_EN.json.
        String path_IMMO = AppFilePath.getPath(6) + File.separator + "root_IMMO_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_IMMO).exists()) {
            path_IMMO = AppFilePath.getPath(6) + File.separator + "root_IMMO_EN.json";
        }
        String path_ROOT = AppFilePath.getPath(6) + File.separator + "root_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_ROOT).exists()) {
            path_ROOT = AppFilePath.getPath(6) + File.separator + "root_EN.json";
        }
        String path_ECU = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_ECU).exists()) {
            path_ECU = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_EN.json";
        }
        String path_HD = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_HD).exists()) {
            path_HD = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
        }
        //新能源
        String path_EV = AppFilePath.getPath(6) + File.separator + "root_EV_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_EV).exists()) {
            path_EV = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
        }
        //热泵
        String path_COMPRESSOR = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_COMPRESSOR).exists()) {
            path_COMPRESSOR = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_EN.json";
        }
        List<AppData> app_files = new ArrayList<>();
        List<RootBean.MenuBean.SoftwareBean> soft_list = new ArrayList<>();
        soft_list.addAll(getSofts(path_IMMO));
        if (isSpecFunc) {
            soft_list.addAll(getSofts2(path_ROOT));
        } else {
            soft_list.addAll(getSofts(path_ROOT));
        }
        soft_list.addAll(getSofts(path_ECU));
        soft_list.addAll(getSofts(path_HD));
        soft_list.addAll(getSofts(path_EV));
        soft_list.addAll(getSofts(path_COMPRESSOR));
        // An entry is kept only if its diag directory exists under getPath(4) and contains
        // Data_<suffix>.bin; entries without that data file are skipped.
        for (int i = 0; i < soft_list.size(); i++) {
            File file = new File(AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir());
            if (file.exists()) {
                File file2 = new File(file, "Data_" + AppFilePath.getPath(0) + ".bin");
                if (file2.exists()) {
                    // name is the last element of the diag directory path. It stands in for the
                    // display names when the JSON leaves them empty.
                    String name = file.getName();

                    // Duplicate check against appVehicleName of records already added.
                    // appVehicleName is set to the entry name whenever that name is non-empty, so
                    // a second entry with the same name in a later menu file is skipped.
                    if (!repeat(app_files, soft_list.get(i).getName())) {
                        AppData data = new AppData();
                        data.appPath = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir();
                        data.appName = name;
                        data.appImagePath = AppFilePath.getPath(6) + File.separator + soft_list.get(i).getLogoPath();
                        // appDir uses the entry's own app directory when one is given, otherwise
                        // the diag directory, both rooted at getPath(4).
                        if (TextUtils.isEmpty(soft_list.get(i).getAppDir()))
                            data.appDir = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir();
                        else
                            data.appDir = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getAppDir();

                        // Version source is <getPath(5)>/<directory name>/<suffix>.txt. What
                        // readTxtFile extracts with argument 1 is decided inside FileUtils.
                        File vehicleFile = new File(AppFilePath.getPath(5), data.appName + File.separator + AppFilePath.getPath(0) + ".txt");
                        data.vehicleVersion = FileUtils.readTxtFile(vehicleFile.getAbsolutePath(), 1);
                        String soft_name = soft_list.get(i).getName();
                        if (TextUtils.isEmpty(soft_name)) {
                            data.appVehicleName = name;
                        } else {
                            data.appVehicleName = soft_name;
                        }
                        String vehicleName = soft_list.get(i).getVehicleName();
                        if (TextUtils.isEmpty(vehicleName)) {
                            data.vehicleName = name;
                        } else {
                            data.vehicleName = vehicleName;
                        }
                        app_files.add(data);
                    }
                }
            }
        }
        return app_files;
    }

    /**
     * For each entry in the given menu file it yields at most one SpecFunc record. An entry with a
     * jsonMenu loads that sub-menu and takes its first installed item. An entry without one is
     * checked through its own diag directory. The parent entry supplies the display name and logo
     * in both cases.
     */
    public static List<AppData> getSpacialFile2(String path) {
        List<AppData> app_files = new ArrayList<>();
        List<RootBean.MenuBean.SoftwareBean> soft_list = getSofts(path);

        for (int i = 0; i < soft_list.size(); i++) {
            String soft_name = soft_list.get(i).getName();
            String logoPath = soft_list.get(i).getLogoPath();
            if (!TextUtils.isEmpty(soft_list.get(i).getJsonMenu())) {
                String path_SPEC = AppFilePath.getPath(6) + File.separator + soft_list.get(i).getJsonMenu();
                if (new File(path_SPEC).exists()) {
                    List<RootBean.MenuBean.SoftwareBean> temp_list = getSofts(path_SPEC);
                    for (RootBean.MenuBean.SoftwareBean item : temp_list) {
                        File file = new File(AppFilePath.getPath(4) + File.separator + item.getDiagDir());
                        if (file.exists()) {
                            File file2 = new File(file, "Data_" + AppFilePath.getPath(0) + ".bin");
                            if (file2.exists()) {
                                // The length check guards substring(5). For example, diagDir
                                // abcd/Name gives appName Name, because the first five characters
                                // are dropped.
                                if (item.getDiagDir().length() > 5) {
                                    AppData data = new AppData();
                                    data.appVehicleName = soft_name;
                                    data.appImagePath = AppFilePath.getPath(6) + File.separator + logoPath;
                                    data.appName = item.getDiagDir().substring(5);
                                    data.title = "SpecFunc";
                                    app_files.add(data);
                                    // Stops at the first installed sub-item, so each parent entry
                                    // contributes one record even if several sub-items are
                                    // installed.
                                    break;
                                }
                            }
                        }
                    }
                }
            } else if (!TextUtils.isEmpty(soft_list.get(i).getDiagDir())) {
                File file = new File(AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir());
                if (file.exists()) {
                    File file2 = new File(file, "Data_" + AppFilePath.getPath(0) + ".bin");
                    if (file2.exists()) {
                        if (soft_list.get(i).getDiagDir().length() > 5) {
                            AppData data = new AppData();
                            data.appVehicleName = soft_name;
                            data.appImagePath = AppFilePath.getPath(6) + File.separator + logoPath;
                            data.appName = soft_list.get(i).getDiagDir().substring(5);
                            data.title = "SpecFunc";
                            app_files.add(data);
                        }
                    }
                }
            }
        }
        return app_files;
    }

    /**
     * Lists software that has saved logs rather than installed data. It reads the same menu files
     * as getAllAppFile plus the service file, with the same suffix and _EN fallback. Entries with
     * a non-empty folder under getPath(23) are kept and deduplicated by name.
     */
    public static List<AppData> getAllAppLogFile() {
        String path_IMMO = AppFilePath.getPath(6) + File.separator + "root_IMMO_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_IMMO).exists()) {
            path_IMMO = AppFilePath.getPath(6) + File.separator + "root_IMMO_EN.json";
        }
        String path_ROOT = AppFilePath.getPath(6) + File.separator + "root_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_ROOT).exists()) {
            path_ROOT = AppFilePath.getPath(6) + File.separator + "root_EN.json";
        }
        String path_ECU = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_ECU).exists()) {
            path_ECU = AppFilePath.getPath(6) + File.separator + "root_ECUProgramme_EN.json";
        }
        String path_HD = AppFilePath.getPath(6) + File.separator + "root_HD_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_HD).exists()) {
            path_HD = AppFilePath.getPath(6) + File.separator + "root_HD_EN.json";
        }
        //新能源
        String path_EV = AppFilePath.getPath(6) + File.separator + "root_EV_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_EV).exists()) {
            path_EV = AppFilePath.getPath(6) + File.separator + "root_EV_EN.json";
        }
        //增值服务
        String path_SERVICE = AppFilePath.getPath(6) + File.separator + "root_Serveice_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_SERVICE).exists()) {
            path_SERVICE = AppFilePath.getPath(6) + File.separator + "root_Serveice_EN.json";
        }
        //热泵
        String path_COMPRESSOR = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_" + AppFilePath.getPath(0) + ".json";
        if (!new File(path_COMPRESSOR).exists()) {
            path_COMPRESSOR = AppFilePath.getPath(6) + File.separator + "root_COMPRESSOR_EN.json";
        }
        List<AppData> app_files = new ArrayList<>();
        List<RootBean.MenuBean.SoftwareBean> soft_list = new ArrayList<>();
        soft_list.addAll(getSofts(path_IMMO));
        soft_list.addAll(getSofts(path_ROOT));
        soft_list.addAll(getSofts(path_ECU));
        soft_list.addAll(getSofts(path_HD));
        soft_list.addAll(getSofts(path_EV));
        // Service entries go through getSpacialFileLog, so only the first installed sub-item of
        // each jsonMenu entry is considered here.
        soft_list.addAll(getSpacialFileLog(path_SERVICE));
        soft_list.addAll(getSofts(path_COMPRESSOR));
        for (int i = 0; i < soft_list.size(); i++) {

            // The log folder may be named after either the vehicle name or the entry name, so both
            // are checked.
            File logFile = new File(AppFilePath.getPath(23) + File.separator + soft_list.get(i).getVehicleName());
            File logFile2 = new File(AppFilePath.getPath(23) + File.separator + soft_list.get(i).getName());
            if (logFile.exists() || logFile2.exists()) {
                // listFiles returns null for a missing path or a non-directory. An entry is
                // skipped only when both candidate folders are missing or empty.
                if ((logFile.listFiles() == null || logFile.listFiles().length == 0)
                        && (logFile2.listFiles() == null || logFile2.listFiles().length == 0)) {
                    continue;
                }
                String name = soft_list.get(i).getName();
                if (!repeat(app_files, name)) {
                    AppData data = new AppData();
                    data.appPath = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir();
                    data.appName = name;
                    data.appImagePath = AppFilePath.getPath(6) + File.separator + soft_list.get(i).getLogoPath();
                    // Unlike getAllAppFile, appDir here holds only the last path segment. For
                    // example, a/b/CAR gives CAR; a value with no slash is kept whole, because
                    // lastIndexOf returns -1 and +1 makes the start index 0.
                    if (StringUtils.isEmpty(soft_list.get(i).getAppDir()))
                        data.appDir = soft_list.get(i).getDiagDir().substring(soft_list.get(i).getDiagDir().lastIndexOf("/") + 1);
                    else
                        data.appDir = soft_list.get(i).getAppDir().substring(soft_list.get(i).getAppDir().lastIndexOf("/") + 1);

                    String soft_name = soft_list.get(i).getName();
                    if (StringUtils.isEmpty(soft_name)) {
                        data.appVehicleName = name;
                    } else {
                        data.appVehicleName = soft_name;
                    }
                    String vehicleName = soft_list.get(i).getVehicleName();
                    if (StringUtils.isEmpty(vehicleName)) {
                        data.vehicleName = name;
                    } else {
                        data.vehicleName = vehicleName;
                    }
                    app_files.add(data);
                }
            }

        }
        return app_files;
    }

    /**
     * Returns the raw software entries, not AppData: for each entry with an existing jsonMenu
     * file, the first sub-item whose directory holds Data_<suffix>.bin and whose diagDir is longer
     * than five characters. Entries without a jsonMenu contribute nothing here, unlike
     * getSpacialFile2.
     */
    public static List<RootBean.MenuBean.SoftwareBean> getSpacialFileLog(String path) {
        List<RootBean.MenuBean.SoftwareBean> app_files = new ArrayList<>();
        List<RootBean.MenuBean.SoftwareBean> soft_list = getSofts(path);

        for (int i = 0; i < soft_list.size(); i++) {
            String soft_name = soft_list.get(i).getName();
            String logoPath = soft_list.get(i).getLogoPath();
            if (!TextUtils.isEmpty(soft_list.get(i).getJsonMenu())) {
                String path_SPEC = AppFilePath.getPath(6) + File.separator + soft_list.get(i).getJsonMenu();
                if (new File(path_SPEC).exists()) {
                    List<RootBean.MenuBean.SoftwareBean> temp_list = getSofts(path_SPEC);
                    for (RootBean.MenuBean.SoftwareBean item : temp_list) {
                        File file = new File(AppFilePath.getPath(4) + File.separator + item.getDiagDir());
                        if (file.exists()) {
                            File file2 = new File(file, "Data_" + AppFilePath.getPath(0) + ".bin");
                            if (file2.exists()) {
                                if (item.getDiagDir().length() > 5) {
                                    app_files.add(item);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
        return app_files;
    }

    /**
     * Linear scan comparing name with each record's appVehicleName, so building a list of n
     * entries costs O(n²) comparisons.
     */
    private static boolean repeat(List<AppData> app_files, String name) {
        for (int i = 0; i < app_files.size(); i++) {
            if (name.contentEquals(app_files.get(i).appVehicleName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds the installed-software list for one region of the given menu file. A plain region
     * must equal a menu classic value (case ignored). A region of the form classic&&fragment
     * selects the first menu whose classic contains the first part, then the entries whose name
     * contains the second part. Either way, only the first matching menu is used.
     */
    public static List<AppData> getRegionAppFile(boolean isUpData, String region, String selectPath) {
        List<AppData> app_files = new ArrayList<>();
        String rootJson = getJson(selectPath);
        if (TextUtils.isEmpty(rootJson)) {
            return app_files;
        }
        rootJson = LangUtils.getlangUI(rootJson);
        if (TextUtils.isEmpty(rootJson)) {
            return app_files;
        }
        Gson gson = new Gson();
        RootBean rootBean = gson.fromJson(rootJson, RootBean.class);
        List<RootBean.MenuBean.SoftwareBean> soft_list = new ArrayList<>();
        for (RootBean.MenuBean menuBean : rootBean.getMenu()) {
            if (region.contains("&&")) {
                String[] strings = region.split("&&");
                // split drops trailing empty strings, so a region such as abc&& gives one part and
                // matches no menu. Example: Asia&&xyz picks the first menu whose classic contains
                // asia, then the entries whose name contains xyz.
                if (strings.length == 2 && menuBean.getClassic().toLowerCase().contains(strings[0].toLowerCase())) {
                    List<RootBean.MenuBean.SoftwareBean> temp = add_property(menuBean.getSoftware(), menuBean.getClassic(), strings[1]);
                    if (temp.size() > 0) {
                        soft_list.addAll(temp);
                    }
                    // The loop stops at the first containing menu even when no entry name matched,
                    // so later menus are never tried.
                    break;
                }
            } else {
                if (menuBean.getClassic().equalsIgnoreCase(region)) {
                    soft_list.addAll(menuBean.getSoftware());
                    break;
                }
            }
        }
        for (int i = 0; i < soft_list.size(); i++) {
            File file = new File(AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir());
            if (file.exists()) {
                File file2 = new File(file, "Data_" + AppFilePath.getPath(0) + ".bin");
                if (file2.exists()) {
                    String name = file.getName();
                    AppData data = new AppData();
                    // With the && form, the region recorded is the matched menu's classic value,
                    // copied onto each item by add_property; otherwise it is the region string as
                    // passed.
                    if (region.contains("&&")) {
                        data.appRegion = soft_list.get(i).getRegionApp();
                    } else {
                        data.appRegion = region;
                    }


                    data.appPath = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir();
                    data.appName = name;
                    data.appImagePath = AppFilePath.getPath(6) + File.separator + soft_list.get(i).getLogoPath();
                    if (TextUtils.isEmpty(soft_list.get(i).getAppDir()))
                        data.appDir = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getDiagDir();
                    else
                        data.appDir = AppFilePath.getPath(4) + File.separator + soft_list.get(i).getAppDir();



                    File vehicleFile = new File(AppFilePath.getPath(5), data.appName + File.separator + AppFilePath.getPath(0) + ".txt");
                    data.vehicleVersion = FileUtils.readTxtFile(vehicleFile.getAbsolutePath(), 1);
                    String soft_name = soft_list.get(i).getName();
                    if (StringUtils.isEmpty(soft_name)) {
                        data.appVehicleName = name;
                    } else {
                        data.appVehicleName = soft_name;
                    }
                    String vehicleName = soft_list.get(i).getVehicleName();
                    if (StringUtils.isEmpty(vehicleName)) {
                        data.vehicleName = name;
                    } else {
                        data.vehicleName = vehicleName;
                    }
                    data.boundId = soft_list.get(i).getBrandID();
                    app_files.add(data);
                }
            }
        }
        return app_files;
    }

    /**
     * Filters entries whose name contains strName, ignoring case, and stamps each kept item with
     * regionApp. This changes the parsed beans in place; they belong to the RootBean parsed in
     * getRegionAppFile.
     */
    private static List<RootBean.MenuBean.SoftwareBean> add_property(List<RootBean.MenuBean.SoftwareBean> soft_list, String regionApp, String strName) {
        List<RootBean.MenuBean.SoftwareBean> list = new ArrayList<>();
        for (int i = 0; i < soft_list.size(); i++) {
            RootBean.MenuBean.SoftwareBean item = soft_list.get(i);
            if (item.getName().toLowerCase().contains(strName.toLowerCase())) {
                item.setRegionApp(regionApp);
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Sorts in place, ascending by appVehicleName using String.compareTo, which orders by UTF-16
     * code units and is case-sensitive, so all uppercase letters come before lowercase.
     * Collections.sort is stable, so equal names keep their input order.
     */
    public static void sortData(List<AppData> data) {
        Collections.sort(data, new Comparator<AppData>() {
            @Override
            public int compare(AppData o1, AppData o2) {
                if (o1.appVehicleName.compareTo(o2.appVehicleName) > 0) {
                    return 1;
                }
                if (o1.appVehicleName.compareTo(o2.appVehicleName) == 0) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Same ordering as sortData, but on appVehiclePinyinName. The getters in this class fill that
     * field only for CN and TW, and only then choose this sort.
     */
    public static void sortChinaData(List<AppData> data) {

        Collections.sort(data, new Comparator<AppData>() {
            @Override
            public int compare(AppData o1, AppData o2) {
                if (o1.appVehiclePinyinName.compareTo(o2.appVehiclePinyinName) > 0) {
                    return 1;
                }
                if (o1.appVehiclePinyinName.compareTo(o2.appVehiclePinyinName) == 0) {
                    return 0;
                }
                return -1;
            }
        });
    }

    /**
     * Missing paths are logged and ignored. Files are deleted and directories are walked
     * recursively, but the directories themselves are never deleted, so the folder tree remains
     * with its files removed.
     */
    public static void delFile(String path) {
        File file = new File(path);
        if (!file.exists()) {
            LogUtil.d("删除失败: 文件不存在");
            return;
        }
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                delFile(files[i].getAbsolutePath());
            }
        }
    }

    //删除文件夹与文件 彻底删除
    public static void delFile2(File file) {
        if (!file.exists()) {
            LogUtil.d("删除失败: 文件不存在");
            return;
        }
        // Children are removed first because File.delete fails on a non-empty directory. Failed
        // deletes are not reported to the caller.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File files[] = file.listFiles();

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    delFile2(files[i]);
                }
            }

            file.delete();
        }
    }

    /**
     * Collects files exactly one level below the getPath(10) folder, that is, files inside its
     * subdirectories. Files directly in the root and anything deeper are not listed. Returns an
     * empty list when the root cannot be listed.
     */
    public static List<AppData> getUserSaveReportAllData() {
        List<AppData> list = new ArrayList<>();
        File root_Path = new File(AppFilePath.getPath(10));
        File[] files1 = root_Path.listFiles();
        if (files1 == null) {
            return list;
        }
        for (int i = 0; i < files1.length; i++) {
            File files1File = new File(files1[i].getAbsolutePath());
            if (files1File.isDirectory()) {
                File[] files2 = files1File.listFiles();
                for (int j = 0; j < files2.length; j++) {
                    File files2File = new File(files2[j].getAbsolutePath());
                    if (files2File.isFile()) {
                        AppData data = new AppData();
                        data.appName = files2File.getName();
                        data.appPath = files2File.getAbsolutePath();
                        list.add(data);
                    }
                }
            }
        }
        return list;
    }

    /**
     * Lists the plain files directly inside path, newest first by modification time.
     * Subdirectories are skipped, and an unreadable or missing path gives an empty list.
     */
    public static List<AppData> getUserSaveReportData(String path) {
        List<AppData> list = new ArrayList<>();
        File root_Path = new File(path);
        File[] files1 = root_Path.listFiles();
        if (files1 == null) {
            return list;
        }
        List<File> fileList = new ArrayList<>();
        for (int i = 0; i < files1.length; i++) {
            fileList.add(files1[i]);
        }
        Collections.sort(fileList, new FileComparator());
        for (int i = 0; i < fileList.size(); i++) {
            File files1File = new File(fileList.get(i).getAbsolutePath());
            if (files1File.isFile()) {
                AppData data = new AppData();
                data.appName = files1File.getName();
                data.appPath = files1File.getAbsolutePath();
                list.add(data);
            }
        }
        return list;
    }

    /**
     * Orders by lastModified descending. For example, file1 at 2000 and file2 at 1000 returns -1,
     * so file1 sorts first.
     */
    static class FileComparator implements Comparator<File> {

        @Override
        public int compare(File file1, File file2) {
            if (file1.lastModified() < file2.lastModified()) {
                return 1;
            } else if (file1.lastModified() == file2.lastModified()) {
                return 0;
            } else {
                return -1;
            }
        }
    }

    /**
     * Synchronized on the class, so it never runs at the same time as unZipPicFile or
     * addEncryptFile. Returns true whenever the 7z extraction succeeds, whatever the cleanup does.
     * For a _Language archive it then removes .exe files and DLL-folder .dll files from the
     * matching program folder.
     */
    public static synchronized boolean unZipAppFile(String strfilePath, String strTargetPath) {
        if (AndUn7z.extract7z(strfilePath, strTargetPath)) {
            if (strfilePath.contains("_Language")) {
                if (strfilePath != "" && strfilePath != null) {
                    // Worked example: /sd/DOWNLOADFILE/Foo_Language.7z. indexOf points at the D of
                    // DOWNLOADFILE/, and +12 lands on its slash, so str is /Foo. The prefix is
                    // /sd/, giving /sd/Diagnosis/SCAN/Foo as the folder to clean.
                    String str = strfilePath.substring(strfilePath.indexOf("DOWNLOADFILE/") + 12, strfilePath.lastIndexOf("_Language"));
                    String strExepath = strfilePath.substring(0, strfilePath.indexOf("DOWNLOADFILE/")) + "Diagnosis/SCAN" + str;
                    delExeFile(strExepath);
                    delDllFile(strExepath);
                }
            }
            return true;
        } else {
            LogUtil.d("解压失败！" + strfilePath);
        }

        return false;

    }

    /**
     * Extraction only, with no cleanup afterwards. A failure is logged with the archive path and
     * returns false.
     */
    public static synchronized boolean unZipPicFile(String strfilePath, String strTargetPath) {
        if (AndUn7z.extract7z(strfilePath, strTargetPath)) {
            return true;
        } else {
            LogUtil.d("解压失败！" + strfilePath);
        }

        return false;

    }

    /**
     * 删除EXE文件
     */
    public static void delExeFile(String strPath) {
        LogUtil.dt("AndUn7z", "run:" + strPath);
        // Deletion is delegated to DeleteUtil with the .exe extension; how the false flag affects
        // the walk is decided there.
        DeleteUtil.delete(strPath, false, ".exe");
    }

    /**
     * Does nothing when strPath has no DLL subfolder; otherwise DeleteUtil removes the .dll files
     * inside it.
     */
    private static void delDllFile(String strPath) {
        if (!new File(strPath + "/DLL").exists()) {
            return;
        }
        DeleteUtil.delete(strPath + "/DLL", false, ".dll");
    }

    /**
     * Builds the license for one software package and stores it in bean.license. The string is
     * serial number + MCU id + language code + software code, both ids trimmed, and it is
     * encrypted with DesUtils. Returns false only when something inside the try throws. An
     * exception while reading the MCU id happens before the try and reaches the caller.
     */
    public static synchronized boolean addEncryptFile(SoftResponse.DataBean.SoftwareBean bean) {
        String strFileNamePath = bean.getSoftwareCode() + bean.getLanguageCode();
        LogUtil.d("strFileNamePath", "加密之前：" + strFileNamePath);

        DesUtils des = new DesUtils("");//对文件名加密

        String strEncrypt_FileNamePath = des.encryptFileName(strFileNamePath);
        LogUtil.d("strFileNamePath", "加密之后：" + strEncrypt_FileNamePath);

        String mcuid = PreferencesUtil.getMcuidPreferences(FlApplication.sInstance).trim();

        String encryptString;
        try {
            //设备序列号 + Mcuid + 语言 + 车型 code
            String serNumber = PreferencesUtil.getSerPreferences(FlApplication.sInstance).trim();
            encryptString = serNumber + mcuid + bean.getLanguageCode() + bean.getSoftwareCode();

            String strEncrpyt = new DesUtils("blossom").encrypt(encryptString);
            bean.license = strEncrpyt;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }


        return true;

    }

    /**
     * Replaces any existing file with one holding msg as UTF-8. The rwd mode writes content
     * through to storage on each write. Returns true when the file ends up non-empty, so an empty
     * msg gives false.
     */
    public static boolean createTxtFile(String msg, String path) {
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        try {
            if (file.createNewFile()) {
                try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "rwd")) {
                    // For a newly created file the length is 0, so this seek writes from the
                    // start.
                    randomAccessFile.seek(file.length());
                    randomAccessFile.write(msg.getBytes("UTF-8"));
                }
            }
            return !isFileContentEmpty(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 判断文件内容是否为空
     */
    public static boolean isFileContentEmpty(File txtDirectory) {
        // True only for a file that exists and has zero length; a missing file gives false.
        return (txtDirectory.length() == 0 && txtDirectory.exists());
    }


    /**
     * Collects files to attach to feedback. These are the .dat files in the getPath(23) folder
     * that belong to sDir, plus the freeze-frame file and the log file when their paths are
     * non-null and exist. Each entry carries an open FileInputStream that the caller must close.
     * If opening fails, the entry is still added, with no stream set.
     */
    public static List<FeedBackResFile> resetFBResourceFile(String sDir, String strAppFreezeFrameDirPath, String strFBLogFilePath) {
        List<FeedBackResFile> arrfUserFreezeFileList = new ArrayList<FeedBackResFile>();
        //添加用户数据流
        File appDataStream = new File(AppFilePath.getPath(23));
        File[] files = appDataStream.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            File file = appDataStream.listFiles()[i];
            String strName = file.getName();
            boolean bDatFile = strName.endsWith(".dat");
            // Matching uses the text before the first underscore, ignoring case and hyphens. For
            // example, AB-C_01.dat gives AB-C, then ABC, which matches an sDir of abc.
            String Name = strName.split("_")[0];

            if (!(bDatFile && Name.toUpperCase().replace("-", "").equals(sDir.toUpperCase().replace("-", "")))) {
                continue;
            }

            FeedBackResFile FBResFile = new FeedBackResFile();
            FBResFile.strfbFilePath = file.toString();
            try {
                FBResFile.fbInputStream = new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            FBResFile.strfbFileName = file.getName();
            arrfUserFreezeFileList.add(FBResFile);
        }

        if (null != strAppFreezeFrameDirPath) {
            //添加冻结帧
            File appFreezeFrameFile = new File(strAppFreezeFrameDirPath);
            if (appFreezeFrameFile.exists()) {
                FeedBackResFile AppFreezeFrameResFile = new FeedBackResFile();
                AppFreezeFrameResFile.strfbFilePath = strAppFreezeFrameDirPath;
                try {
                    AppFreezeFrameResFile.fbInputStream = new FileInputStream(appFreezeFrameFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                AppFreezeFrameResFile.strfbFileName = appFreezeFrameFile.getName();
                arrfUserFreezeFileList.add(AppFreezeFrameResFile);
            }
        }

        if (null != strFBLogFilePath) {
            //添加log
            File appFBlogFile = new File(strFBLogFilePath);
            if (appFBlogFile.exists()) {
                FeedBackResFile AppFBlogResFile = new FeedBackResFile();
                AppFBlogResFile.strfbFilePath = strFBLogFilePath;
                try {
                    AppFBlogResFile.fbInputStream = new FileInputStream(appFBlogFile);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
                AppFBlogResFile.strfbFileName = appFBlogFile.getName();
                arrfUserFreezeFileList.add(AppFBlogResFile);
            }
        }

        return arrfUserFreezeFileList;
    }

    /**
     * Returns a map from 1-based line number to line text, read as UTF-8. Creates the file when it
     * is missing. An empty or new file gives an empty map, and read errors are logged, returning
     * whatever was read so far.
     */
    public static HashMap readFile(String pathName, String fileName) {
        HashMap<Integer, String> fileData = new HashMap<>();
        try {
            File file = new File(pathName, fileName);
            if (!file.exists() && !file.isFile()) {
                boolean r = file.createNewFile();

            }
            // 以字节流方式读取数据

            if (file.length() != 0) {
                try (FileInputStream fis = new FileInputStream(file);
                     // 设置字节流读取中文不乱码
                     InputStreamReader ir = new InputStreamReader(fis, "UTF-8");
                     BufferedReader in = new BufferedReader(ir)) {
                    String readLineContent; // 每行读取的内容
                    int count = 1;
                    while ((readLineContent = in.readLine()) != null) {
                        fileData.put(count, readLineContent);
                        count++;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return fileData;
    }

    public static void writeFile(String pathName, String fileName, String content, int line) {
        try {
            File file = new File(pathName, fileName);
            if (!file.isFile() || !file.exists()) {
                boolean r = file.createNewFile();
            }
            // 跳过前 line 行后写入
            try (RandomAccessFile raf = new RandomAccessFile(pathName + "/" + fileName, "rw")) {
                String str;
                int lineNumber = 0;
                while (lineNumber != line && (str = raf.readLine()) != null) {
                    lineNumber++;
                }
                raf.write(content.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Lists the modules present for one device. It reads the folder
     * getPath(5)/<folder>/<uniqueSerial>/<suffix> and keeps files whose names isU3MSS accepts.
     * Each record is labelled by getU3MSSName, and its display name comes from
     * ConvertVehicleNameUtil when that is non-empty. The result is sorted by pinyin for CN and TW
     * and by display name otherwise.
     */
    public static List<AppData> getU3MSSAppFile(Context context, String folder, String uniqueSerial) {
        List<AppData> app_files = new ArrayList<>();
        File serialFile = new File(AppFilePath.getPath(5) + File.separator + folder, uniqueSerial);
        File scanFile = new File(serialFile, AppFilePath.getPath(0));
        File[] files1 = scanFile.listFiles();
        if (files1 == null) {
            return app_files;
        }
        for (int i = 0; i < files1.length; i++) {
            File files1File = new File(files1[i].getAbsolutePath());
            if (!files1File.exists()) {
                continue;
            }
            String name = files1File.getName();
            if (!isU3MSS(name)) {
                continue;
            }
            AppData data = new AppData();
            String strName = getU3MSSName(name);
            data.appRegion = folder;
            data.appName = strName;
            String appVehicleName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, strName).appVehicleName;
            if (TextUtils.isEmpty(appVehicleName)) {
                data.appVehicleName = strName;
            } else {
                data.appVehicleName = appVehicleName;
            }
            // Pinyin is filled under the same CN or TW test that picks sortChinaData below, so
            // that sort always has the field it compares.
            if (AppFilePath.getPath(0).equals("CN") ||
                    AppFilePath.getPath(0).equals("TW")) {
                data.appVehiclePinyinName = TextPinyinUtil.getInstance().getPinyin(data.appVehicleName);
            }
            app_files.add(data);
        }
        if (AppFilePath.getPath(0).equals("CN") ||
                AppFilePath.getPath(0).equals("TW")) {
            sortChinaData(app_files);
        } else {
            sortData(app_files);
        }
        return app_files;
    }

    /**
     * Accepts exactly the thirteen file names that getU3MSSName maps to labels; the two switches
     * must be changed together. The match is exact and case-sensitive.
     */
    public static boolean isU3MSS(String strName) {
        switch (strName) {
            case "celo.0000":
            case "idc.0000":
            case "dhohniij.0000":
            case "ovo.0000":
            case "jeq.0000":
            case "xllpbifo.0000":
            case "pxnvioic.0000":
            case "ico.0000":
            case "ieh.0000":
            case "xkuiscpv.0000":
            case "hdccivf.0000":
            case "rxk.0000":
            case "odo.0000": {
                return true;
            }
        }
        return false;
    }

    /**
     * True for seven fixed model strings, matched exactly and case-sensitively. A null model
     * throws, because switch on a String dereferences it.
     */
    public static boolean isNeedForce(String model) {
        switch (model) {
            case "CVD16DIAPRO":
            case "CVD69DIAPRO":
            case "E2DIAPRO":
            case "E4DIAPRO":
            case "T2DIAPRO":
            case "X500DIAPRO":
            case "U3DIAPRO": {
                return true;
            }

        }
        return false;
    }

    /**
     * Maps each of the thirteen names accepted by isU3MSS to its label and returns an empty string
     * for any other name.
     */
    public static String getU3MSSName(String strName) {
        String x6MSS = "";
        switch (strName) {
            case "celo.0000":
                x6MSS = "TPMS";
                break;
            case "idc.0000":
                x6MSS = "EAT";
                break;
            case "dhohniij.0000":
                x6MSS = "ABSBLEED";
                break;
            case "ovo.0000":
                x6MSS = "SRS";
                break;
            case "jeq.0000":
                x6MSS = "DPF";
                break;
            case "xllpbifo.0000":
                x6MSS = "IMMOKEYS";
                break;
            case "pxnvioic.0000":
                x6MSS = "OILRESET";
                break;
            case "ico.0000":
                x6MSS = "THROTTLE";
                break;
            case "ieh.0000":
                x6MSS = "EPB";
                break;
            case "xkuiscpv.0000":
                x6MSS = "INJECTOR";
                break;
            case "hdccivf.0000":
                x6MSS = "BATTERY";
                break;
            case "rxk.0000":
                x6MSS = "VIN";
                break;
            case "odo.0000":
                x6MSS = "SAS";
                break;
        }
        return x6MSS;
    }

    /**
     * Walks every region folder under getPath(5), every model folder inside it, and that model's
     * <suffix> subfolder, looking for a plain file named folderName. Each model that has it gives
     * one record, whose title is the label, a space and the version read from
     * <region>/<model>/<suffix>.txt. Returns null, not an empty list, when getPath(5) is not a
     * directory.
     */
    public static List<AppData> getX6MSSAppFile(Context context, String folderName) {
        List<AppData> app_files = new ArrayList<>();
        File scanRegion = new File(AppFilePath.getPath(5));
        if (!scanRegion.isDirectory()) {
            return null;
        }
        File[] folderNames = scanRegion.listFiles();
        for (int i = 0; i < folderNames.length; i++) {
            File folderNameFile = new File(folderNames[i].getAbsolutePath());
            File[] modelFolders = folderNameFile.listFiles();
            for (int j = 0; j < modelFolders.length; j++) {
                File modelFile = new File(modelFolders[j].getAbsolutePath(), AppFilePath.getPath(0));
                // isDirectory is false for missing paths as well, so models without a <suffix>
                // subfolder are skipped here.
                if (!modelFile.isDirectory()) {
                    continue;
                }
                if (!modelFile.exists()) {
                    continue;
                }
                File[] fileNames = modelFile.listFiles();
                for (int k = 0; k < fileNames.length; k++) {
                    File fileName = fileNames[k];
                    if (!fileName.isFile() || !folderName.equals(fileName.getName())) {
                        continue;
                    }
                    AppData data = new AppData();
                    data.appRegion = folderNames[i].getName();
                    data.appName = modelFolders[j].getName();
                    data.appX6Name = getU3MSSName(folderName);
                    String appVehicleName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, data.appName).appVehicleName;
                    if (TextUtils.isEmpty(appVehicleName)) {
                        data.appVehicleName = data.appName;
                    } else {
                        data.appVehicleName = appVehicleName;
                    }
                    data.vehicleVersion = FileUtils.readTxtFile(new File(AppFilePath.getPath(5),
                            data.appRegion + File.separator + data.appName + File.separator + AppFilePath.getPath(0) + ".txt").getAbsolutePath(), 1);
                    data.appVehicleTitleUIName = data.appX6Name + " " + data.vehicleVersion;
                    app_files.add(data);
                }
            }
        }
        return app_files;
    }

    /**
     * Returns eight fixed module records in a fixed order, without touching the disk except for
     * the display-name lookup. Here appX6Name holds the raw file name and appName holds the label,
     * whereas getX6MSSAppFile stores the label in appX6Name and the model folder in appName.
     */
    public static List<AppData> getX6MSSAppFileFixed(Context context) {
        ArrayList<AppData> app_files = new ArrayList<>();

        AppData abs = new AppData();
        abs.appX6Name = "dhohniij.0000";
        abs.appName = "ABSBLEED";
        String absBLEEDName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, abs.appName).appVehicleName;
        if (TextUtils.isEmpty(absBLEEDName)) {
            abs.appVehicleName = abs.appName;
        } else {
            abs.appVehicleName = absBLEEDName;
        }
        app_files.add(abs);

        AppData battery = new AppData();
        battery.appX6Name = "hdccivf.0000";
        battery.appName = "BATTERY";
        String batteryName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, battery.appName).appVehicleName;
        if (TextUtils.isEmpty(batteryName)) {
            battery.appVehicleName = battery.appName;
        } else {
            battery.appVehicleName = batteryName;
        }
        app_files.add(battery);

        AppData dpf = new AppData();
        dpf.appX6Name = "jeq.0000";
        dpf.appName = "DPF";
        String dpfName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, dpf.appName).appVehicleName;
        if (TextUtils.isEmpty(dpfName)) {
            dpf.appVehicleName = dpf.appName;
        } else {
            dpf.appVehicleName = dpfName;
        }
        app_files.add(dpf);

        AppData epb = new AppData();
        epb.appX6Name = "ieh.0000";
        epb.appName = "EPB";
        String epbName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, epb.appName).appVehicleName;
        if (TextUtils.isEmpty(epbName)) {
            epb.appVehicleName = epb.appName;
        } else {
            epb.appVehicleName = epbName;
        }
        app_files.add(epb);

        AppData injector = new AppData();
        injector.appX6Name = "xkuiscpv.0000";
        injector.appName = "INJECTOR";
        String injectorName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, injector.appName).appVehicleName;
        if (TextUtils.isEmpty(injectorName)) {
            injector.appVehicleName = injector.appName;
        } else {
            injector.appVehicleName = injectorName;
        }
        app_files.add(injector);

        AppData immo = new AppData();
        immo.appX6Name = "xllpbifo.0000";
        immo.appName = "IMMOKEYS";
        String immoName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, immo.appName).appVehicleName;
        if (TextUtils.isEmpty(immoName)) {
            immo.appVehicleName = immo.appName;
        } else {
            immo.appVehicleName = immoName;
        }
        app_files.add(immo);

        AppData oilReset = new AppData();
        oilReset.appX6Name = "pxnvioic.0000";
        oilReset.appName = "OILRESET";
        String oilReserName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, oilReset.appName).appVehicleName;
        if (TextUtils.isEmpty(oilReserName)) {
            oilReset.appVehicleName = oilReset.appName;
        } else {
            oilReset.appVehicleName = oilReserName;
        }
        app_files.add(oilReset);

        AppData tpms = new AppData();
        tpms.appX6Name = "celo.0000";
        tpms.appName = "TPMS";
        String tpmsName = ConvertVehicleNameUtil.getConfigUserVehicleName(context, tpms.appName).appVehicleName;
        if (TextUtils.isEmpty(tpmsName)) {
            tpms.appVehicleName = tpms.appName;
        } else {
            tpms.appVehicleName = tpmsName;
        }
        app_files.add(tpms);
        return app_files;
    }


    /**
     * Makes one record per entry, file or folder alike, directly in the getPath(3) folder, tagged
     * with region Coverage. The list is not sorted here. Returns null, not an empty list, when the
     * folder is not a directory.
     */
    public static List<AppData> getCoverageList() {
        List<AppData> app_files = new ArrayList<>();
        File scanRegion = new File(AppFilePath.getPath(3));
        if (!scanRegion.isDirectory()) {
            return null;
        }
        File[] files = scanRegion.listFiles();
        for (int j = 0; j < files.length; j++) {
            AppData data = new AppData();
            String appName = files[j].getName();
            data.appName = appName;
            data.appRegion = "Coverage";
            String appVehicleName = ConvertVehicleNameUtil.getConfigUserVehicleName(FlApplication.sInstance, appName).appVehicleName;
            if (TextUtils.isEmpty(appVehicleName)) {
                data.appVehicleName = files[j].getName();
            } else {
                data.appVehicleName = appVehicleName;
            }
            if (AppFilePath.getPath(0).equals("CN") ||
                    AppFilePath.getPath(0).equals("TW")) {
                data.appVehiclePinyinName = TextPinyinUtil.getInstance().getPinyin(data.appVehicleName);
            }
            app_files.add(data);
        }
        return app_files;
    }



    /**
     * Entry point before opening the store. Without a saved serial it offers to open LoginActivity
     * and stops. Otherwise it posts the serial to the base-data config URL and compares the
     * returned package versions with local records. Stale or missing data leads to showNeedUpate;
     * current data, an empty list or a network failure lead to StoreActivity. A response code
     * other than 200 only shows a prompt and opens nothing.
     */
    public static void checkBaseData(final Context context) {
        String mSerialKey = PreferencesUtil.getSerPreferences(context);
        if (TextUtils.isEmpty(mSerialKey)) {
            CustomDialog dialog = new CustomDialog(context);
            dialog.show();
            dialog.setHintText(R.string.token_is_incorrect2);
            dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                    dialog.dismiss();
                }
            });
            return;
        }
        // When LINK_TYPE is 1 and the connect-type check is true, the context is cast to
        // BaseActivity to drop Wi-Fi. The bluetooth flag is cleared, and the calling thread sleeps
        // 300 ms before the request. A context that is not a BaseActivity throws, and the catch
        // just logs it.
        if (Config.LINK_TYPE == 1 && NetworkUtils.getConnectType()) {
            try {
                BaseActivity baseActivity = ((BaseActivity) context);
                if (baseActivity != null) {
                    baseActivity.disConnectWifi();
                    RunEnvironmentSetting.bluetoothConnection = false;
                    Thread.sleep(300);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        Map<String, String> params = new HashMap<>();
        params.put("serialNumber", mSerialKey);
        // A VERSION_TYPE of 0 is sent as softState 1; any other value is sent unchanged.
        if (Config.VERSION_TYPE == 0) {
            params.put("softState", String.valueOf(1));
        } else {
            params.put("softState", String.valueOf(Config.VERSION_TYPE));
        }
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_BASE_DATA_CONFIG)
                .create();
        httpClient.requestPost(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtil.dt("dong", "获取基础数据库配置JSON: " + result);
                Gson gson = new Gson();
                BaseDataResponse response = gson.fromJson(result, BaseDataResponse.class);
                if (response.getCode() != 200) {
                    StringUtils.getPromptForMultiLanguage(context, response.getCode(), response.getMessage());
                    return;
                }

                // If the getPath(6) folder is missing, the local records for this serial are
                // deleted, the folder is created, and a forced update dialog is shown without
                // comparing versions.
                File file = new File(AppFilePath.getPath(6));
                if (!file.exists()) {
                    PersonDao dao = new PersonDao(context);
                    dao.deleteAll(mSerialKey);

                    try {
                        file.mkdir();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    AppFileUtil.showNeedUpate(context, true);
                    return;
                }
                PersonDao dao = new PersonDao(context);
                boolean needUpdate = false;
                List<BaseDataResponse.BaseDataPackBean> list = response.getData();
                if (list != null && !list.isEmpty()) {
                    for (BaseDataResponse.BaseDataPackBean bean : list) {
                        // Local records are keyed by serial number + software code. A pack with no
                        // local record, or with a null version number, counts as needing an
                        // update.
                        Person person = dao.findByName(PreferencesUtil.getSerPreferences(context) + bean.getSoftwareCode());
                        if (person != null && person.getNumber() != null) {
                            LogUtil.dt("dong", "本地基础数据库： " + person.getName() + " 版本： " + person.getNumber() + "   后台基础数据库：" + bean.getSoftwareCode() + " 版本： " + bean.getVersion());
                            // Versions are compared as doubles, so 1.10 is read as 1.1 and is not
                            // newer than 1.9. A non-numeric version throws NumberFormatException
                            // inside the callback.
                            if (Double.valueOf(bean.getVersion()) > Double.valueOf(person.getNumber())) {
                                needUpdate = true;
                                // The first stale pack is enough to prompt, so the rest are not
                                // checked.
                                break;

                            }
                        } else {
                            needUpdate = true;
                            break;
                        }
                    }
                    if (needUpdate) {
                        LogUtil.dt("dong", "需要升级");
                        AppFileUtil.showNeedUpate(context, false);
                    } else {
                        LogUtil.dt("dong", "不需要升级");
                        context.startActivity(new Intent(context, StoreActivity.class));
                    }
                } else {
                    context.startActivity(new Intent(context, StoreActivity.class));
                }

            }

            @Override
            public void onFailure(String content) {
                // The toast is skipped for LINK_TYPE 1, but StoreActivity opens after any failure.
                if (Config.LINK_TYPE != 1) {
                    ToastUtil.showToast(context, R.string.network_connection_hint);
                }
                context.startActivity(new Intent(context, StoreActivity.class));
            }
        });
    }

    /**
     * Shows the base-data update dialog. A non-forced prompt is skipped for 24 hours after the
     * user picks the tomorrow button. Forced mode ignores that timer and offers only the update
     * button, which opens InitializationActivity.
     */
    public static void showNeedUpate(final Context context, boolean isForced) {
        long time = PreferencesUtil.getBaseDataUpdataTishi(context);
        // 24*60*60*1000 is 86,400,000 ms. For example, a stamp set 10 hours ago gives 36,000,000,
        // which is below that, so the dialog is skipped. A stamp of 0 never suppresses it.
        if (!isForced && time > 0 && System.currentTimeMillis() - time < 24 * 60 * 60 * 1000) {
            context.startActivity(new Intent(context, StoreActivity.class));
            return;
        }
        final BaseDataUpdateDialog dialog = new BaseDataUpdateDialog(context);
        dialog.show();
        if (isForced) {
            dialog.setHintText(context.getString(R.string.check_base_data_go_to_update2));
        } else {
            dialog.setHintText(context.getString(R.string.check_base_data_go_to_update));
        }

        dialog.setRightButton(R.string.update_now, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, InitializationActivity.class);
                context.startActivity(intent);
                dialog.dismiss();
            }
        });
        if (!isForced) {
            dialog.setCenterButton(R.string.update_later, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The later button resets the stamp to 0, so the next non-forced check prompts
                    // again.
                    PreferencesUtil.setBaseDataUpdataTishi(context, 0);
                    context.startActivity(new Intent(context, StoreActivity.class));
                    dialog.dismiss();
                }
            });
            dialog.setLeftButton(R.string.update_tomorrow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The tomorrow button stores the current time, which starts the 24-hour quiet
                    // period checked at the top of this method.
                    PreferencesUtil.setBaseDataUpdataTishi(context, System.currentTimeMillis());
                    context.startActivity(new Intent(context, StoreActivity.class));
                    dialog.dismiss();
                }
            });
        }
    }
}
