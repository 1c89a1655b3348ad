package com.SoldeLor.nl100.utils;

import android.content.Context;
import android.text.TextUtils;

import com.SoldeLor.nl100.bean.UnitBean;

import java.math.BigDecimal;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Small shared helpers: account formats, the app version, PID support, and the metric/imperial
 * units of the live data.
 */
public class CommUtils {

    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /**
     * An optional "+" and 6 to 15 digits. Serial numbers start with a letter, so they never match.
     */
    private static final Pattern PHONE = Pattern.compile("^\\+?\\d{6,15}$");

    /**
     * Unit pairs by CmdInfo.unitChoose (0 means the unit has no imperial form). Each row is the
     * metric label, the imperial label, and imperial = (metric + preOffset) * scale + postOffset.
     * Rows 3 and 4 are both kPa: gauge pressures go to psi, absolute ones (MAP, BARO) to inHg.
     * Rows 7 and 8 both go to inH2O, from Pa and from kPa.
     */
    private static final String[] METRIC_UNITS = {"", "℃", "km", "kPa", "kPa", "km/h", "g/s", "Pa", "kPa", "L/h", "Nm"};
    private static final String[] IMPERIAL_UNITS = {"", "℉", "mile", "psi", "inHg", "mph", "lb/min", "inH2O", "inH2O", "gal/h", "lb·ft"};
    private static final double[] SCALES = {1, 1.8, 0.6213712, 0.1450377, 0.2952999, 0.6213712, 0.1322774,
            0.004014631, 4.014631, 0.2641720, 0.7375621};
    private static final double[] POST_OFFSETS = {0, 32, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    public static boolean isEmail(String account) {
        return !TextUtils.isEmpty(account) && EMAIL.matcher(account.trim()).matches();
    }

    public static boolean isPhoneNumber(String account) {
        return !TextUtils.isEmpty(account) && PHONE.matcher(account.trim()).matches();
    }

    public static String getVersionName(Context context) {
        return AppPropertyUtil.getVersionName(context);
    }

    /**
     * supportedPids holds the answers to 0100, 0120 ... 0180 as 32-character bit strings ("----"
     * or "NODATA" for a block without answer). Bit n-1 of block (n-1)/32 tells whether PID n is
     * supported; pid is a mode 01 request such as "010C". A null list supports nothing.
     */
    public static boolean isSupport(List<String> supportedPids, String pid) {
        if (supportedPids == null || pid == null) {
            return false;
        }
        String p = pid.replace(" ", "");
        if (p.length() < 4) {
            return false;
        }
        int number;
        try {
            number = Integer.parseInt(p.substring(2, 4), 16);
        } catch (NumberFormatException e) {
            return false;
        }
        if (number == 0) {
            return false;
        }
        int block = (number - 1) / 32;
        int bit = (number - 1) % 32;
        if (block >= supportedPids.size()) {
            return false;
        }
        String bits = supportedPids.get(block);
        return bits != null && bits.length() > bit && bits.charAt(bit) == '1';
    }

    /**
     * True unless unit is one of the imperial labels that getUnit gives. Empty and unknown units
     * count as metric.
     */
    public static boolean isMetric(String unit) {
        if (TextUtils.isEmpty(unit)) {
            return true;
        }
        for (int i = 1; i < IMPERIAL_UNITS.length; i++) {
            if (IMPERIAL_UNITS[i].equals(unit)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The converter for unit pair unitChoose. Values are stored metric: the metric converter keeps
     * them and rounds to metricDecimal, the imperial one converts them and rounds to
     * imperialDecimal. Returns null when unitChoose is null, 0 or unknown.
     */
    public static UnitBean getUnit(Integer unitChoose, boolean isMetric, Integer metricDecimal, Integer imperialDecimal) {
        if (unitChoose == null || unitChoose <= 0 || unitChoose >= METRIC_UNITS.length) {
            return null;
        }
        int index = unitChoose;
        UnitBean bean = new UnitBean();
        if (isMetric) {
            bean.setUnit(METRIC_UNITS[index]);
            bean.setScale(1, 0, 0);
            bean.setDecimal(metricDecimal == null ? 0 : metricDecimal);
        } else {
            bean.setUnit(IMPERIAL_UNITS[index]);
            bean.setScale(SCALES[index], 0, POST_OFFSETS[index]);
            bean.setDecimal(imperialDecimal == null ? 0 : imperialDecimal);
        }
        return bean;
    }

    /**
     * value rounded half up to decimal places, e.g. (1, 99.21875f) gives "99.2".
     */
    public static String getValueByDecimal(int decimal, float value) {
        return new BigDecimal(String.valueOf(value)).setScale(decimal, BigDecimal.ROUND_HALF_UP).toString();
    }

    /**
     * 1 when bit count of status is set, else 0.
     */
    public static int getState(int status, int count) {
        return (status & (1 << count)) == 0 ? 0 : 1;
    }

    /**
     * The characters of str as hex, two digits each, e.g. "AT" gives "4154".
     */
    public static String toHexString(String str) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < str.length(); i++) {
            sb.append(String.format("%02x", (int) str.charAt(i)));
        }
        return sb.toString();
    }
}
