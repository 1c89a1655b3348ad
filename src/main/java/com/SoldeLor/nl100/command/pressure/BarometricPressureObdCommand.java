package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * The type Barometric pressure obd command.
 */
public class BarometricPressureObdCommand extends PressureObdCommand {
    /**
     * Instantiates a new Barometric pressure obd command.
     */
    public BarometricPressureObdCommand() {
        // Default PID 0133. PressureObdCommand does the decoding and formatting, and this class
        // only adds the names.
        super("0133");
    }

    /**
     * Instantiates a new Barometric pressure obd command.
     *
     * @param readCommand the read command
     */
    public BarometricPressureObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_barometric_pressure);
    }

    @Override
    public String getEName() {
        return "Barometric Pressure";
    }
}
