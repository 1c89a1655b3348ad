/*
 * Represents one test result: a hex test id, its display label, a unit, and the latest reading
 * with its lower and upper limits, plus how many decimals to show. The static factories take
 * readings as hex text and parse them. They pick a scale factor, unit and decimal count, from the
 * numeric test id in getOxygenBean or from a conversion code in getMode6Bean. They multiply value,
 * min and max by that factor and hand the results to the constructor, which gets the label from
 * getNameByTid through ResUtil string resources. Numbers are stored unrounded, and getValue,
 * getMax and getMin round and trim them through getValueByDecimal on each call.
 */
package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

import java.math.BigDecimal;

/**
 * Mode 06 数据
 */
public class Mode6Bean {
    /**
     * Hex text of the test id; getNameByTid and getOxygenBean parse it with radix 16, so it must
     * be valid hex or a NumberFormatException follows.
     */
    private String tid;
    /**
     * Filled once in the constructor from tid; setTid leaves it as it was, and only setName
     * changes it afterwards.
     */
    private String name;
    private String unit;
    /**
     * value, max and min hold numbers already scaled by a factory; they are only rounded and
     * turned into text when read through getValue, getMax or getMin.
     */
    private double value;
    private double max;
    private double min;
    /**
     * Count of fraction digits passed to setScale in getValueByDecimal; 0 gives whole numbers.
     */
    private int decimal;

    /**
     * @param tid     测试标识符
     * @param unit    单位
     * @param value   最近数据
     * @param min     最小值
     * @param max     最大值
     * @param decimal 小数点位数
     */
    public Mode6Bean(String tid, String unit, double value, double min, double max, int decimal) {
        this.tid = tid;
        // The label is resolved here by parsing tid as hex, so a tid that is null or not hex makes
        // construction fail with NumberFormatException.
        this.name = getNameByTid(tid);
        this.unit = unit;
        this.value = value;
        this.max = max;
        this.min = min;
        this.decimal = decimal;
    }


    /**
     * Picks a display label from the numeric id in bands: negative, 0x00 to 0x0B, 0x0C to 0x1F,
     * then 0x20 and up.
     */
    public static String getNameByTid(String tid) {
        int tidValue = Integer.parseInt(tid, 16);
        // parseInt with radix 16 returns a negative number only when the text carries a leading
        // minus sign; for example, "-1" gives "NODATA".
        if (tidValue < 0) {
            return "NODATA";
        } else if (tidValue < 0x0C) {
            // Each id below 0x0C has its own string, found by the resource name "tid_" plus the
            // lowercased text. So "0A" looks for "tid_0a" while "A" looks for "tid_a", and the
            // text must match the resource name exactly, leading zero included.
            int tidId = ResUtil.getResId("tid_" + tid.toLowerCase(), R.string.class);
            return ResUtil.getString(tidId);
        } else if (tidValue < 0x20) {
            // All ids from 0x0C to 0x1F share one reserved label, whatever their exact value.
            return ResUtil.getString(R.string.iso_reserved);
        } else {
            // Every id of 0x20 or more, for example "21" (33), gets the same manufacturer label.
            return ResUtil.getString(R.string.manufacturer_description);
        }
    }

    /**
     * 以正确的小数位格式展示数据
     */
    public String getValueByDecimal(double value) {
        // BigDecimal.valueOf takes the double's shortest decimal text, so rounding acts on the
        // value as shown; NaN or infinity throws NumberFormatException here.
        BigDecimal bigDecimal = BigDecimal.valueOf(value);
        // HALF_UP rounds ties away from zero: with decimal 2, 1.005 becomes 1.01 and -1.005
        // becomes -1.01.
        BigDecimal decimalValue = bigDecimal.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        // The rounded result goes back through double and string concatenation, so its text takes
        // the Double.toString form; 2.50 comes out as "2.5" and 3 as "3.0".
        String number = decimalValue.doubleValue() + "";
        int index = number.indexOf(".");
        // Trimming runs only when a point was found past index zero, and it keeps the zeros of the
        // whole part: 100.0 becomes "100." after the first replace and "100" after the second.
        if (index > 0) {
            //去掉多余的0
            number = number.replaceAll("0+?$", "");
            //如最后一位是.则去掉
            number = number.replaceAll("[.]$", "");
        }
        // Example: decimal 0 and value 0.5 round to 1, print as "1.0", lose the zero to give "1."
        // and then the point to give "1".
        return number;
    }

