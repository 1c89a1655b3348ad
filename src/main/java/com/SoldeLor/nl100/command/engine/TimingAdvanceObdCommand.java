/*
 * Sends PID 0E and turns its one data byte into degrees of advance with one decimal, or returns
 * NODATA when the reply is rejected.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 点火提前角（1号气缸）
 * <ul>
 * <li/>单位：°（上止点前）
 * <li/>长度：1个字节
 * <li/>范围：-64 to 63.5°
 *     <p/> Formula: A/2 - 64
 * </ul>
 */
public class TimingAdvanceObdCommand extends ObdCommand {

    public TimingAdvanceObdCommand() {
        super("010E");
    }

    public TimingAdvanceObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String data = result.split("4" + cmd.substring(1))[1];
            int a = Integer.parseInt(data.substring(0, 2), 16);
            // The byte counts half degrees: 0x90 (144) gives 72 - 64 = 8.0, and 0 gives -64.0.
            // String.format uses the default locale, so the decimal mark may be a comma.
            return String.format("%.1f", a / 2.0f - 64);
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.timing_advance_for_cylinder);
    }

    @Override
    public String getEName() {
        return "Timing Advance";
    }

    @Override
    public String getUnit() {
        return "°";
    }
}
