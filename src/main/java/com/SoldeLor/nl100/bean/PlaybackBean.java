package com.SoldeLor.nl100.bean;

import java.util.List;

/**
 * One recorded data-stream frame. Written to playback files with Gson as {"data":[{"name",
 * "value","unit"}]} and read back the same way.
 */
public class PlaybackBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One data-stream item of a frame.
     */
    public static class DataBean {
        private String name;
        private String value;
        private String unit;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }
    }
}
