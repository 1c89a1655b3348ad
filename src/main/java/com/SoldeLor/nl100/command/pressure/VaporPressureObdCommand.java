package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

public class VaporPressureObdCommand extends ObdCommand {

    /**
     * Last decoded value in Pa. It is updated only when parsing succeeds.
     */
    private float pressure;

    /**
     * Instantiates a new vapor pressure obd command.
     */
    public VaporPressureObdCommand() {
        super("0132");
    }

    /**
     * Instantiates a new vapor pressure obd command.
     *
     * @param readCommand the read command
     */
    public VaporPressureObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String originResult = getResult();
        if (checkResult(originResult)) {
            String[] response = originResult.split("4" + cmd.substring(1));
            originResult = response[1];
            originResult = originResult.substring(0, 4);

            // A*256+B as a signed value, then divided by four in float arithmetic. For example,
            // 0x0190 (400) gives 100.0 Pa and 0xFF38 (-200) gives -50.0 Pa.
            float value = (short) (Integer.parseInt(originResult.substring(0, 2), 16) * 256 + Integer.parseInt(originResult.substring(2), 16));
            value = value / 4;
            result = String.format("%.1f", value);

            pressure = value;
        }

        return result;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_vapor_pressure);
    }

    @Override
    public String getEName() {
        return "Vapor Pressure";
    }

    @Override
    public String getUnit() {
        return "Pa";
    }
}
