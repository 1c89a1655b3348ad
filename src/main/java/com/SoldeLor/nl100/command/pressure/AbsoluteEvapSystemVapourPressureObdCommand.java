/*
 * Reads the absolute evap system vapour pressure as a two-byte unsigned value scaled to kPa with
 * one decimal, or NODATA when checkResult rejects the reply. The default command is 0153.
 */
package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

public class AbsoluteEvapSystemVapourPressureObdCommand extends ObdCommand {

    /**
     * "kPa"
     */
    private double pressure;

    /**
     * Instantiates a new absolute evap system vapour pressure obd command.
     */
    public AbsoluteEvapSystemVapourPressureObdCommand() {
        super("0153");
    }

    /**
     * Instantiates a new absolute evap system vapour pressure obd command.
     *
     * @param readCommand the read command
     */
    public AbsoluteEvapSystemVapourPressureObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String originResult = getResult();
        if (checkResult(originResult)) {
            String[] response = originResult.split("4" + cmd.substring(1));
            originResult = response[1];
            // A and B form an unsigned 16-bit value, so 0x4E20 is 20000, and dividing by 200 gives
            // 100.0 kPa. The maximum, 0xFFFF, gives 327.7.
            double value = Integer.parseInt(originResult.substring(0, 2), 16) * 256.0 + Integer.parseInt(originResult.substring(2, 4), 16);
            value = value / 200;
            result = String.format("%.1f", value);
            // The unrounded value of the last successful parse is kept here, and a rejected reply
            // leaves the earlier value in place.
            pressure = value;
        }
        return result;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_absolute_evap_system_vapour_pressure);
    }

    @Override
    public String getEName() {
        return "Absolute Evap system Vapour Pressure";
    }

    @Override
    public String getUnit() {
        return "kPa";
    }
}
