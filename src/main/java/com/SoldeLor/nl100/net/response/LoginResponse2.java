/*
 * Holds the serial-number login reply: the shared code/message envelope plus one nested data
 * object with the device's config, product code and name, token, MCU id and serial number. There
 * are no setters, so every value comes only from deserializing the reply JSON by field name.
 */
package com.SoldeLor.nl100.net.response;

/**
 * Reply of the serial-number login.
 */
public class LoginResponse2 extends BaseResponse {

    /**
     * Null when the reply has no "data" key, so check getCode before reading it.
     */
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Text of a JSON array (e.g. "[50,555]"); callers store it as {"Config":<config>}.
         */
        private String config;
        private String productCode;
        private String token;
        private String mcuid;
        private String serialNum;
        private String productName;

        public String getConfig() {
            return config;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getToken() {
            return token;
        }

        public String getMcuid() {
            return mcuid;
        }

        public String getSerialNum() {
            return serialNum;
        }

        public String getProductName() {
            return productName;
        }
    }
}
