/*
 * Supplies only the PID 5B request and the names; parsing and the percent scale come from
 * PercentageObdCommand.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Hybrid battery pack remaining life, PID 5B: A·100/255 %.
 */
public class HybridBatteryLifeObdCommand extends PercentageObdCommand {

    public HybridBatteryLifeObdCommand() {
        super("015B");
    }

    /**
     * Lets a caller send another request under the same names.
     */
    public HybridBatteryLifeObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.hybrid_battery_pack_remaining_life);
    }

    @Override
    public String getEName() {
        return "Hybrid Battery Pack Remaining Life";
    }
}