    public String getTid() {
        return tid;
    }

    /**
     * Only tid changes; name keeps the label derived from the old id.
     */
    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getName() {
        return name;
    }

    /**
     * With tid "0A" the result starts "TID $0A - " and ends with the stored name, not one derived
     * from the current tid.
     */
    public String getTidAndName() {
        return "TID $" + tid + " - " + name;
    }

    /**
     * Overrides the label from getNameByTid; getTidAndName and getName show this text from then
     * on.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Formats the stored double on every read, so a later setValue shows up in the next call.
     */
    public String getValue() {
        return getValueByDecimal(value);
    }

    /**
     * Stores the number as given with no scaling, so callers must pass an already converted value,
     * unlike the factories, which take raw hex.
     */
    public void setValue(double value) {
        this.value = value;
    }

    /**
     * Same rounding and trimming as getValue with the same decimal count; getMin below works the
     * same way.
     */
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

    /**
     * Converts raw hex readings into a bean whose factor, unit and decimals depend on the numeric
     * test id alone; value, min and max share one factor.
     */
    public static Mode6Bean getOxygenBean(String tid, String value, String min, String max) {
        // Each reading is parsed as a whole hex number before scaling, so "19" is 25; null or
        // non-hex text throws NumberFormatException.
        double valueDouble = Integer.parseInt(value, 16);
        double minDouble = Integer.parseInt(min, 16);
        double maxDouble = Integer.parseInt(max, 16);
        int tidValue = Integer.parseInt(tid, 16);
        // Defaults are factor 1, no decimals and unit "V". The branches below overwrite only what
        // differs, so a setting a branch leaves alone keeps its default, or the 0.004 factor set
        // for ids 5 and up.
        double adVal = 1;
        int decimal = 0;
        String unit = "V";

        // Bands traced from the branches: below 5 gives 0.005 V; 5 to 6 gives 0.004 s with 3
        // decimals; 7 to 8 gives 0.005 V with 3; 9 to 10 gives 0.04 s with 2; 11 to 31 gives
        // factor 1, unit N/A and 0 decimals.
        if (tidValue >= 5) {
            adVal = 0.004;
            if (tidValue >= 7) {
                if (tidValue < 9) {
                    adVal = 0.005;
                    decimal = 3;
                } else if (tidValue >= 11) {
                    // From 32 up, each block of 16 ids has its own setting. Ids 32 to 47 keep the
                    // 0.004 factor set above and change only the unit to "s" and the decimals to
                    // 3.
                    if (tidValue >= 32) {
                        if (tidValue < 48) {
                            unit = "s";
                            decimal = 3;
                        } else if (tidValue < 64) {
                            adVal = 0.04;
                            unit = "s";
                            decimal = 2;
                        } else if (tidValue < 80) {
                            // Ids 64 to 79 here and 80 to 95 next keep the default unit "V"; only
                            // the factor and decimals change.
                            adVal = 0.005;
                            decimal = 3;
                        } else if (tidValue < 96) {
                            adVal = 0.05;
                            decimal = 2;
                        } else if (tidValue < 112) {
                            adVal = 0.1;
                            unit = "Hz";
                            decimal = 1;
                        } else if (tidValue < 128) {
                            // Ids 112 to 127 use factor 1 with unit "counts", and every id of 128
                            // or more falls to factor 1 with unit "N/A".
                            adVal = 1;
                            unit = "counts";
                        } else {
                            adVal = 1;
                            unit = "N/A";
                        }
                    } else {
                        adVal = 1;
                        unit = "N/A";
                    }
                } else {
                    adVal = 0.04;
                    unit = "s";
                    decimal = 2;
                }
            } else {
                unit = "s";
                decimal = 3;
            }
        } else {
            adVal = 0.005;
        }
        // Ids below 5 ignore the passed min, max and decimal count. The bean always gets a range
        // of 0 to 1.275, which is 255 × 0.005, and 3 decimals.
        if (tidValue < 5) {
            return new Mode6Bean(tid, unit, valueDouble * adVal, 0, 1.275, 3);
        } else {
            // Example: tid "0A" (10) with value "19" gives 25 × 0.04 = 1.0 s, which getValue shows
            // as "1".
            return new Mode6Bean(tid, unit, valueDouble * adVal, minDouble * adVal, maxDouble * adVal, decimal);
        }
    }

