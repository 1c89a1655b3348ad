/*
 * Requests the fuel tank level (mode 01 PID 2F by default) as a percentage decoded by
 * PercentageObdCommand. This class adds only the request code and its names.
 */
package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.PercentageObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 燃料箱液位
 * <ul>
 * <li/>单位：%
 * </ul>
 */
public class FuelLevelObdCommand extends PercentageObdCommand {

    public FuelLevelObdCommand() {
        super("012F");
    }

    public FuelLevelObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_level);
    }

    @Override
    public String getEName() {
        return "Fuel Level";
    }
}
