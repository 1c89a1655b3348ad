/*
 * Sends PID 5D and turns its two data bytes into degrees with two decimals, or returns NODATA when
 * the reply is rejected.
 */
package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 燃油喷射正时
 * <ul>
 * <li/>单位：°
 * <li/>长度：2个字节
 * <li/>范围：-210 to 301.992°
 *     <p/> Formula: ((A*256)+B)/128 - 210
 * </ul>
 */
public class FuelInjectionTimingObdCommand extends ObdCommand {

    public FuelInjectionTimingObdCommand() {
        super("015D");
    }

    public FuelInjectionTimingObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String data = result.split("4" + cmd.substring(1))[1];
            int a = Integer.parseInt(data.substring(0, 2), 16);
            int b = Integer.parseInt(data.substring(2, 4), 16);
            // The two bytes form a count in 1/128 degree steps, offset by 210. For example, 0x69
            // 0x00 is 26880, and 26880 / 128 = 210 gives 0.00, while 0 gives -210.00. The decimal
            // mark follows the default locale.
            return String.format("%.2f", (a * 256 + b) / 128.0 - 210);
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.fuel_injection_timing);
    }

    @Override
    public String getEName() {
        return "Fuel Injection Timing";
    }

    @Override
    public String getUnit() {
        return "°";
    }
}
