/*
 * Holds one live data-stream entry. value, min and max are kept as strings and parsed to floats
 * when read, with defaults used for absent values. getValue converts through unitBean when one is
 * set and isMetric is false. getValueStr turns the resulting float back into display text.
 */
package com.SoldeLor.nl100.bean;

import android.text.TextUtils;

/*** 动态数据流对象 */
public class LiveDataBean {

    private int type; /*0表示开关型的 类型为1 为数字*/
    private int color;//专门为图形数据流设置的颜色
    private String name; /*数据流名称*/
    private String min;/*最小值*/
    private String max;/*最大值*/
    private String unit;/*单位*/
    private String value; /*数值*/
    private int id;/*数据流ID*/
    private UnitBean unitBean;//国际单位对象
    private boolean isMetric;//是否使用国际单位
    private int unitChoose;

    public int getUnitChoose() {
        return unitChoose;
    }

    public void setUnitChoose(int unitChoose) {
        this.unitChoose = unitChoose;
    }

    public boolean isMetric() {
        return isMetric;
    }

    public void setMetric(boolean metric) {
        isMetric = metric;
    }

    public UnitBean getUnitBean() {
        return unitBean;
    }

    public void setUnitBean(UnitBean unitBean) {
        this.unitBean = unitBean;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * True for any non-empty max, even text that getMax cannot parse.
     */
    public boolean hasMax(){
        return !TextUtils.isEmpty(max);
    }

    /**
     * "NODATA" returns 0 directly. "N/A" in any case, null and unparsable text all leave v at 0;
     * the latter two also print a stack trace. For example, "12.5" gives 12.5f.
     */
    public float getValue() {
        float v = 0;
        if ("NODATA".equals(value)) return 0f;
        try {
            if (!"N/A".equalsIgnoreCase(value)) {
                v = Float.parseFloat(value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // When not metric, converts through unitBean. The string it returns must parse as a float,
        // or this throws NumberFormatException.
        if(unitBean != null && !isMetric){
            return Float.parseFloat(unitBean.getValue(v));
        }else {
            return v;
        }
    }

    public String getValueStr() {
        // "IN" in any case is returned unchanged, before any numeric parsing.
        if("IN".equalsIgnoreCase(value)){
            return value;
        }
        // null or "NODATA" display as "N/A". Anything else goes through getValue, so "7" shows as
        // "7.0", and "N/A" shows as "0.0" when no unit conversion applies.
        return !"NODATA".equals(value) && (value != null) ? getValue() + "" : "N/A";
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * An empty or null min gives 0. Non-numeric text throws NumberFormatException.
     */
    public float getMin() {
        if (!TextUtils.isEmpty(min))
            return Float.parseFloat(min);
        else return 0f;
    }

    public void setMin(String min) {
        this.min = min;
    }

    /**
     * Same rules as getMin: empty or null gives 0, and non-numeric text throws.
     */
    public float getMax() {
        if (!TextUtils.isEmpty(max))
            return Float.parseFloat(max);
        else return 0f;
    }

    public void setMax(String max) {
        this.max = max;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
