/*
 * Converts a data-stream reading between a metric unit and its imperial counterpart using a static
 * table of linear rules. The caller fills a DSUnit with a value and one unit label, then passes it
 * to metricToImperial or imperialToMetric. That method finds the first table row whose label
 * matches and overwrites the value and the other label in place. Each row maps metric to imperial
 * as value * slope + offset, and the reverse applies the inverse of that formula.
 */
package com.SoldeLor.nl100.utils;

import java.util.ArrayList;
import java.util.List;

//数据流单位类
public class DSUnit {
    public String metricUnit;
    public String imperialUnit;
    /**
     * The reading being converted; the conversion methods rewrite it in place, and the table rows
     * leave it at 0.
     */
    public double dsValue;
    /**
     * Multiplier from the metric to the imperial value, e.g. 0.6213712 for km to mile.
     */
    public double slope;
    /**
     * Added after scaling; it is non-zero only for the temperature rows (32), where 25 °C gives 25
     * * 1.8 + 32 = 77 °F.
     */
    public double offset;
    /**
     * Shared lookup table, scanned in insertion order, so for a label listed more than once only
     * the first row is used (a "kPa" reading always converts to "Bar").
     */
    public static List<DSUnit> listDsUnit = new ArrayList<>();
    static {
        listDsUnit.add(new DSUnit("kPa", "Bar", 0.01, 0));
        listDsUnit.add(new DSUnit("kPa", "bar(巴)", 0.01, 0));
        listDsUnit.add(new DSUnit("kPa", "巴", 0.01, 0));
        listDsUnit.add(new DSUnit("kPa", "巴(bar)", 0.01, 0));
        listDsUnit.add(new DSUnit("kPa", "毫巴", 10, 0));
        listDsUnit.add(new DSUnit("kPa", "Millibars", 10, 0));
        listDsUnit.add(new DSUnit("kPa", "mBar", 10, 0));
        listDsUnit.add(new DSUnit("hPa", "Bar", 0.001, 0));
        listDsUnit.add(new DSUnit("Pa", "inH2O", 0.004, 0));
        listDsUnit.add(new DSUnit("kPa", "InHg", 0.2952999, 0));
        listDsUnit.add(new DSUnit("cm", "inch", 0.3937, 0));
        listDsUnit.add(new DSUnit("cm", "INC", 0.3937, 0));
        listDsUnit.add(new DSUnit("厘米", "英寸", 0.3937, 0));
        listDsUnit.add(new DSUnit("千米", "英里", 0.6213712, 0));
        listDsUnit.add(new DSUnit("m", "feet", 3.2808, 0));
        listDsUnit.add(new DSUnit("km", "mile", 0.6213712, 0));
        listDsUnit.add(new DSUnit("km/s", "Miles/sec", 0.6213712, 0));
        listDsUnit.add(new DSUnit("m/h", "feet/h", 3.2808, 0));
        listDsUnit.add(new DSUnit("千米/小时", "英里/小时", 0.6213712, 0));
        listDsUnit.add(new DSUnit("转/公里", "转/英里", 1.609344, 0));
        listDsUnit.add(new DSUnit("km/h", "mph", 0.6214, 0));
        listDsUnit.add(new DSUnit("℃", "℉", 1.8, 32));
        listDsUnit.add(new DSUnit("°C", "°F", 1.8, 32));
        listDsUnit.add(new DSUnit("°C", "F", 1.8, 32));
        listDsUnit.add(new DSUnit("°C", "F", 1.8, 32));
        listDsUnit.add(new DSUnit("摄氏度", "华氏度", 1.8, 32));
        listDsUnit.add(new DSUnit("degC", "degF", 1.8, 32));
        listDsUnit.add(new DSUnit("摄氏", "华氏", 1.8, 32));
        listDsUnit.add(new DSUnit("deg C", "deg F", 1.8, 32));
        listDsUnit.add(new DSUnit("Celsius", "°F", 1.8, 32));
    }

    public DSUnit(String metricUnit,
    String imperialUnit,
    double slope,
    double offset) {
        this.metricUnit = metricUnit;
        this.imperialUnit = imperialUnit;
        this.slope = slope;
        this.offset = offset;
    }

    /**
     * Leaves both unit labels null, and each conversion method throws on a null source label.
     */
    public DSUnit() {
}

    /**
     * 公制转英制
     * @param dsUnit
     */
    public static void metricToImperial(DSUnit dsUnit) {
        // An empty source label leaves the object untouched and exits here.
        if (dsUnit.metricUnit.isEmpty()) {
            return;
        }
        for (int index = 0; index < listDsUnit.size(); index++) {
            DSUnit du = listDsUnit.get(index);
            // Labels are compared lower-cased with spaces removed, so "Deg C", "degc" and "deg C"
            // all match the "deg C" row. If no row matches, the value and the imperial label stay
            // unchanged.
            if (du.metricUnit.toLowerCase().replace(" " , "").equals(dsUnit.metricUnit.toLowerCase().replace(" " , ""))) {
                dsUnit.dsValue = dsUnit.dsValue * du.slope + du.offset;
                dsUnit.imperialUnit = du.imperialUnit;
                break;
            }
        }
    }

    /**
     * 英制转公制
     * @param dsUnit
     */
    public static void imperialToMetric(DSUnit dsUnit) {
        if (dsUnit.imperialUnit.isEmpty()) {
            return;
        }
        for (int index = 0; index < listDsUnit.size(); index++) {
            DSUnit du = listDsUnit.get(index);
            if (du.imperialUnit.toLowerCase().replace(" " , "").equals(dsUnit.imperialUnit.toLowerCase().replace(" " , ""))) {
                // Inverse of the forward rule: 77 °F gives (77 - 32) / 1.8 = 25 °C. A row with a
                // zero slope would divide by zero.
                dsUnit.dsValue = (dsUnit.dsValue - du.offset) / du.slope;
                dsUnit.metricUnit = du.metricUnit;
                break;
            }
        }
    }
}
