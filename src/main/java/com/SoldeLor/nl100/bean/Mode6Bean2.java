/*
 * Holds one on-board test result, which is a raw hex reading with a single limit, scaled into
 * engineering units and formatted for display. The static factory getMode6Bean2 parses the hex
 * strings, picks scale, unit and decimal places from the TID range, and passes the scaled numbers
 * to the constructor. The constructor also resolves a display name through getNameByTid. The
 * getters getValue, getMin and getMax each format through getValueByDecimal using the stored
 * decimal count.
 */
package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

import java.math.BigDecimal;

public class Mode6Bean2 {
    private String componentId;
    private String tid;
    private String name;
    private String unit;
    private double min;
    private double max;
    private double value;
    private boolean isLimitMax;
    private int decimal;

    public Mode6Bean2(String componentId, String tid, String unit, double value, boolean isLimitMax, double limit, int decimal) {
        this.componentId = componentId;
        this.tid = tid;
        this.name = getNameByTid(tid);
        this.unit = unit;
        this.value = value;
        this.isLimitMax = isLimitMax;
        // Only the side named by isLimitMax receives the limit. The other of min and max keeps its
        // default 0.0, so getMin on a max-limited bean returns "0".
        if (isLimitMax) {
            this.max = limit;
        } else {
            this.min = limit;
        }
        this.decimal = decimal;
    }

    /**
     * Parses tid as hex, so a non-hex string throws NumberFormatException. Values 0x01 to 0x0A
     * resolve a string resource named "tid_" plus the lowercased tid, e.g. "0A" gives "tid_0a".
     * Values of 0x0B or higher share one generic name.
     */
    public static String getNameByTid(String tid) {
        int id = Integer.parseInt(tid, 16);
        if (id <= 0) {
            return "NODATA";
        } else if (id < 0x0B) {
            return ResUtil.getString(ResUtil.getResId("tid_" + tid.toLowerCase(), R.string.class));
        } else {
            return ResUtil.getString(R.string.manufacturer_defined);
        }
    }

    /**
     * Rounds half-up to the decimal count, then trims trailing zeros and a bare trailing point
     * from the double's text. For example, 12.345 with decimal 2 rounds to "12.35", and 100.0
     * becomes "100." and then "100".
     */
    public String getValueByDecimal(double value) {
        String result = BigDecimal.valueOf(value).setScale(decimal, BigDecimal.ROUND_HALF_UP).doubleValue() + "";
        // The dot test keeps the zero-stripping away from text with no fractional part, where
        // trailing zeros are significant.
        if (result.indexOf(".") > 0) {
            //去掉多余的0
            result = result.replaceAll("0+?$", "");
            //如最后一位是小数点,则去掉这个小数点
            result = result.replaceAll("[.]$", "");
        }
        return result;
    }

    public static Mode6Bean2 getMode6Bean2(String componentId_str, String TID, String valueStr, String limitStr, String limitMaxStr) {
        double scale;
        String unit = "N/A";
        int decimal;

        // A limitStr of exactly "N/A" means the test has only an upper limit, which is read from
        // limitMaxStr. Any other limitStr is parsed as a hex lower limit.
        boolean isLimitMax = "N/A".equals(limitStr);
        double value = Integer.parseInt(valueStr, 16);

        int tid = Integer.parseInt(TID, 16);
        // The branches are ordered by rising upper bound, so each tid falls into the first range
        // it is below. For example, TID "03" gives scale 0.005 V with 3 decimals, and raw "00C8"
        // (200) later shows as "1".
        if (tid < 0x05) {
            scale = 0.005;
            unit = "V";
            decimal = 3;
        } else if (tid < 0x07) {
            scale = 0.004;
            unit = "s";
            decimal = 3;
        } else if (tid < 0x09) {
            scale = 0.005;
            unit = "V";
            decimal = 3;
        } else if (tid < 0x0B) {
            scale = 0.04;
            unit = "s";
            decimal = 2;
        } else if (tid < 0x20) {
            scale = 1;
            decimal = 0;
        } else if (tid < 0x30) {
            scale = 0.004;
            decimal = 3;
            unit = "s";
        } else if (tid < 0x40) {
            scale = 0.04;
            unit = "s";
            decimal = 2;
        } else if (tid < 0x50) {
            scale = 0.005;
            unit = "V";
            decimal = 3;
        } else if (tid < 0x60) {
            scale = 0.05;
            unit = "V";
            decimal = 2;
        } else if (tid < 0x70) {
            scale = 0.1;
            unit = "Hz";
            decimal = 1;
        } else if (tid < 0x80) {
            scale = 1;
            decimal = 0;
            unit = "counts";
        } else {
            scale = 1;
            decimal = 0;
        }

        Mode6Bean2 bean;
        if (isLimitMax) {
            double limit = Integer.parseInt(limitMaxStr, 16);
            bean = new Mode6Bean2(componentId_str, TID, unit, value * scale, true, limit * scale, decimal);
        } else {
            double limit = Integer.parseInt(limitStr, 16);
            bean = new Mode6Bean2(componentId_str, TID, unit, value * scale, false, limit * scale, decimal);
        }
        return bean;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * Prefixes the raw tid text, e.g. "TID $03 - " followed by the resolved name.
     */
    public String getName() {
        return "TID $" + tid + " - " + name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return getValueByDecimal(value);
    }

    public void setValue(double value) {
        this.value = value;
    }

    public String getMax() {
        return getValueByDecimal(max);
    }

    public void setMax(double max) {
        this.max = max;
    }

    public String getMin() {
        return getValueByDecimal(min);
    }

    public void setMin(double min) {
        this.min = min;
    }

    public boolean isLimitMax() {
        return isLimitMax;
    }

    public void setLimitMax(boolean limitMax) {
        isLimitMax = limitMax;
    }

    public String getComponentId() {
        return componentId;
    }

    public void setComponentId(String componentId) {
        this.componentId = componentId;
    }
}
