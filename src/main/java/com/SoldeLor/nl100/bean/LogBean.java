/*
 * Holds a list of log items. Each item has description, vehicle and version strings plus a list of
 * file names. The field names start with capitals (Items, Log_describe and so on), so field-based
 * JSON binding expects keys spelled exactly that way. Lists that are absent in the input stay
 * null.
 */
package com.SoldeLor.nl100.bean;

import java.util.List;

public class LogBean {

    private List<ItemsBean> Items;

    public List<ItemsBean> getItems() {
        return Items;
    }

    public void setItems(List<ItemsBean> Items) {
        this.Items = Items;
    }

    /**
     * One log entry. Its Log_files list is returned as the stored list itself, so changes made
     * through the getter alter this entry.
     */
    public static class ItemsBean {

        private String Log_describe;
        private String Log_vehicle;
        private String Log_version;
        private List<String> Log_files;

        public String getLog_describe() {
            return Log_describe;
        }

        public void setLog_describe(String Log_describe) {
            this.Log_describe = Log_describe;
        }

        public String getLog_vehicle() {
            return Log_vehicle;
        }

        public void setLog_vehicle(String Log_vehicle) {
            this.Log_vehicle = Log_vehicle;
        }

        public String getLog_version() {
            return Log_version;
        }

        public void setLog_version(String Log_version) {
            this.Log_version = Log_version;
        }

        public List<String> getLog_files() {
            return Log_files;
        }

        public void setLog_files(List<String> Log_files) {
            this.Log_files = Log_files;
        }
    }
}
