package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * The type Fuel rail pressure (diesel, or gasoline direct injection).
 */
public class FuelRailPressure2ObdCommand extends ObdCommand {

    /**
     * Stored in whole kPa. The maximum, 65535 * 10, fits in an int.
     */
    private int pressure;

    /**
     * Instantiates a new Fuel rail pressure (diesel, or gasoline direct injection).
     */
    public FuelRailPressure2ObdCommand() {
        super("0123");
    }

    /**
     * Instantiates a new Fuel rail pressure (diesel, or gasoline direct injection).
     *
     * @param readCommand the read command
     */
    public FuelRailPressure2ObdCommand(String readCommand) {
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
            // Ten kPa per count. For example, 0x0064 (100) gives 1000 kPa, or about 145.0 psi.
            // substring(2) is the second byte of the four-character slice.
            int value = 10 * (Integer.parseInt(result.substring(0, 2), 16) * 256 + Integer.parseInt(result.substring(2), 16));
            pressure = value;

            formatResult = String.format("%d", value);

            if (useImperialUnits) {
                // The psi output is rounded to one decimal place, whereas kPa is shown as an
                // integer.
                formatResult = String.format("%.1f", getImperialUnit());
            }
        }

        return formatResult;
    }

    @Override
    public String getUnit() {
        String unit = "kPa";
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
        // Depends on the value stored by the last successful getFormattedResult call, and returns
        // 0 before one has happened.
        return Float.valueOf(Double.valueOf(pressure * 0.145037738).toString());
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_rail_pressure2);
    }

    @Override
    public String getEName() {
        return "Fuel Rail Pressure(diesel)";
    }
}
