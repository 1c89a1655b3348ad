package com.SoldeLor.nl100.net.response;

import java.util.List;

/**
 * The base-data and firmware packs offered for a serial number.
 */
public class BaseDataResponse extends BaseResponse {

    private List<BaseDataPackBean> data;

    public List<BaseDataPackBean> getData() {
        return data;
    }

    public static class BaseDataPackBean {

        private String softwareCode;
        /**
         * A decimal number as text, e.g. "1.02"; callers parse it.
         */
        private String version;
        /**
         * Path relative to SdkConstants.ROOT_URL_FILE.
         */
        private String downloadPath;

        public String getSoftwareCode() {
            return softwareCode;
        }

        public String getVersion() {
            return version;
        }

        public String getDownloadPath() {
            return downloadPath;
        }
    }
}
