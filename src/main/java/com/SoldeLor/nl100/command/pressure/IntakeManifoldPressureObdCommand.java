package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * The type Intake manifold pressure.
 */
public class IntakeManifoldPressureObdCommand extends PressureObdCommand {
    /**
     * Instantiates a new Intake manifold pressure.
     */
    public IntakeManifoldPressureObdCommand() {
        // Default PID 010B. PressureObdCommand does the decoding and formatting, and this class
        // only adds the names.
        super("010B");
    }

    /**
     * Instantiates a new Intake manifold pressure.
     *
     * @param readCommand the read command
     */
    public IntakeManifoldPressureObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_intake_manifold_pressure);
    }

    @Override
    public String getEName() {
        return "Intake Manifold Pressure";
    }
}
