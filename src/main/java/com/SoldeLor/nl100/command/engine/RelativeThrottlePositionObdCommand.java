/*
 * Supplies only the PID 45 request and the names; parsing and the percent scale come from
 * PercentageObdCommand.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.PercentageObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Relative throttle position, PID 45: A·100/255 %.
 */
public class RelativeThrottlePositionObdCommand extends PercentageObdCommand {

    public RelativeThrottlePositionObdCommand() {
        super("0145");
    }

    /**
     * Lets a caller send another request under the same names and percent decoding.
     */
    public RelativeThrottlePositionObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.relative_throttle_position);
    }

    @Override
    public String getEName() {
        return "Relative Throttle Position";
    }
}
