/*
 * Reads the distance travelled while the malfunction indicator lamp is on, requesting mode 01 PID
 * 21 by default. Decoding into kilometres and the metric or imperial text are inherited from the
 * distance base class.
 */
package com.SoldeLor.nl100.command.distance;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>长度：两个字节,km
 * <li/>比例：1km/bit（位）
 *     <p/> Formula: ((A*256)+B)*1km
 * <li/>范围：0km-65535km
 * </ul>
 */
public class MILDistanceObdCommand extends DistanceObdCommand {

    public MILDistanceObdCommand() {
        super("0121");
    }

    public MILDistanceObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_mil_distance);
    }

    @Override
    public String getEName() {
        return "Distance Travelled While MIL is Activated";
    }
}
