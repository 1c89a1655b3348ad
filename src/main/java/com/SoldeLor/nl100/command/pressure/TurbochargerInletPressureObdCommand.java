/*
 * Two sensors share the PID 6F reply. The position picks one byte after the support byte and
 * returns it unscaled in kPa, or NODATA when that sensor is not reported.
 */
package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 涡轮增压器压气机进口压力（PID 6F）。A 为支持位，B 为传感器 A、C 为传感器 B（1 kPa/bit）。
 */
public class TurbochargerInletPressureObdCommand extends ObdCommand {
    private final int mPosition;

    /**
     * 0: sensor A (byte B), 1: sensor B (byte C); each needs its support bit (bit 0, 1 of A).
     */
    public TurbochargerInletPressureObdCommand(int position) {
        super("016F");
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
        // A support byte of 0x02 means only sensor B is present, so position 0 yields NODATA.
        if (((support >> mPosition) & 1) == 0) {
            return "NODATA";
        }
        // Each sensor has one byte: position 1 reads characters 4 and 5 (byte C), and 0x65 there
        // gives 101 kPa.
        int start = 2 + 2 * mPosition;
        return Integer.parseInt(data.substring(start, start + 2), 16) + "";
    }

    @Override
    public String getName() {
        return ResUtil.getString(mPosition == 0
                ? R.string.turbocharger_compressor_inlet_pressure_sensor_a
                : R.string.turbocharger_compressor_inlet_pressure_sensor_b);
    }

    @Override
    public String getEName() {
        return "Turbocharger Compressor Inlet Pressure Sensor " + (mPosition == 0 ? "A" : "B");
    }

    @Override
    public String getUnit() {
        return "kPa";
    }
}
