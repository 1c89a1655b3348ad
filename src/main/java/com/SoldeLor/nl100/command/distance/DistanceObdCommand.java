/*
 * Decodes a two-byte distance reply into whole kilometres and offers it in kilometres or miles.
 * getFormattedResult parses the reply and stores the value in a field, while getDistance and
 * getDistanceWithoutUnit only read that field, so they report 0 until getFormattedResult has run
 * on a valid reply.
 */
package com.SoldeLor.nl100.command.distance;

import com.SoldeLor.nl100.command.common.ObdCommand;

/**
 * <ul>
 * <li/>长度：两个字节,km
 * <li/>比例：1km/bit（位）
 * <li/>范围：0km-65535km
 * </ul>
 */
public abstract class DistanceObdCommand extends ObdCommand {

    /**
     * Holds the last decoded distance in km, and it keeps the earlier value when a later reply
     * fails the check.
     */
    private int distance;

    public DistanceObdCommand(final String cmd) {
        super(cmd);
    }

    /**
     * 结果单位km
     */
    @Override
    public String getFormattedResult() {
        String temResult = "";
        String result = getResult();
        if (checkResult(result)) {
            // Splitting on "4" plus the request without its first character, e.g. "4131" for
            // "0131", leaves the data after the last echo; A=0x01, B=0x2C gives 1*256+44 = 300 km.
            String[] temp = result.split("4" + cmd.substring(1));
            String resultTemp = (temp[temp.length - 1]).substring(0, 4);
            int d1 = Integer.parseInt(resultTemp.substring(0, 2), 16);
            int d2 = Integer.parseInt(resultTemp.substring(2), 16);
            distance = d1 * 256 + d2;
            temResult = String.format("%d", distance);
        } else {
            temResult = "NODATA";
        }
        return temResult;
    }

    public String getDistance(boolean isMetric) {
        if (isMetric) {
            return distance + " km";
        } else {
            // Miles use the factor 0.62137, so 300 km prints as "186.41miles" with no space before
            // the unit.
            return String.format("%.2f", (float) distance * 0.62137f) + "miles";
        }
    }

    public String getDistanceWithoutUnit(boolean isMetric) {
        return isMetric ? distance + "" : String.format("%.2f", (float) distance * 0.62137f);
    }

    @Override
    public String getUnit() {
        return "km";
    }
}
