/*
 * Server reply extending BaseResponse whose data list holds one DataBean per vehicle, exposing
 * cname, ename, code and an int selected through getters only.
 */
package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;

import java.util.List;

/**
 * The vehicles a user may pick, matched by name against the local root menu.
 */
public class VehicleBean extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String cname;
        private String ename;
        private String code;
        /**
         * Read as a raw int; this class checks no range.
         */
        private int selected;

        public String getCname() {
            return cname;
        }

        public String getEname() {
            return ename;
        }

        public String getCode() {
            return code;
        }

        public int getSelected() {
            return selected;
        }
    }
}
