package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class FuelRailPressure3ObdCommand extends FuelRailPressure2ObdCommand {

    /**
     * Instantiates a new Fuel rail pressure (absolute).
     */
    public FuelRailPressure3ObdCommand() {
        // Default PID 0159. It keeps the parent's 10 kPa-per-count formula and the kPa/psi
        // handling.
        super("0159");
    }

    /**
     * Instantiates a new Fuel rail pressure (absolute).
     *
     * @param readCommand the read command
     */
    public FuelRailPressure3ObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_rail_pressure3);
    }

    @Override
    public String getEName() {
        return "Fuel Rail Pressure(absolute)";
    }
}
