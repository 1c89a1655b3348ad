/*
 * Requests throttle position C (mode 01 PID 48 by default), and the one-byte percentage decoding
 * is inherited from PercentageObdCommand. This class supplies only the request code and its
 * localized and English names.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.PercentageObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 节气门位置C百分比
 * <ul>
 * <li/>单位：％
 * <li/>比例：0.39
 * <li/>长度：1个字节
 * </ul>
 */
public class ThrottlePositionCObdCommand extends PercentageObdCommand {

    public ThrottlePositionCObdCommand() {
        super("0148");
    }

    public ThrottlePositionCObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_throttle_position_c);
    }

    @Override
    public String getEName() {
        return "Throttle PositionC";
    }
}
