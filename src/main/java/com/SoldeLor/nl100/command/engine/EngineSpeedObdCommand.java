/*
 * Requests engine speed (mode 01 PID 0C by default) and decodes the two data bytes into whole rpm.
 * Only the formatted string is returned, and no numeric value is kept for later reads.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 引擎转速
 * <ul>
 * <li/>单位：rpm
 * <li/>比例：0.25rpm/bit
 * <li/>长度：两个字节
 * <li/>范围：0-16383.75rpm
 *     <p/> Formula: ((A*256)+B)/4
 * </ul>
 */
public class EngineSpeedObdCommand extends ObdCommand {

    public EngineSpeedObdCommand() {
        super("010C");
    }

    public EngineSpeedObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String temResult = "";
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            // Only the first four hex digits after the echo are used, so any bytes that follow are
            // ignored.
            String resultTemp = temp[1].substring(0, 4);
            int d1 = Integer.parseInt(resultTemp.substring(0, 2), 16);
            int d2 = Integer.parseInt(resultTemp.substring(2), 16);
            // Integer division drops the quarter-rpm fraction, so A=0x1A, B=0xF8 gives
            // (6656+248)/4 = 1726 rpm.
            temResult = (256 * d1 + d2) / 4 + "";
        } else {
            temResult = "NODATA";
        }
        return temResult;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_engine_speed);
    }

    @Override
    public String getEName() {
        return "Engine Speed";
    }

    @Override
    public String getUnit() {
        return "rpm";
    }
}
