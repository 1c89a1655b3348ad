/*
 * Requests the engine fuel rate (mode 01 PID 5E by default) and decodes its two data bytes into
 * litres per hour. getFormattedResult returns the value as one-decimal text and also stores it as
 * a float, which getLitersPerHour reads afterwards.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 引擎当前油耗
 * <ul>
 * <li/>单位：L/hr
 * <li/>比例：0.05L/h/bit（位）
 * <li/>长度：两个字节
 * <li/>范围：0 to 3276.75L/h
 *     <p/> Formula: ((A*256)+B)*0.05L/h
 * </ul>
 */
public class EngineFuelRateObdCommand extends ObdCommand {

    /**
     * -1 marks that no valid reply has been decoded yet, and a reply that fails the check leaves
     * the previous value in place.
     */
    private float fuelRate = -1;

    public EngineFuelRateObdCommand() {
        super("015E");
    }

    public EngineFuelRateObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String temResult = "";
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            // temp[1] is the text right after the first echo of the request, and its first four
            // hex digits are bytes A and B.
            String resultTemp = temp[1];
            int d1 = Integer.parseInt(resultTemp.substring(0, 2), 16);
            int d2 = Integer.parseInt(resultTemp.substring(2, 4), 16);
            // Each bit is 0.05 L/h, so A=0x01, B=0xF4 gives (256+244)*0.05 = 25.0 L/h.
            fuelRate = (float) (256 * d1 + d2) * 0.05f;
            temResult = String.format("%.1f", fuelRate);
        } else {
            temResult = "NODATA";
        }
        return temResult;
    }

    public float getLitersPerHour() {
        return fuelRate;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_engine_fuel_rate);
    }

    @Override
    public String getEName() {
        return "Engine Fuel Rate";
    }

    @Override
    public String getUnit() {
        return "L/h";
    }
}
