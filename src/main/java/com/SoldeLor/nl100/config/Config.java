package com.SoldeLor.nl100.config;

/**
 * Run-time settings shared by the whole app.
 */
public class Config {

    /**
     * How the VCI is reached: 0 classic Bluetooth, 1 Wi-Fi, 3 BLE, 4 BLE 4.2 (the default, as
     * PreferencesUtil.getVCILinkType gives it).
     */
    public static int LINK_TYPE = 4;

    /**
     * Software channel: 0 history beta, 1 formal, 2 beta, 3 private beta.
     */
    public static int VERSION_TYPE = 1;

    /**
     * Serial number of the VCI in use.
     */
    public static String V_VEHICLE_NAME = "";

    /**
     * File name of the VCI firmware, looked up in AppFilePath.getPath(6) and then in assets/link/.
     */
    public static String getLinkName() {
        return "Link.bin";
    }
}
