/*
 * Supplies only the PID 52 request and the names; parsing and the percent scale come from
 * PercentageObdCommand.
 */
package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.PercentageObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Alcohol (ethanol) fuel percentage, PID 52: A·100/255 %.
 */
public class AlcoholFuelObdCommand extends PercentageObdCommand {

    public AlcoholFuelObdCommand() {
        super("0152");
    }

    /**
     * Lets a caller send another request under the same names and percent decoding.
     */
    public AlcoholFuelObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.alcohol_fuel);
    }

    @Override
    public String getEName() {
        return "Ethanol Fuel Percentage";
    }
}
