package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.CommonObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

public class EvapSystemVaporPressure extends CommonObdCommand {
    /**
     * Instantiates a new Evap system vapor pressure.
     */
    public EvapSystemVaporPressure() {
        super("0154");
    }

    /**
     * Instantiates a new Evap system vapor pressure.
     *
     * @param readCommand the read command
     */
    public EvapSystemVaporPressure(String readCommand) {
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

            // The 16-bit value is signed, in pascals. For example, 0x012C is 300 and 0xFF38 is
            // -200.
            int value = (short) (Integer.parseInt(result.substring(0, 2), 16) * 256 + Integer.parseInt(result.substring(2, 4), 16));
            formatResult = String.valueOf(value);
        }
        return formatResult;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_evap_system_vapor_pressure);
    }

    @Override
    public String getEName() {
        return "Evap system vapor pressure";
    }

    @Override
    public String getUnit() {
        return "Pa";
    }
}
