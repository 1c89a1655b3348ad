/*
 * Gathers string constants for saved-setting keys in one place, so every reader and writer of a
 * setting uses the same key text. The constants are only names; nothing here reads or writes a
 * value.
 */
package com.SoldeLor.nl100.config;

public class SharedPreferenceKeys {
    // Device stats
    public final static String DEVICE_NAME = "device_name";                    //designated the device name to connect
    public final static String FIRMWARE_VERSION = "firmware_version";
    /**
     * The stored key is the string value, not the constant name, so this one is scan_data1. Where
     * a key is already in use, changing its text leaves entries saved under the old text
     * unreachable.
     */
    public final static String SCAN_DATA = "scan_data1";
    public final static String BLUETOOTH_BLE_KEY = "bluetooth_ble_preference";
    public final static String BLUETOOTH_BLE_NAME = "bluetooth_ble_name";

    //banner
    public final static String SPLASH_IMAGE_PATH = "splash_image_path";
    public final static String SPLASH_IMAGE_URL = "splash_image_url";
    public final static String VERSION = "version";
    public final static String LOOKUP_HISTORY = "lookup_history";
    public final static String FIRST_START = "first_start";                    //判断是否第一次启动

    // Customization stats
    public final static String SCREEN_ON = "screen_on";
    public final static String LANGUAGE = "language";
    public final static String PROTOCOL = "protocol";
    public final static String TIPS_ON = "tips_on";

    public final static String TIP_ACTIVE = "tip_active";
    public final static String TIP_HOME = "tip_home";
    public final static String TIP_VCI = "tip_vci";
    public final static String TIP_LIVE = "tip_live";

    public final static String VIN = "vin";

    public final static String IMPERIAL_UNITS_KEY = "imperial_units_preference";
    //数据库
    public final static String IS_DB_OK = "is_db_ok";
    public final static String IS_UPGRADE = "is_upgrade";
}
