/*
 * Reads and writes the app's persisted settings, login details, device identifiers and timestamps
 * as key–value pairs in one private SharedPreferences file, mostly through static getter and
 * setter pairs. Every accessor goes through getPrefer, so all keys share the same file and must
 * stay distinct, and each getter returns a fixed fallback when its key was never written. Setters
 * write with commit, which finishes the write before returning. The downloaded-vehicle entry is
 * keyed by the stored login serial, so setSerPreferences has to run before that entry can be saved
 * or read. The waveform colours are kept as one JSON string through Gson.
 */
package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds no instance state: every member is static and fetches the preferences again on each call.
 */
public class PreferencesUtil {

    /**
     * These strings are the names stored in the file. Changing one leaves values saved under the
     * old name unreachable, and two constants with the same string would overwrite each other's
     * values.
     */
    private static final String App_Data_Storage_Path = "data_storage_path";
    private static final String User_Exit_App = "user_exit_app";
    private static final String Setting_name = "setting_name";
    private static final String Setting_address = "setting_address";

    private static final String Serial_Config_Save = "Serial_Config_Save";
    private static final String DataStream_Waveform_Key = "waveform_color";

    private static final String Lanage_Key = "language";
    private static final String Setting_Unit_Key = "setting_unit";
    private static final String Setting_APPSkipUpdate = "setting_app_skipupdate";

    private static final String Setting_Login_Ser = "setting_login_ser";
    private static final String Setting_Login_Pass = "setting_login_pas";
    private static final String Setting_Login_Account = "setting_login_account";
    private static final String Appstore_Mcuid_Key = "appstore_mcuid";
    private static final String PRODUCT_NAME = "product_name";

    private static final String ANDORID11_TIP = "andorid11_tip";
    private static final String Setting_Lanage_Key = "setting_language";
    private static final String Setting_Lanage_DefValue = "";
    private static final String SUPPORT_LANGUAGE_LIST = "support_language_list";

    private static final String Train_Crew = "Train_Crew";
    private static final String ExitConfig = "ExitConfig";
    private static final String SHARED_PATH = "app_share";
    private static final String USER_EMAIL = "user_email";

    /**
     * This is a prefix, not a full key: the current login serial is appended so each serial keeps
     * its own entry. For example, serial ABC12 gives the key download_cehicle_ABC12.
     */
    private static final String DOWNLOAD_VEHICLE = "download_cehicle_";

    private static final String SET_CANKAO_MIN_VOLTAGE = "set_cankao_min_voltage";
    private static final String SET_CANKAO_MAX_VOLTAGE = "set_cankao_max_voltage";

    private static final String BASE_DATA_UPDATE_TISHI_TOMORROW = "base_data_update_tishi_tomorrow";
    private static final String LOG_UPLOAD_TIME2 = "log_upload_time2";

    private static final String BasecVersion = "BasecVersion";

    private static final String ACCOUNT_TYPE = "account_type";
    private static final String PRODUCE_TEST_LINK_FILE = "produce_test_link_file";
    private static final String PRODUCE_TEST_COMM_TYPE = "produce_test_comm_type";

    private static final String VCI_LINK_TYPE = "vci_link_type";
    private static final String VCI_SERIAL_NUMBER = "vci_serial_number";

    /**
     * Does nothing when no serial is stored, since there is no key to write under. The value
     * belongs to whichever serial is current at call time, so changing the serial afterwards hides
     * it from getDownloadVehicle.
     */
    public static void setDownloadVehicle (Context mContext, String vehicle) {
        String serSetting = getSerPreferences(mContext);
        if(StringUtils.isEmpty(serSetting))
            return;
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(DOWNLOAD_VEHICLE + serSetting, vehicle);
        editor.commit();
    }

    /**
     * Returns an empty string both when no serial is stored and when the current serial has no
     * saved vehicle, so callers cannot tell the two cases apart.
     */
    public static String getDownloadVehicle (Context mContext) {
        String serSetting = getSerPreferences(mContext);
        if(StringUtils.isEmpty(serSetting))
            return "";
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(DOWNLOAD_VEHICLE + serSetting, "");
    }

