package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;

import java.util.List;

/**
 * The vehicles bound to a serial number, one tab each on the maintenance page.
 */
public class BindVehicle extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * The user's own name for the vehicle; empty until renamed.
         */
        private String name;
        /**
         * The vehicle code sent back as "carcode" when renaming.
         */
        private String code;
        private String cname;
        private String ename;

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }

        public String getCname() {
            return cname;
        }

        public String getEname() {
            return ename;
        }
    }
}
