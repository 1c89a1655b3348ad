/*
 * Sends PID 61 and leaves parsing, the 125 offset and the % unit to TorqueObdCommand; this class
 * only adds the two display names.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Driver's demand engine torque, PID 61: A-125 % of the reference torque.
 */
public class DriverDemandTorqueObdCommand extends TorqueObdCommand {

    public DriverDemandTorqueObdCommand() {
        super("0161");
    }

    /**
     * The given cmd must keep the "01xx" shape, because the parent splits the reply on "4" plus
     * cmd without its first character.
     */
    public DriverDemandTorqueObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.driver_demand_engine_percent_torque);
    }

    @Override
    public String getEName() {
        return "Driver's Demand Engine - Percent Torque";
    }
}
