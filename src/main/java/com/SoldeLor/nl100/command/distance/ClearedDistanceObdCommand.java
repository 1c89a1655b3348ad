/*
 * Reads the distance travelled since trouble codes were cleared, requesting mode 01 PID 31 by
 * default. Parsing and kilometre or mile output are inherited from the distance base class, and
 * this class supplies only the request code and its names.
 */
package com.SoldeLor.nl100.command.distance;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 行车清码后距离
 * 注意:应该写入为0131
 * <ul>
 * <li/>比例：1km/bit（位）
 * <li/>长度：两个字节
 *     <p/> Formula: (A*256)+B km
 * <li/>范围：0km-65535km
 * </ul>
 */
public class ClearedDistanceObdCommand extends DistanceObdCommand {

    public ClearedDistanceObdCommand() {
        super("0131");
    }

    /**
     * Parsing still expects the reply to echo this request with its first character replaced by
     * "4".
     */
    public ClearedDistanceObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_cleared_distance);
    }

    @Override
    public String getEName() {
        return "Distance traveled since codes cleared";
    }
}
