/*
 * Sends PID 51 and reports the fuel type as text rather than a number. The code byte is looked up
 * in a fixed name table, with a fallback text for codes the table lacks. No unit is set here.
 */
package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>Fuel type, PID 51
 * <li/>长度：1个字节
 *     <p/> Formula: SAE J1979 fuel type coding
 * </ul>
 */
public class FuelTypeObdCommand extends ObdCommand {
    /**
     * An entry's place in the array is its code, covering 24 entries for codes 0 to 23. Inserting
     * or removing an entry shifts every later name to the wrong code.
     */
    private static final String[] TYPES = {
            "Not available",
            "Gasoline",
            "Methanol",
            "Ethanol",
            "Diesel",
            "LPG",
            "CNG",
            "Propane",
            "Electric",
            "Bifuel running Gasoline",
            "Bifuel running Methanol",
            "Bifuel running Ethanol",
            "Bifuel running LPG",
            "Bifuel running CNG",
            "Bifuel running Propane",
            "Bifuel running Electricity",
            "Bifuel running electric and combustion engine",
            "Hybrid gasoline",
            "Hybrid Ethanol",
            "Hybrid Diesel",
            "Hybrid Electric",
            "Hybrid running electric and combustion engine",
            "Hybrid Regenerative",
            "Bifuel running diesel"};

    public FuelTypeObdCommand() {
        super("0151");
    }

    public FuelTypeObdCommand(final String cmd) {
        super(cmd);
    }

    /**
     * The name of the fuel type; codes beyond the table are shown as "ISO/SAE reserved (0x..)".
     */
    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String data = result.split("4" + cmd.substring(1))[1];
            int code = Integer.parseInt(data.substring(0, 2), 16);
            // Two hex digits parse to 0..255, so only the upper bound needs checking. For example,
            // 0x04 gives "Diesel" and 0x18 (24) gives "ISO/SAE reserved (0x18)".
            return code < TYPES.length ? TYPES[code] : String.format("ISO/SAE reserved (0x%02X)", code);
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_fuel_type);
    }

    @Override
    public String getEName() {
        return "Fuel Type";
    }
}
