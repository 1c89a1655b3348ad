package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>PID 4E: Time Since Trouble Codes Cleared
 * <li/>单位：min
 * <li/>长度：2个字节
 * <li/>范围:[0min-65535min]
 *     <p/> Formula: (A*256)+B minutes, decoded as PID 4D is
 * </ul>
 */
public class TimeSinceTroubleCodesClearedObdCommand extends TimeWithMILOnObdCommand {

    public TimeSinceTroubleCodesClearedObdCommand() {
        super("014E");
    }

    public TimeSinceTroubleCodesClearedObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.time_since_trouble_codes_cleared);
    }

    @Override
    public String getEName() {
        return "Time Since Trouble Codes Cleared";
    }
}