    public static boolean setAccountType(Context mContext, int type) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putInt(ACCOUNT_TYPE, type);
        // commit writes synchronously and returns false if the write fails. The boolean setters
        // pass that result on, while the void setters drop it.
        return editor.commit();
    }

    public static int getAccountType(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getInt(ACCOUNT_TYPE, 0);
    }

    public static String getProduceTestCommType(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Falls back to BlueTooth until setProduceTestCommType stores another value.
        return shareds.getString(PRODUCE_TEST_COMM_TYPE, "BlueTooth");
    }

    public static void setProduceTestCommType(Context mContext, String type) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(PRODUCE_TEST_COMM_TYPE, type);
        editor.commit();
    }

    public static String getProduceTestLinkFileName(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Falls back to NDLink_TEST.bin until setProduceTestLinkFileName stores another name.
        return shareds.getString(PRODUCE_TEST_LINK_FILE, "NDLink_TEST.bin");
    }

    public static void setProduceTestLinkFileName(Context mContext, String fileName) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(PRODUCE_TEST_LINK_FILE, fileName);
        editor.commit();
    }

    public static String getFirmwareVersion(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // The key is written inline here and in setFirmwareVersion, so the two spellings must stay
        // identical. The fallback is the string 0, not an empty string.
        return shareds.getString("firmware_version", "0");
    }

    public static void setFirmwareVersion(Context mContext, String version) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString("firmware_version", version);
        editor.commit();
    }

    public static long getBaseDataUpdataTishi(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Returns 0 when nothing has been stored, so callers see an unset time as 0.
        return shareds.getLong(BASE_DATA_UPDATE_TISHI_TOMORROW, 0);
    }

    public static boolean setBaseDataUpdataTishi(Context mContext, long time) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putLong(BASE_DATA_UPDATE_TISHI_TOMORROW, time);
        return editor.commit();
    }

    public static boolean setLogUploadTime(Context mContext, long time) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putLong(LOG_UPLOAD_TIME2, time);
        return editor.commit();
    }

    public static long getLogUploadTime(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Like the other timestamps, this yields 0 until setLogUploadTime has stored a value.
        return shareds.getLong(LOG_UPLOAD_TIME2, 0);
    }

    public static boolean setMaxCankaoVoltage(Context mContext, float voltage) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putFloat(SET_CANKAO_MAX_VOLTAGE, voltage);
        return editor.commit();
    }

    public static float getMaxCankaoVoltage(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // The two bounds have different fallbacks: max defaults to 0 and min to -1000. With
        // nothing stored, the range read back is -1000 to 0.
        return shareds.getFloat(SET_CANKAO_MAX_VOLTAGE, 0);
    }

    public static boolean setMinCankaoVoltage(Context mContext, float voltage) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putFloat(SET_CANKAO_MIN_VOLTAGE, voltage);
        return editor.commit();
    }

    public static float getMinCankaoVoltage(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getFloat(SET_CANKAO_MIN_VOLTAGE, -1000);
    }

    public static boolean setExternalStoragePathPreferences(Context mContext, String path) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(App_Data_Storage_Path, path);
        return editor.commit();
    }

    public static String getExternalStoragePathPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Empty string until setExternalStoragePathPreferences has stored a path.
        return shareds.getString(App_Data_Storage_Path, "");
    }

    public static boolean setExitConfigPreferences(Context mContext, boolean isExit) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putBoolean(ExitConfig, isExit);
        return editor.commit();
    }

    public static boolean getExitConfigPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // false until setExitConfigPreferences stores true.
        return shareds.getBoolean(ExitConfig, false);
    }

    public static boolean setTrain_CrewSavePreferences(Context mContext, String Train) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Train_Crew, Train);
        return editor.commit();
    }

    public static String getTrain_CrewSavePreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Train_Crew, "");
    }

    /**
     * Opens the single file named app_share in MODE_PRIVATE, so only this app can read it. Android
     * caches the instance per name, so calling this on every access reuses the same object and its
     * in-memory values.
     */
    public static SharedPreferences getPrefer(Context mContext){
        return mContext.getSharedPreferences(SHARED_PATH, Context.MODE_PRIVATE);
    }

    public static boolean setRecoveryServicePreferences(Context mContext,
                                                        boolean IsScan) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        // Stored under the user_exit_app key, which getRecoveryServicePreferences reads back with
        // a fallback of false.
        editor.putBoolean(User_Exit_App, IsScan);
        return editor.commit();
    }

    public static boolean getRecoveryServicePreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getBoolean(User_Exit_App, false);
    }

    public static boolean setUnitPreferences(Context mContext, int  Unit) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putInt(Setting_Unit_Key, Unit);
        return editor.commit();
    }

    public static int getUnitPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Falls back to unit 0 when none has been chosen.
        return shareds.getInt(Setting_Unit_Key,0);
    }

    public static boolean setSerial_Config_SavePreferences(Context mContext, String Config) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Serial_Config_Save, Config);
        return editor.commit();
    }

    public static String getSerial_Config_SavePreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Serial_Config_Save, "");
    }

    public static boolean setLanguagePreferences(Context mContext, String  lanage) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_Lanage_Key, lanage);
        return editor.commit();
    }

    public static String getLanguagePreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        CommCache.getProduct(mContext);
        // Falls back to Setting_Lanage_DefValue when no language has been chosen. The key is
        // setting_language, the same one setLanguagePreferences writes.
        return shareds.getString(Setting_Lanage_Key,Setting_Lanage_DefValue);
    }

    public static String getSupportLanguageList(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(SUPPORT_LANGUAGE_LIST, "");
    }

    public static boolean setSupportLanguageList(Context mContext, String languageList) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        // The whole list is stored as one string in whatever format the caller supplies. This
        // method does not split or check it.
        editor.putString(SUPPORT_LANGUAGE_LIST, languageList);
        return editor.commit();
    }


    public static boolean setSerPreferences(Context mContext, String ser) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_Login_Ser, ser);
        return editor.commit();
    }

    public static String getSerPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Yields an empty string when unset. The download-vehicle accessors treat that as having
        // no serial and skip their work.
        return shareds.getString(Setting_Login_Ser, "");
    }

    /**
     * isYinShi is a boxed Boolean, so passing null throws a NullPointerException when it is
     * unboxed for putBoolean.
     */
    public static boolean setYinShiPreference(Context mContext, Boolean isYinShi){
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putBoolean("yinshi", isYinShi);
        return editor.commit();
    }

    public static boolean getYinShiPreference(Context mContext){
        SharedPreferences shareds = getPrefer(mContext);
        // Reads the same inline yinshi key the setter writes, defaulting to false.
        return shareds.getBoolean("yinshi", false);
    }

    public static boolean setAccountPreferences(Context mContext, String account) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_Login_Account, account);
        return editor.commit();
    }

    public static String getAccountPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Setting_Login_Account, "");
    }

    public static boolean setPassPreferences(Context mContext, String pas) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_Login_Pass, pas);
        return editor.commit();
    }

    public static String getPassPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Setting_Login_Pass, "");
    }

    public static boolean getAndroid11_Tip(Context mContext){
        SharedPreferences shareds = getPrefer(mContext);
        // Defaults to true, so the tip counts as enabled until setAndroid11_Tip stores false.
        return shareds.getBoolean(ANDORID11_TIP, true);
    }

    public static boolean setAndroid11_Tip(Context mContext, boolean enable){
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putBoolean(ANDORID11_TIP, enable);
        return editor.commit();
    }

    public static String getMcuidPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Empty string until setMcuidPreferences has stored an id.
        return shareds.getString(Appstore_Mcuid_Key, "");
    }

    public static boolean setMcuidPreferences(Context mContext, String mcuid) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Appstore_Mcuid_Key, mcuid);
        return editor.commit();
    }

    public static String getProductName(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(PRODUCT_NAME, "");
    }

    public static boolean setProductName(Context mContext, String productName) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(PRODUCT_NAME, productName);
        return editor.commit();
    }

    public static boolean setAddressPreferences(Context mContext, String address) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_address, address);
        return editor.commit();
    }

    public static String getAddressPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Setting_address, "");
    }

    public static boolean setNamePreferences(Context mContext, String name) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_name, name);
        return editor.commit();
    }

    public static String getNamePreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(Setting_name, "");
    }

    public static boolean setBasecVersion(Context mContext, String baseVersion) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(BasecVersion, baseVersion);
        return editor.commit();
    }

    public static String getBasecVersion(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(BasecVersion, "");
    }

    /**
     * Reads the same USER_EMAIL key that saveUserEmailPreferences writes.
     */
    public static String getUserEmailPreferences(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString(USER_EMAIL, "");
    }

    public static boolean setSkipUpdateVersion(Context mContext, String version) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(Setting_APPSkipUpdate, version);
        return editor.commit();
    }

    public static String getSkipUpdateVersion(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Empty string when no version has been stored.
        return shareds.getString(Setting_APPSkipUpdate, "");
    }

    public static boolean saveUserEmailPreferences(Context mContext, String email) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(USER_EMAIL, email);
        return editor.commit();
    }

    /**
     * Builds the colour map for three waveform slots keyed 0 to 2. With nothing stored, each slot
     * gets its default from colors. Otherwise the stored JSON is parsed and, if it has fewer than
     * three entries, the remaining slots are filled with defaults; for example, a stored {0:X}
     * comes back as {0:X, 1:c_view23, 2:c_view24}.
     */
    public static Map<Integer, Integer> getWaveformColorPreferences(Context mContext) {
        // Defaults are R.color resource ids, not resolved colour values, indexed by slot number.
        int[] colors = {R.color.c_view22, R.color.c_view23, R.color.c_view24};
        SharedPreferences shareds = getPrefer(mContext);
        String json = shareds.getString(DataStream_Waveform_Key, "");
        Map<Integer, Integer> colorsMap = null;
        if (TextUtils.isEmpty(json)) {
            colorsMap = new HashMap<>();
            for (int i = 0; i < 3; i++) {
                colorsMap.put(i, colors[i]);
            }
        } else {
            // Logs the raw stored JSON before parsing it.
            LogUtil.dt("设定的颜色码", json);
            // Built the same way as in setWaveformColorPreferences, so JSON written there parses
            // back here. The TypeToken makes Gson produce Integer keys and values instead of its
            // untyped String keys and Double numbers.
            Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
            colorsMap = gson.fromJson(json, new TypeToken<Map<Integer, Integer>>() {
            }.getType());
            // Only a map smaller than three is topped up, starting at its size as the next key. A
            // larger map is returned as parsed because the loop does not run.
            if (colorsMap.size() != 3) {
                for (int i = colorsMap.size(); i < 3; i++) {
                    colorsMap.put(i, colors[i]);
                }
            }
        }
        return colorsMap;
    }

    public static boolean setWaveformColorPreferences(Context mContext, Map<Integer, Integer> colorMap) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        Gson gson = new GsonBuilder().enableComplexMapKeySerialization().create();
        // Serialises the whole map to one string, replacing any earlier colours. A map with fewer
        // than three slots is completed with defaults on the next read.
        String json = gson.toJson(colorMap);
        editor.putString(DataStream_Waveform_Key, json);
        return editor.commit();
    }

    public static int getAppUpdateChek(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // The app_update key is inline here and in setAppUpdateChek. It defaults to 0.
        return shareds.getInt("app_update", 0);
    }

    public static boolean setAppUpdateChek(Context mContext, int update) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putInt("app_update", update);
        return editor.commit();
    }

    public static int getVCILinkType(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // Falls back to 0x04 when no link type has been stored.
        return shareds.getInt(VCI_LINK_TYPE, 0x04);
    }

    /**
     * linkType is a boxed Integer, so passing null throws a NullPointerException when it is
     * unboxed for putInt.
     */
    public static boolean setVCILinkType(Context mContext, Integer linkType) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putInt(VCI_LINK_TYPE, linkType);
        return editor.commit();
    }

    public static boolean setVCISerialNumber(Context mContext, String serialNumber) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString(VCI_SERIAL_NUMBER, serialNumber);
        return editor.commit();
    }

    public static String getVCISerialNumber(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        // The fallback is the unknown string from the context's resources, so it follows the
        // current locale rather than being a fixed value.
        return shareds.getString(VCI_SERIAL_NUMBER, mContext.getResources().getString(R.string.unknown));
    }

    public static String getRemoveAccount(Context mContext) {
        SharedPreferences shareds = getPrefer(mContext);
        return shareds.getString("remove_account", "");
    }

    public static void setRemoveAccount(Context mContext, String account) {
        SharedPreferences shareds = getPrefer(mContext);
        SharedPreferences.Editor editor = shareds.edit();
        editor.putString("remove_account", account);
        // The void setter drops the commit result, so callers cannot learn whether the
        // remove_account value was saved.
        editor.commit();
    }

}
