/*
 * Names the reading requested with code "010F", or a code the caller passes. Reply parsing is
 * inherited from TemperatureObdCommand, getName gives a localized label and getEName a fixed
 * English one.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Air Intake Temperature
 */
public class AirIntakeTemperatureObdCommand extends TemperatureObdCommand {
    public AirIntakeTemperatureObdCommand() {
        super("010F");
    }

    public AirIntakeTemperatureObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_air_intake_temperature);
    }
    @Override
    public String getEName() {
        return "Air Intake Temperature";
    }
}
