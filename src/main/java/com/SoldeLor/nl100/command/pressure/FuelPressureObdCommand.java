/*
 * Fuel pressure reading built on PressureObdCommand, with 010A as the default command. Only the
 * scaling hook and the names differ from the parent.
 */
package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * The fuel pressure
 */
public class FuelPressureObdCommand extends PressureObdCommand {
    /**
     * Instantiates a new fuel pressure
     */
    public FuelPressureObdCommand() {
        super("010A");
    }

    /**
     * Instantiates a new fuel pressure
     */
    public FuelPressureObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    protected final int preparePressureValue() {
        // Triples the parent's tempValue, so 100 becomes 300. The method is final, so subclasses
        // cannot change the scaling.
        return tempValue * 3;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_pressure);
    }

    @Override
    public String getEName() {
        return "Fuel Pressure";
    }
}
