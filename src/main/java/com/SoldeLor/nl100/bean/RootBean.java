/*
 * Serializable tree for a software menu. A RootBean holds a list of MenuBean groups, each with a
 * classic label and a list of SoftwareBean entries. Each entry describes one item: its
 * directories, logo, codes and selection state. All three classes implement Serializable, so the
 * whole tree can be passed or stored as one object. Apart from setAppDir, the accessors only read
 * and write fields.
 */
package com.SoldeLor.nl100.bean;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

public class RootBean implements Serializable {
    private List<MenuBean> menu;

    public List<MenuBean> getMenu() {
        return menu;
    }

    public void setMenu(List<MenuBean> menu) {
        this.menu = menu;
    }

    /**
     * One group of entries under the classic label. The software list is whatever was set and may
     * be null.
     */
    public static class MenuBean implements Serializable {
        private String classic;
        private List<SoftwareBean> software;

        public String getClassic() {
            return classic;
        }

        public void setClassic(String classic) {
            this.classic = classic;
        }

        public List<SoftwareBean> getSoftware() {
            return software;
        }

        public void setSoftware(List<SoftwareBean> software) {
            this.software = software;
        }

        /**
         * Has a public no-argument constructor and plain setters, so it can be filled field by
         * field.
         */
        public static class SoftwareBean implements Serializable {
            private String name;
            private String diagDir;
            private String appDir;
            private String param1;
            private String logoPath;
            private String distinguish;
            private String vehicleName;
            private int brandID;
            private String regionApp;
            private String code;
            /**
             * An int flag rather than a boolean. This class itself gives no meaning to its values.
             */
            private int selected;
            private String BatteryPack;
            private String subDiagDir;
            /**
             * Read through getJsonMenu, but no method in this class assigns it.
             */
            private String jsonMenu;

            public String getSubDiagDir() {
                return subDiagDir;
            }

            public void setSubDiagDir(String subDiagDir) {
                this.subDiagDir = subDiagDir;
            }

            public int getSelected() {
                return selected;
            }

            public void setSelected(int selected) {
                this.selected = selected;
            }

            public String getDistinguish() {
                return distinguish;
            }

            public void setDistinguish(String distinguish) {
                this.distinguish = distinguish;
            }

            public String getCode() {
                return code;
            }

            public void setCode(String code) {
                this.code = code;
            }

            public String getRegionApp() {
                return regionApp;
            }

            public void setRegionApp(String regionApp) {
                this.regionApp = regionApp;
            }

            public SoftwareBean() {
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getVehicleName() {
                return vehicleName;
            }

            public void setVehicleName(String vehicleName) {
                this.vehicleName = vehicleName;
            }

            public String getLogoPath() {
                return logoPath;
            }

            public void setLogoPath(String logoPath) {
                this.logoPath = logoPath;
            }

            public String getDiagDir() {
                return this.diagDir;
            }

            /**
             * 获取json文件
             */
            public String getJsonMenu() {
                return this.jsonMenu;
            }

            /**
             * The parameter is named diagName but is stored as diagDir. This is the value
             * setAppDir copies when it is given no app directory.
             */
            public void setDiagDir(String diagName) {
                this.diagDir = diagName;
            }

            public String getParam1() {
                return param1;
            }

            public void setParam1(String param1) {
                this.param1 = param1;
            }

            public int getBrandID() {
                return brandID;
            }

            public void setBrandID(int brandID) {
                this.brandID = brandID;
            }

            public String getBatteryPack() {
                return BatteryPack;
            }

            public void setBatteryPack(String BatteryPack) {
                this.BatteryPack = BatteryPack;
            }

            public String getAppDir() {
                return appDir;
            }

            /**
             * Falls back to diagDir when appDir is null or empty, so setDiagDir must run first. If
             * setDiagDir runs later, appDir keeps whatever diagDir held at the time, possibly
             * null, and is not updated.
             */
            public void setAppDir(String appDir) {
                if (TextUtils.isEmpty(appDir)) {
                    this.appDir = diagDir;
                } else {
                    this.appDir = appDir;
                }
            }
        }
    }
}
