/*
 * Holds the serial numbers bound to the account, one DataBean each, inside the shared code/message
 * envelope. Each bean carries the same device fields as the serial-number login reply, except the
 * token.
 */
package com.SoldeLor.nl100.net.response;

import java.util.List;

/**
 * The serial numbers bound to the logged-in account.
 */
public class SerialResponse extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The lower-case key serialnumber matches this reply's JSON, while LoginResponse2 reads
         * serialNum.
         */
        private String serialnumber;
        private String productCode;
        private String productName;
        /**
         * Text of a JSON array, as in LoginResponse2.
         */
        private String config;
        private String mcuid;

        public String getSerialnumber() {
            return serialnumber;
        }

        public String getProductCode() {
            return productCode;
        }

        public String getProductName() {
            return productName;
        }

        public String getConfig() {
            return config;
        }

        public String getMcuid() {
            return mcuid;
        }
    }
}