    /**
     * Shorter form without limits: raw × 0.005 in volts with the fixed 0 to 1.275 range, the same
     * as the ids-below-5 case above. For example, "80" (128) gives 0.64 V.
     */
    public static Mode6Bean getOxygenBean(String tid, String value) {
        double valueDouble = Integer.parseInt(value, 16);
        double adVal = 0.005;
        return new Mode6Bean(tid, "V", valueDouble * adVal, 0, 1.275, 3);
    }


    /**
     * 根据换算标识计算数值、单位与小数位
     */
    public static Mode6Bean getMode6Bean(String tid, String mode, String value, String min, String max) {
        // All three readings are parsed as hex first; each branch below then rewrites or rescales
        // them together, so value, min and max always get the same treatment.
        double valueDouble = Integer.parseInt(value, 16);
        double minDouble = Integer.parseInt(min, 16);
        double maxDouble = Integer.parseInt(max, 16);
        double adVal = 1;
        int decimal = 0;
        // Defaults apply to any code not listed, including null or lowercase text such as "0a",
        // since equals is case sensitive: unit "N/A", factor 1 and no decimals.
        String unit = "N/A";
        // Each branch sets the unit, factor and decimals for one conversion code. Codes below "81"
        // treat the readings as unsigned, while "81" and the codes after it first fold readings
        // above 0x7FFF into negatives.
        if ("01".equals(mode)) {
            unit = "N/A";
        } else if ("02".equals(mode)) {
            unit = "N/A";
            adVal = 0.1;
            decimal = 1;
        } else if ("03".equals(mode)) {
            unit = "N/A";
            adVal = 0.01;
            decimal = 2;
        } else if ("04".equals(mode)) {
            unit = "N/A";
            adVal = 0.001;
            decimal = 3;
        } else if ("05".equals(mode)) {
            unit = "N/A";
            adVal = 3.05E-05;
            decimal = 3;
        } else if ("06".equals(mode)) {
            unit = "N/A";
            adVal = 0.000305;
            decimal = 3;
        } else if ("07".equals(mode)) {
            // Example: raw "0BB8" (3000) × 0.25 gives 750 rpm with no decimals.
            unit = "rpm";
            adVal = 0.25;
            decimal = 0;
        } else if ("08".equals(mode)) {
            unit = "km/h";
            adVal = 0.01;
            decimal = 2;
        } else if ("09".equals(mode)) {
            unit = "km/h";
        } else if ("0A".equals(mode)) {
            adVal = 0.000122;
            unit = "V";
            decimal = 4;
        } else if ("0B".equals(mode)) {
            unit = "V";
            adVal = 0.001;
            decimal = 3;
        } else if ("0C".equals(mode)) {
            unit = "V";
            adVal = 0.01;
            decimal = 3;
        } else if ("0D".equals(mode)) {
            unit = "mA";
            // 0.00390625 is 1/256, so raw "0100" (256) gives 1 mA, shown as "1".
            adVal = 0.00390625;
            decimal = 3;
        } else if ("0E".equals(mode)) {
            unit = "A";
            adVal = 0.001;
            decimal = 3;
        } else if ("0F".equals(mode)) {
            unit = "A";
            adVal = 0.01;
            decimal = 3;
        } else if ("10".equals(mode)) {
            unit = "s";
            adVal = 0.001;
            decimal = 3;
        } else if ("11".equals(mode)) {
            unit = "s";
            adVal = 0.1;
            decimal = 1;
        } else if ("12".equals(mode)) {
            unit = "s";
            decimal = 0;
        } else if ("13".equals(mode)) {
            unit = "Ohm";
            adVal = 0.001;
            decimal = 3;
        } else if ("14".equals(mode)) {
            unit = "kOhm";
            adVal = 0.001;
            decimal = 3;
        } else if ("15".equals(mode)) {
            unit = "kOhm";
        } else if ("16".equals(mode)) {
            unit = "℃";
            adVal = 1;
            decimal = 1;
            // The offset is applied here and the factor is set to 1, so the final multiply leaves
            // the result unchanged; raw "03E8" (1000) gives 1000 × 0.1 − 40 = 60 ℃.
            valueDouble = valueDouble * 0.1 - 40;
            minDouble = minDouble * 0.1 - 40;
            maxDouble = maxDouble * 0.1 - 40;
        } else if ("17".equals(mode)) {
            unit = "kPa";
            adVal = 0.01;
            decimal = 2;
        } else if ("18".equals(mode)) {
            unit = "kPa";
            adVal = 0.0117;
            decimal = 3;
        } else if ("19".equals(mode)) {
            unit = "kPa";
            adVal = 0.079;
            decimal = 3;
        } else if ("1A".equals(mode)) {
            unit = "kPa";
        } else if ("1B".equals(mode)) {
            unit = "kPa";
            // Factor 10 with no decimals: raw "0064" (100) gives 1000 kPa.
            adVal = 10;
            decimal = 0;
        } else if ("1C".equals(mode)) {
            unit = "°";
            adVal = 0.01;
            decimal = 2;
        } else if ("1D".equals(mode)) {
            unit = "°";
            adVal = 0.5;
            decimal = 1;
        } else if ("1E".equals(mode)) {
            unit = "lambda";
            adVal = 0.0305;
            decimal = 3;
        } else if ("1F".equals(mode)) {
            unit = "A/F ratio";
            adVal = 0.05;
            decimal = 2;
        } else if ("20".equals(mode)) {
            unit = "N/A";
            adVal = 0.0039062;
            decimal = 3;
        } else if ("21".equals(mode)) {
            unit = "Hz";
            adVal = 0.001;
            decimal = 3;
        } else if ("22".equals(mode)) {
            unit = "Hz";
        } else if ("23".equals(mode)) {
            unit = "MHz";
            adVal = 0.001;
            decimal = 3;
        } else if ("24".equals(mode)) {
            unit = "counts";
        } else if ("25".equals(mode)) {
            unit = "km";
        } else if ("26".equals(mode)) {
            unit = "V/ms";
            adVal = 0.0001;
            decimal = 4;
        } else if ("27".equals(mode)) {
            unit = "g/s";
            adVal = 0.01;
            decimal = 2;
        } else if ("28".equals(mode)) {
            unit = "g/s";
        } else if ("29".equals(mode)) {
            unit = "kPa/s";
            adVal = 0.00025;
            decimal = 3;
        } else if ("2A".equals(mode)) {
            unit = "kg/h";
            adVal = 0.001;
            decimal = 3;
        } else if ("2B".equals(mode)) {
            unit = "switches";
        } else if ("2C".equals(mode)) {
            unit = "g/cyl";
            adVal = 0.01;
            decimal = 2;
        } else if ("2D".equals(mode)) {
            unit = "mg/unoke";
            adVal = 0.01;
            decimal = 3;
        } else if ("2E".equals(mode)) {
            unit = "N/A";
        } else if ("2F".equals(mode)) {
            unit = "%";
            adVal = 0.01;
            decimal = 2;
        } else if ("30".equals(mode)) {
            unit = "%";
            adVal = 0.001526;
            decimal = 2;
        } else if ("31".equals(mode)) {
            unit = "L";
            adVal = 0.001;
            decimal = 3;
        } else if ("32".equals(mode)) {
            unit = "inch";
            adVal = 3.05E-05;
            decimal = 3;
        } else if ("33".equals(mode)) {
            unit = "lambda";
            adVal = 0.00024414;
            decimal = 2;
        } else if ("34".equals(mode)) {
            unit = "min";
        } else if ("35".equals(mode)) {
            unit = "s";
            adVal = 0.01;
            decimal = 2;
        } else if ("36".equals(mode)) {
            unit = "g";
            adVal = 0.01;
            decimal = 2;
        } else if ("37".equals(mode)) {
            unit = "g";
            adVal = 0.1;
            decimal = 2;
        } else if ("38".equals(mode)) {
            unit = "g";
        } else if ("39".equals(mode)) {
            unit = "%";
            // Readings are centred on 32768 and divided by 100 here, with the factor left at its
            // default of 1. Raw "8064" (32868) gives 1.00 % and "7F9C" (32668) gives -1.00 %.
            valueDouble = (valueDouble - 32768) / 100;
            minDouble = (minDouble - 32768) / 100;
            maxDouble = (maxDouble - 32768) / 100;
            decimal = 2;
        } else if ("81".equals(mode)) {
            unit = "N/A";
            // Readings above 0x7FFF have 0xFFFF subtracted, so raw 0xFFF6 (65526) becomes -9;
            // lower readings stay as they are. The factor is applied afterwards, so the sign
            // carries through scaling.
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("82".equals(mode)) {
            unit = "N/A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            // Example with factor 0.1: raw 0xFFF6 becomes -9 above and then -0.9, shown with one
            // decimal.
            adVal = 0.1;
            decimal = 1;
        } else if ("83".equals(mode)) {
            unit = "N/A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.01;
            decimal = 2;
        } else if ("84".equals(mode)) {
            unit = "N/A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.001;
            decimal = 3;
        } else if ("85".equals(mode)) {
            unit = "N/A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 3.05E-05;
            decimal = 3;
        } else if ("86".equals(mode)) {
            unit = "N/A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.000305;
            decimal = 3;
        } else if ("8A".equals(mode)) {
            unit = "V";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.000122;
            decimal = 4;
        } else if ("8B".equals(mode)) {
            unit = "V";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.001;
            decimal = 3;
        } else if ("8C".equals(mode)) {
            unit = "V";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.01;
            decimal = 2;
        } else if ("8D".equals(mode)) {
            unit = "mA";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.00390625;
            decimal = 3;
        } else if ("8E".equals(mode)) {
            unit = "A";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.001;
            decimal = 3;
        } else if ("90".equals(mode)) {
            unit = "s";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.001;
            decimal = 3;
        } else if ("96".equals(mode)) {
            unit = "℃";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.1;
            decimal = 1;
        } else if ("9C".equals(mode)) {
            unit = "°";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.01;
            decimal = 2;
        } else if ("9D".equals(mode)) {
            unit = "°";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
            adVal = 0.5;
            decimal = 1;
        } else if ("A8".equals(mode)) {
            // Factor 1 and the default of 0 decimals, so only the sign fold changes the readings.
            adVal = 1;
            unit = "g/s";
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("A9".equals(mode)) {
            unit = "Pa/s";
            adVal = 0.25;
            decimal = 2;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("AF".equals(mode)) {
            unit = "%";
            adVal = 0.01;
            decimal = 2;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("B0".equals(mode)) {
            unit = "%";
            adVal = 3.052E-3;
            decimal = 2;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("B1".equals(mode)) {
            unit = "mV/s";
            // Factor 2 with the default of 0 decimals: raw 0x0010 (16) gives 32 mV/s.
            adVal = 2;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("FD".equals(mode)) {
            unit = "kPa";
            adVal = 0.001;
            decimal = 3;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        } else if ("FE".equals(mode)) {
            unit = "Pa";
            adVal = 0.25;
            decimal = 2;
            if (valueDouble > 0x7FFF) {
                valueDouble -= 0xFFFF;
            }
            if (minDouble > 0x7FFF) {
                minDouble -= 0xFFFF;
            }
            if (maxDouble > 0x7FFF) {
                maxDouble -= 0xFFFF;
            }
        }

        // Multiplying last applies one factor to value, min and max, and the bean then rounds each
        // to decimal places when read. For example, code "05" with raw 0x8000 gives 32768 ×
        // 3.05E-05 = 0.999424, shown as "0.999".
        return new Mode6Bean(tid, unit, valueDouble * adVal, minDouble * adVal, maxDouble * adVal, decimal);
    }
}
