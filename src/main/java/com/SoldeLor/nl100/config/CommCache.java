/*
 * Saves and reads small app settings and screen caches in one private preference store, each value
 * under a fixed key, through static getter and saver pairs. Every method reaches the store through
 * prefs, which opens it with the caller's Context on each call, so no state is kept in this class.
 * Writes go through apply(). The keys for the database flag and the VIN take their names from
 * SharedPreferenceKeys. Bound models are stored per serial, with the serial appended to a key
 * prefix.
 */
package com.SoldeLor.nl100.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Second preference store of the app, the file "humzor": login token, product and its config,
 * and the small caches of the screens. Getters of strings return "" when nothing is saved.
 */
public class CommCache {

    /**
     * Renaming this opens a different preference file, so values saved under the old name would no
     * longer be read.
     */
    private static final String FILE = "humzor";
    private static final String TOKEN = "token";
    private static final String PRODUCT = "product";
    private static final String CONFIG = "config";
    /**
     * The name comes from SharedPreferenceKeys; if that constant changes, a flag saved under the
     * old name stops being read.
     */
    private static final String IS_DB_OK = SharedPreferenceKeys.IS_DB_OK;
    private static final String QUERY_TYPE = "query_type";
    private static final String UNIT_TYPE = "unit_type";
    private static final String CHOSEN_CAR = "chosen_car";
    private static final String OWNED_CAR = "owned_car";
    /**
     * A prefix, not a whole key: savePublicBindMember appends the serial, so serial "A1" uses the
     * key "public_bind_member_A1" and each serial keeps its own list.
     */
    private static final String PUBLIC_BIND_MEMBER = "public_bind_member_";
    private static final String VIN = SharedPreferenceKeys.VIN;
    private static final String VEHICLE_INFO = "vehicle_info";
    private static final String LIVE_DATA_OPTION = "live_data_option";

    /**
     * The store is looked up anew on each call, so any Context of the app works and all methods
     * share the same file.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    private static String get(Context context, String key) {
        return prefs(context).getString(key, "");
    }

    /**
     * apply() updates the in-memory copy at once and writes to disk in the background, so a read
     * right after sees the new value.
     */
    private static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static String getToken(Context context) {
        return get(context, TOKEN);
    }

    public static void saveToken(Context context, String token) {
        put(context, TOKEN, token);
    }

    public static String getProduct(Context context) {
        return get(context, PRODUCT);
    }

    public static void saveProduct(Context context, String product) {
        put(context, PRODUCT, product);
    }

    /**
     * The product's config as saved at login, e.g. {"Config":[...]}.
     */
    public static String getConfig(Context context) {
        return get(context, CONFIG);
    }

    public static void saveConfig(Context context, String config) {
        put(context, CONFIG, config);
    }

    public static boolean IsDBOk(Context context) {
        // Reads false until saveDBOk(context, true) has stored the flag.
        return prefs(context).getBoolean(IS_DB_OK, false);
    }

    public static void saveDBOk(Context context, boolean ok) {
        prefs(context).edit().putBoolean(IS_DB_OK, ok).apply();
    }

    /**
     * Web search engine of the trouble-code look-ups: 0 Google, 1 Baidu.
     */
    public static int getQueryType(Context context) {
        return prefs(context).getInt(QUERY_TYPE, 0);
    }

    public static void saveQueryType(Context context, int type) {
        prefs(context).edit().putInt(QUERY_TYPE, type).apply();
    }

    /**
     * Unit system of the live data: 0 imperial, 1 metric, 2 default.
     */
    public static int getUnitType(Context context) {
        // With nothing saved, the live data uses type 2, the default unit system.
        return prefs(context).getInt(UNIT_TYPE, 2);
    }

    public static void saveUnitType(Context context, int type) {
        prefs(context).edit().putInt(UNIT_TYPE, type).apply();
    }

    public static String getChosenCar(Context context) {
        return get(context, CHOSEN_CAR);
    }

    public static void saveChosenCar(Context context, String car) {
        put(context, CHOSEN_CAR, car);
    }

    /**
     * The brands of the user, joined with "-".
     */
    public static String getOwnedCar(Context context) {
        return get(context, OWNED_CAR);
    }

    public static void saveOwnedCar(Context context, String cars) {
        put(context, OWNED_CAR, cars);
    }

    /**
     * The models bound to a serial, comma separated.
     */
    public static String getPublicBindMember(Context context, String serial) {
        // A null serial is appended as the text "null", giving the key "public_bind_member_null".
        return get(context, PUBLIC_BIND_MEMBER + serial);
    }

    public static void savePublicBindMember(Context context, String serial, String members) {
        put(context, PUBLIC_BIND_MEMBER + serial, members);
    }

    /**
     * The VINs read before, joined with "-".
     */
    public static String getVin(Context context) {
        return get(context, VIN);
    }

    public static void saveVin(Context context, String vin) {
        put(context, VIN, vin);
    }

    public static String getVehicleInfo(Context context) {
        return get(context, VEHICLE_INFO);
    }

    public static void saveVehicleInfo(Context context, String info) {
        put(context, VEHICLE_INFO, info);
    }

    public static String getLiveDataOption(Context context) {
        return get(context, LIVE_DATA_OPTION);
    }

    public static void saveLiveDataOption(Context context, String option) {
        put(context, LIVE_DATA_OPTION, option);
    }
}
