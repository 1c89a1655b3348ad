/*
 * A response type that adds one data object to the fields of BaseResponse. DataBean holds only
 * strings: paired _cn and _en name, logo and upgrade-description fields, plus price, size, version
 * and a code. Because price and size are strings, callers must parse them to get numbers. Any
 * field missing from the input stays null.
 */
package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;
import com.google.gson.annotations.SerializedName;

public class DetailBean extends BaseResponse {
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * The nested object held in data. Its fields are set through setters or by Gson from matching
     * keys.
     */
    public static class DataBean {

        private String cname;
        private String logo_cn;
        private String upgrade_desc_cn;
        private String price;
        private String ename;
        private String logo_en;
        /**
         * Gson binds the JSON key "code" to this field. The field can be renamed as long as the
         * annotation keeps the key.
         */
        @SerializedName("code")
        private String codeX;
        private String size;
        private String upgrade_desc_en;
        private String version;

        public String getCname() {
            return cname;
        }

        public void setCname(String cname) {
            this.cname = cname;
        }

        public String getLogo_cn() {
            return logo_cn;
        }

        public void setLogo_cn(String logo_cn) {
            this.logo_cn = logo_cn;
        }

        public String getUpgrade_desc_cn() {
            return upgrade_desc_cn;
        }

        public void setUpgrade_desc_cn(String upgrade_desc_cn) {
            this.upgrade_desc_cn = upgrade_desc_cn;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getEname() {
            return ename;
        }

        public void setEname(String ename) {
            this.ename = ename;
        }

        public String getLogo_en() {
            return logo_en;
        }

        public void setLogo_en(String logo_en) {
            this.logo_en = logo_en;
        }

        public String getCodeX() {
            return codeX;
        }

        public void setCodeX(String codeX) {
            this.codeX = codeX;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getUpgrade_desc_en() {
            return upgrade_desc_en;
        }

        public void setUpgrade_desc_en(String upgrade_desc_en) {
            this.upgrade_desc_en = upgrade_desc_en;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }
    }
}
