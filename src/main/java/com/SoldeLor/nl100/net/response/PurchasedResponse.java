/*
 * Response model for a purchase-history query, where the single data object splits bought software
 * into two lists, expired and unexpired. Entries of both kinds carry a software code, name, logo,
 * descriptions, size and a buyid, all held through plain getters and setters. The two lists use
 * separate types because their fields differ: only expired entries carry a price, and daytime is
 * an int in one type but a String in the other.
 */
package com.SoldeLor.nl100.net.response;

import java.util.List;

public class PurchasedResponse extends BaseResponse{


    /**
     * Null until setData runs. Callers reaching into expired or unexpired must check this level
     * first, and each of those lists can itself be null.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<ExpiredBean> expired;
        private List<UnexpiredBean> unexpired;

        public List<ExpiredBean> getExpired() {
            return expired;
        }

        public void setExpired(List<ExpiredBean> expired) {
            this.expired = expired;
        }

        public List<UnexpiredBean> getUnexpired() {
            return unexpired;
        }

        public void setUnexpired(List<UnexpiredBean> unexpired) {
            this.unexpired = unexpired;
        }

        public static class ExpiredBean {

            private String desc_cn;
            /**
             * daytime is an int here, so a missing value reads as 0. UnexpiredBean keeps the same
             * key as a String.
             */
            private int daytime;
            private String logo;
            private String name;
            private String software_code;
            /**
             * buyid is a primitive in both entry types, so an absent value becomes 0 and cannot be
             * told apart from a real 0.
             */
            private int buyid;
            /**
             * The price is kept as text, so any arithmetic on it needs a parse that can fail on
             * non-numeric input.
             */
            private String price;
            private String desc_en;
            private String size;

            public String getDesc_cn() {
                return desc_cn;
            }

            public void setDesc_cn(String desc_cn) {
                this.desc_cn = desc_cn;
            }

            public int getDaytime() {
                return daytime;
            }

            public void setDaytime(int daytime) {
                this.daytime = daytime;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSoftware_code() {
                return software_code;
            }

            public void setSoftware_code(String software_code) {
                this.software_code = software_code;
            }

            public int getBuyid() {
                return buyid;
            }

            public void setBuyid(int buyid) {
                this.buyid = buyid;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getDesc_en() {
                return desc_en;
            }

            public void setDesc_en(String desc_en) {
                this.desc_en = desc_en;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }
        }

        /**
         * Same shape as ExpiredBean but with no price. Code that handles both lists must read
         * daytime through two different types.
         */
        public static class UnexpiredBean {

            private String desc_cn;
            /**
             * Held as text, so using it as a number needs a parse that throws
             * NumberFormatException on non-numeric input.
             */
            private String daytime;
            private String logo;
            private String name;
            private String software_code;
            private int buyid;
            private String desc_en;
            private String size;

            public String getDesc_cn() {
                return desc_cn;
            }

            public void setDesc_cn(String desc_cn) {
                this.desc_cn = desc_cn;
            }

            public String getDaytime() {
                return daytime;
            }

            public void setDaytime(String daytime) {
                this.daytime = daytime;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getSoftware_code() {
                return software_code;
            }

            public void setSoftware_code(String software_code) {
                this.software_code = software_code;
            }

            public int getBuyid() {
                return buyid;
            }

            public void setBuyid(int buyid) {
                this.buyid = buyid;
            }

            public String getDesc_en() {
                return desc_en;
            }

            public void setDesc_en(String desc_en) {
                this.desc_en = desc_en;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }
        }
    }
}
