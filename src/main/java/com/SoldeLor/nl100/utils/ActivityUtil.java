/*
 * Maps eleven integer feature codes to the activity class that handles each one, so callers can
 * choose a screen by number.
 */
package com.SoldeLor.nl100.utils;

import com.SoldeLor.nl100.activity.BatteryActivity;
import com.SoldeLor.nl100.activity.ClearActivity;
import com.SoldeLor.nl100.activity.FreezeFrameActivity;
import com.SoldeLor.nl100.activity.ImActivity;
import com.SoldeLor.nl100.activity.LiveCustomActivity;
import com.SoldeLor.nl100.activity.MilStatusActivity;
import com.SoldeLor.nl100.activity.Mode6Activity;
import com.SoldeLor.nl100.activity.O2SensorActivity;
import com.SoldeLor.nl100.activity.ReadCodesActivity;
import com.SoldeLor.nl100.activity.VehicleInfoActivity;
import com.SoldeLor.nl100.activity.VehicleReportActivity;

public class ActivityUtil {
    /**
     * Codes run from 1 to 11 without gaps, and getActivity has exactly one case for each of them.
     */
    public static final int ACTION_DTC = 1;
    public static final int ACTION_IM = 2;
    public static final int ACTION_LIVE = 3;
    public static final int ACTION_MODE6 = 4;
    public static final int ACTION_FREEZE_FRAME = 5;
    public static final int ACTION_BATTERY = 6;
    public static final int ACTION_O2SENSOR = 7;
    public static final int ACTION_MIL = 8;
    public static final int ACTION_VEHICLE_INFO = 9;
    public static final int ACTION_VEHICLE_REPORT = 10;
    public static final int ACTION_CLEAR_CODE = 11;

    /**
     * Returns null for any value outside 1 to 11, for example 0 or 12, so callers must check the
     * result before using it as a class.
     */
    public static Class<?> getActivity(int action){
        Class<?> clazz = null;
        // The cases are not in numeric order, but each of the eleven codes maps to exactly one
        // class and no two codes share a class.
        switch (action){
            case ACTION_CLEAR_CODE:
                clazz = ClearActivity.class;
                break;
            case ACTION_DTC:
                clazz = ReadCodesActivity.class;
                break;
            case ACTION_IM:
                clazz = ImActivity.class;
                break;
            case ACTION_LIVE:
                clazz = LiveCustomActivity.class;
                break;
            case ACTION_MODE6:
                clazz = Mode6Activity.class;
                break;
            case ACTION_FREEZE_FRAME:
                clazz = FreezeFrameActivity.class;
                break;
            case ACTION_O2SENSOR:
                clazz = O2SensorActivity.class;
                break;
            case ACTION_MIL:
                clazz = MilStatusActivity.class;
                break;
            case ACTION_BATTERY:
                clazz = BatteryActivity.class;
                break;
            case ACTION_VEHICLE_INFO:
                clazz = VehicleInfoActivity.class;
                break;
            case ACTION_VEHICLE_REPORT:
                clazz = VehicleReportActivity.class;
                break;
        }
        return clazz;
    }
}
