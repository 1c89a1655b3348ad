/*
 * Sends PID 0D and returns the speed byte as a whole number of km/h, or NODATA when the reply
 * fails checkResult.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 车速
 * <ul>
 * <li/>单位：km/h
 * <li/>长度：1个字节
 * <li/>范围：0-255km/h
 *     <p/> Formula: A
 * </ul>
 */
public class VehicleSpeedObdCommand extends ObdCommand {

    public VehicleSpeedObdCommand() {
        super("010D");
    }

    public VehicleSpeedObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            // Element 1 holds the hex text after the "410D" header for the default request.
            String data = result.split("4" + cmd.substring(1))[1];
            // There is no scaling, so a data byte of 0x3C gives "60", and nothing above 255 can be
            // shown.
            return Integer.parseInt(data.substring(0, 2), 16) + "";
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.vehicle_speed);
    }

    @Override
    public String getEName() {
        return "Vehicle Speed";
    }

    @Override
    public String getUnit() {
        return "km/h";
    }
}
