/*
 * Describes one vehicle application: its names, directories, image, version, bind ID and update
 * flag, built on the Serializable Entity base. The nested classes hold only constants. AppType
 * mixes int codes with String codes, AppRegion lists the region strings, and U3MSSType maps names
 * to file-name strings.
 */
package com.SoldeLor.nl100.entity;

public class AppData extends Entity {
    public String appName;
    public String appDir;
    public String appPath;
    public String appVehicleName;
    public String appVehicleTitleUIName;
    public String appVehiclePinyinName;
    public String appX6Name;
    public String appU3VehicleName;
    public String vehicleUIRegion;//车系头部识别码
    public String appImageType;//最新车型图片类型
    public String appImagePath;//最新车型图片路径
    public String vehicleName;//车系
    public String vehicleVersion;//车系版本
    public String vehicleFileRegionPath;//车系文件路径
    public int boundId;//绑定ID
    public boolean bisNeedUpdate;//是否需要更新
    public String appRegion;//车型区域类型

    /**
     * The no-argument constructor leaves every field at its default: null for the strings, 0 for
     * boundId and false for bisNeedUpdate.
     */
    public AppData() {

    }

    /**
     * Int and String constants share this class, so callers compare the int codes with == and the
     * string codes with equals. For example, TYPE_DIA_NO is 0 and TYPE_DIA is 1.
     */
    public static class AppType {
        public static final int TYPE_DIA = 1;
        public static final int TYPE_DIA_NO = 0;
        public static final int TYPE_OBDII = 2;
        public static final int TYPE_OBD_IM = 3;
        public static final int TYPE_SP = 4;
        public static final int TYPE_COVERAGE = 5;
        public static final String TYPE_DSS = "DSS";
        public static final String TYPE_MSS = "MSS";
        public static final String TYPE_MSS_U3 = "MSSU3";
        public static final String TYPE_MSS_COVERAGE = "COVERAGE";
    }

    /**
     * The region codes are upper-case strings, and equals is case-sensitive, so a lower-case value
     * such as china matches none of them.
     */
    public static class AppRegion {
        public static final String TYPE_ALL = "ALL";
        public static final String TYPE_CHINA = "CHINA";
        public static final String TYPE_OBDII = "OBDII";
        public static final String TYPE_PRO = "PRO";
        public static final String TYPE_ECUSET = "ECUSET";
        public static final String TYPE_SCR = "SCR";
        public static final String TYPE_DIESEL = "DIESEL";
        public static final String TYPE_NYJX = "NYJX";
        public static final String TYPE_MACHINERY = "MACHINERY";
        public static final String TYPE_COVERAGE = "COVERAGE";
        public static final String TYPE_BRUSHWRITE = "BRUSHWRITE";
        public static final String TYPE_NATURALGAS = "NATURALGAS";
        public static final String TYPE_ENGINE = "ENGINE";
        public static final String TYPE_ELECTRONIC = "ELECTRONIC";
        public static final String TYPE_ASIA = "ASIA";
        public static final String TYPE_AMERICA = "AMERICA";
        public static final String TYPE_EUROPE = "EUROPE";
        public static final String TYPE_AUSTRALIA = "AUSTRALIA";
    }

    /**
     * Each value is a fixed string ending in .0000, and a lookup against these constants needs the
     * exact text.
     */
    public static class U3MSSType {
        public static final String V_ABSBLEEDING = "dhohniij.0000";
        public static final String V_BATTERY = "hdccivf.0000";
        public static final String V_DPF = "jeq.0000";
        public static final String V_EAT = "idc.0000";
        public static final String V_ETS = "ico.0000";
        public static final String V_EPB = "ieh.0000";
        public static final String V_INJECTOR = "xkuiscpv.0000";
        public static final String V_KEYS = "xllpbifo.0000";
        public static final String V_OIL = "pxnvioic.0000";
        public static final String V_SAS = "odo.0000";
        public static final String V_SRS = "ovo.0000";
        public static final String V_TPMS = "celo.0000";
        public static final String V_VIN = "rxk.0000";
    }

    /**
     * appVehicleName is the only field with a getter and a setter, and the field itself stays
     * public as well.
     */
    public String getAppVehicleName() {
        return appVehicleName;
    }

    public void setAppVehicleName(String appvehicleName) {
        this.appVehicleName = appvehicleName;
    }

}
