/*
 * Supplies only the PID 5A request and the names; parsing and the percent scale come from
 * PercentageObdCommand.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Relative accelerator pedal position, PID 5A: A·100/255 %.
 */
public class RelativeAcceleratorPositionObdCommand extends PercentageObdCommand {

    public RelativeAcceleratorPositionObdCommand() {
        super("015A");
    }

    /**
     * Lets a caller send another request under the same names and percent decoding.
     */
    public RelativeAcceleratorPositionObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.relative_accelerator_pedal_position);
    }

    @Override
    public String getEName() {
        return "Relative Accelerator Pedal Position";
    }
}
