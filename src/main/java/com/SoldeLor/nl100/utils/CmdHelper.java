package com.SoldeLor.nl100.utils;

import android.content.Context;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.CmdBean;
import com.SoldeLor.nl100.bean.Mode6Bean;

import java.util.ArrayList;
import java.util.List;

/**
 * Display names for the oxygen sensor tests: mode 06 monitor ids (OBDMIDs, SAE J1979), mode 05
 * test ids, and the sensor ids of PID 13.
 */
public class CmdHelper {

    /**
     * One bean per mode 06 request "06" + OBDMID, named after the monitor, in list order.
     */
    public static List<CmdBean> getCmdBeanList(Context context, List<String> cmdList) {
        List<CmdBean> beans = new ArrayList<>();
        for (String cmd : cmdList) {
            beans.add(new CmdBean(cmd, getMonitorName(context, Integer.parseInt(cmd.substring(2, 4), 16))));
        }
        return beans;
    }

    /**
     * One bean per mode 05 request "05" + TID + sensor id, named after the test id. The names come
     * from the "tid_xx" string resources through Mode6Bean; when one is missing the TID itself is
     * the name.
     */
    public static List<CmdBean> getCmdBeanList1(Context context, List<String> cmdList) {
        List<CmdBean> beans = new ArrayList<>();
        for (String cmd : cmdList) {
            String tid = cmd.substring(2, 4);
            String name;
            try {
                name = Mode6Bean.getNameByTid(tid);
            } catch (RuntimeException e) {
                name = tid;
            }
            beans.add(new CmdBean(cmd, name));
        }
        return beans;
    }

    /**
     * Sensor ids "01" to "08" of PID 13 are bank 1 sensors 1-4, then bank 2 sensors 1-4. Any
     * other id is returned as it is.
     */
    public static String getNameBySensorId(String sensorId) {
        switch (sensorId) {
            case "01":
                return ResUtil.getString(R.string.live_bank1_sensor1);
            case "02":
                return ResUtil.getString(R.string.live_bank1_sensor2);
            case "03":
                return ResUtil.getString(R.string.live_bank1_sensor3);
            case "04":
                return ResUtil.getString(R.string.live_bank1_sensor4);
            case "05":
                return ResUtil.getString(R.string.live_bank2_sensor1);
            case "06":
                return ResUtil.getString(R.string.live_bank2_sensor2);
            case "07":
                return ResUtil.getString(R.string.live_bank2_sensor3);
            case "08":
                return ResUtil.getString(R.string.live_bank2_sensor4);
            default:
                return sensorId;
        }
    }

    /**
     * The J1979 name of monitor id mid. Sensor monitors count four sensors per bank, so 0x01 is
     * bank 1 sensor 1 and 0x05 bank 2 sensor 1. Unassigned ids below 0xE1 are ISO reserved,
     * 0xE1 and up manufacturer defined.
     */
    private static String getMonitorName(Context context, int mid) {
        if (mid >= 0x01 && mid <= 0x10) {
            return context.getString(R.string.utils_mid_o2_sensor, (mid - 0x01) / 4 + 1, (mid - 0x01) % 4 + 1);
        } else if (mid >= 0x21 && mid <= 0x24) {
            return context.getString(R.string.utils_mid_catalyst, mid - 0x20);
        } else if (mid >= 0x31 && mid <= 0x34) {
            return context.getString(R.string.utils_mid_egr, mid - 0x30);
        } else if (mid >= 0x35 && mid <= 0x38) {
            return context.getString(R.string.utils_mid_vvt, mid - 0x34);
        } else if (mid == 0x39) {
            return context.getString(R.string.utils_mid_evap_0150);
        } else if (mid == 0x3A) {
            return context.getString(R.string.utils_mid_evap_0090);
        } else if (mid == 0x3B) {
            return context.getString(R.string.utils_mid_evap_0040);
        } else if (mid == 0x3C) {
            return context.getString(R.string.utils_mid_evap_0020);
        } else if (mid == 0x3D) {
            return context.getString(R.string.utils_mid_purge_flow);
        } else if (mid >= 0x41 && mid <= 0x50) {
            return context.getString(R.string.utils_mid_o2_heater, (mid - 0x41) / 4 + 1, (mid - 0x41) % 4 + 1);
        } else if (mid >= 0x61 && mid <= 0x64) {
            return context.getString(R.string.utils_mid_heated_catalyst, mid - 0x60);
        } else if (mid >= 0x71 && mid <= 0x74) {
            return context.getString(R.string.utils_mid_secondary_air, mid - 0x70);
        } else if (mid >= 0x81 && mid <= 0x84) {
            return context.getString(R.string.utils_mid_fuel_system, mid - 0x80);
        } else if (mid >= 0x85 && mid <= 0x86) {
            return context.getString(R.string.utils_mid_boost_pressure, mid - 0x84);
        } else if (mid >= 0x90 && mid <= 0x91) {
            return context.getString(R.string.utils_mid_nox_adsorber, mid - 0x8F);
        } else if (mid >= 0x98 && mid <= 0x99) {
            return context.getString(R.string.utils_mid_nox_catalyst, mid - 0x97);
        } else if (mid == 0xA1) {
            return context.getString(R.string.utils_mid_misfire_general);
        } else if (mid >= 0xA2 && mid <= 0xAD) {
            return context.getString(R.string.utils_mid_misfire_cylinder, mid - 0xA1);
        } else if (mid >= 0xB0 && mid <= 0xB1) {
            return context.getString(R.string.utils_mid_pm_filter, mid - 0xAF);
        } else if (mid >= 0xE1) {
            return context.getString(R.string.manufacturer_defined);
        }
        return context.getString(R.string.iso_reserved);
    }
}
