/*
 * Three readings share one PID 6D reply. mPosition decides which field is read, which names are
 * shown and which unit applies, and the support byte gates each field. Any position above 1 is
 * treated like 2 throughout.
 */
package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 燃油压力控制系统（PID 6D）。A 为支持位（bit0 起），其后：B-C 目标油轨压力，D-E 油轨压力
 * （各 10 kPa/bit），F 油轨温度（A-40 ℃）。
 */
public class FuelPressureControlSystemObdCommand extends ObdCommand {
    private final int mPosition;

    /**
     * 0: commanded rail pressure, 1: rail pressure (kPa), 2: rail temperature (℃). Each needs its
     * support bit (bit 0, 1, 2 of byte A).
     */
    public FuelPressureControlSystemObdCommand(int position) {
        super("016D");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (!checkResult(result)) {
            return "NODATA";
        }
        String data = result.split("4" + cmd.substring(1))[1];
        int support = Integer.parseInt(data.substring(0, 2), 16);
        // The position is also the bit number, so a support byte of 0x03 allows both pressures but
        // gives NODATA for the temperature.
        if (((support >> mPosition) & 1) == 0) {
            return "NODATA";
        }
        switch (mPosition) {
            case 0:
                // Characters 2 to 5 are bytes B and C, read in 10 kPa steps, so 0x0BB8 (3000)
                // gives 30000.
                return (Integer.parseInt(data.substring(2, 6), 16) * 10) + "";
            case 1:
                // Bytes D and E sit at characters 6 to 9 and use the same 10 kPa scale as the
                // commanded pressure.
                return (Integer.parseInt(data.substring(6, 10), 16) * 10) + "";
            default:
                // Byte F alone, at characters 10 and 11, is offset by 40, so 0x5A (90) gives 50 ℃.
                return (Integer.parseInt(data.substring(10, 12), 16) - 40) + "";
        }
    }

    @Override
    public String getName() {
        switch (mPosition) {
            case 0:
                return ResUtil.getString(R.string.commanded_fuel_rail_pressure);
            case 1:
                return ResUtil.getString(R.string.fuel_rail_pressure);
            default:
                return ResUtil.getString(R.string.fuel_rail_temperature_a);
        }
    }

    @Override
    public String getEName() {
        switch (mPosition) {
            case 0:
                return "Commanded Fuel Rail Pressure";
            case 1:
                return "Fuel Rail Pressure";
            default:
                return "Fuel Rail Temperature";
        }
    }

    @Override
    public String getUnit() {
        // This matches the default branch of getFormattedResult, where positions 2 and up are
        // temperatures.
        return mPosition < 2 ? "kPa" : "℃";
    }
}
