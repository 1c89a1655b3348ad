package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

public class FuelRailPressure1ObdCommand extends ObdCommand {

    /**
     * Always kept in kPa, even when imperial output is selected. getImperialUnit converts it.
     */
    private double pressure;

    /**
     * Instantiates a new Fuel Rail Pressure (relative to manifold vacuum).
     */
    public FuelRailPressure1ObdCommand() {
        super("0122");
    }

    /**
     * Instantiates a new Fuel Rail Pressure (relative to manifold vacuum).
     *
     * @param readCommand the read command
     */
    public FuelRailPressure1ObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formatResult = "NODATA";
        if (checkResult(result)) {
            String prefix = "4" + cmd.substring(1);
            String resultArray[] = result.split(prefix);
            result = resultArray[1];
            result = result.substring(0, 4);
            // 0.079 kPa per count. For example, 0x03E8 (1000) gives 79.00 kPa, or about 11.5 psi.
            double value = 0.079 * (Integer.parseInt(result.substring(0, 2), 16) * 256 + Integer.parseInt(result.substring(2, 4), 16));
            pressure = value;
            formatResult = String.format("%.2f", value);

            if (useImperialUnits) {
                // The psi figure is rounded to one decimal place, whereas kPa uses two.
                formatResult = String.format("%.1f", getImperialUnit());
            }
        }
        return formatResult;
    }

    @Override
    public String getUnit() {
        String unit = "kPa";
        // This must agree with the useImperialUnits setting used when the result was formatted, or
        // the label will not match the number.
        if (useImperialUnits) {
            unit = "psi";
        }
        return unit;
    }

    /**
     * Returns the value in the units used by this command
     *
     * @return the fuel rail pressure in psi
     */
    public float getImperialUnit() {
        // Reads the last stored pressure, which is 0 before any successful parse. The value goes
        // through a String to become a float.
        return Float.valueOf(Double.valueOf(pressure * 0.145037738).toString());
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_rail_pressure1);
    }

    @Override
    public String getEName() {
        return "Fuel Rail Pressure(relative to manifold vacuum)";
    }
}
