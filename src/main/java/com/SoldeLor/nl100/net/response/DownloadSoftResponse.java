/*
 * Response model for a software download query: a list of entries, each carrying a package code,
 * version, download and language-pack locations, localized names and descriptions, prices and
 * logos. Every field is plain data held through getter and setter pairs with no validation or
 * conversion. Any parsing of versions, prices or sizes is left to the caller.
 */
package com.SoldeLor.nl100.net.response;

import java.util.List;

public class DownloadSoftResponse extends BaseResponse{


    /**
     * Stays null until setData is called, so callers must handle a response that carries no list
     * at all.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * Has the same field names as SoftResponse.DataBean.SoftwareBean except chargeState. Here,
     * however, version, languageVersion and the two prices are kept as Strings rather than
     * numbers, so their values stay exactly as received, with no float rounding.
     */
    public static class DataBean {

        /**
         * id is a primitive, so an entry that never receives one reads as 0 rather than null.
         */
        private int id;
        private String softwareCode;
        private String version;
        private String languageCode;
        private String downloadPath;
        private String updateMessageEN;
        private String updateMessageCN;
        /**
         * Typed Object so it can hold a value of any shape; check its runtime type before casting
         * it.
         */
        private Object classify;
        private String enname;
        private String cnname;
        private String twname;
        private String languagePath;
        private String languageVersion;
        private String carDescEN;
        private String carDescCN;
        private String validDate;
        /**
         * buyPrice and renewPrice are text, so comparing or summing them needs an explicit parse,
         * which throws NumberFormatException on non-numeric input.
         */
        private String buyPrice;
        private String renewPrice;
        private String size;
        private String logoCn;
        /**
         * logoCn and logoEn are independent values; no fallback from one language to the other is
         * applied here.
         */
        private String logoEn;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getSoftwareCode() {
            return softwareCode;
        }

        public void setSoftwareCode(String softwareCode) {
            this.softwareCode = softwareCode;
        }

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getLanguageCode() {
            return languageCode;
        }

        public void setLanguageCode(String languageCode) {
            this.languageCode = languageCode;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }

        public String getUpdateMessageEN() {
            return updateMessageEN;
        }

        public void setUpdateMessageEN(String updateMessageEN) {
            this.updateMessageEN = updateMessageEN;
        }

        public String getUpdateMessageCN() {
            return updateMessageCN;
        }

        public void setUpdateMessageCN(String updateMessageCN) {
            this.updateMessageCN = updateMessageCN;
        }

        public Object getClassify() {
            return classify;
        }

        public void setClassify(Object classify) {
            this.classify = classify;
        }

        public String getEnname() {
            return enname;
        }

        public void setEnname(String enname) {
            this.enname = enname;
        }

        public String getCnname() {
            return cnname;
        }

        public void setCnname(String cnname) {
            this.cnname = cnname;
        }

        public String getTwname() {
            return twname;
        }

        public void setTwname(String twname) {
            this.twname = twname;
        }

        public String getLanguagePath() {
            return languagePath;
        }

        public void setLanguagePath(String languagePath) {
            this.languagePath = languagePath;
        }

        public String getLanguageVersion() {
            return languageVersion;
        }

        public void setLanguageVersion(String languageVersion) {
            this.languageVersion = languageVersion;
        }

        public String getCarDescEN() {
            return carDescEN;
        }

        public void setCarDescEN(String carDescEN) {
            this.carDescEN = carDescEN;
        }

        public String getCarDescCN() {
            return carDescCN;
        }

        public void setCarDescCN(String carDescCN) {
            this.carDescCN = carDescCN;
        }

        public String getValidDate() {
            return validDate;
        }

        public void setValidDate(String validDate) {
            this.validDate = validDate;
        }

        public String getBuyPrice() {
            return buyPrice;
        }

        public void setBuyPrice(String buyPrice) {
            this.buyPrice = buyPrice;
        }

        public String getRenewPrice() {
            return renewPrice;
        }

        public void setRenewPrice(String renewPrice) {
            this.renewPrice = renewPrice;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getLogoCn() {
            return logoCn;
        }

        public void setLogoCn(String logoCn) {
            this.logoCn = logoCn;
        }

        public String getLogoEn() {
            return logoEn;
        }

        public void setLogoEn(String logoEn) {
            this.logoEn = logoEn;
        }
    }
}
