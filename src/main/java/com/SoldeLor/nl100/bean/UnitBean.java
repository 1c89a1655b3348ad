/*
 * Converts a raw reading to display text using a configurable linear formula and a fixed number of
 * decimal places.
 */
package com.SoldeLor.nl100.bean;

import java.math.BigDecimal;

/**
 * 单位换算对象
 */

public class UnitBean {
    private double scale;
    private double preOffset;
    private double postOffset;
    private int decimal;
    private String unit;

    public double getScale() {
        return scale;
    }

    /**
     * 在实际转换时, 需要计算 (value + preOffset) * scale + postOffset
     */
    public String getValue(double originValue) {
        // For example, originValue 10 with preOffset 2, scale 0.5 and postOffset 1 gives 7.0, and
        // decimal 1 returns "7.0". Trailing zeros are kept. With nothing set, every field is zero,
        // so the result is "0".
        double v = (originValue + preOffset) * scale + postOffset;
        return BigDecimal.valueOf(v).setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
    }

    public void setScale(double scale, double preOffset, double postOffset) {
        this.scale = scale;
        this.preOffset = preOffset;
        this.postOffset = postOffset;
    }

    public int getDecimal() {
        return decimal;
    }

    public void setDecimal(int decimal) {
        this.decimal = decimal;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
