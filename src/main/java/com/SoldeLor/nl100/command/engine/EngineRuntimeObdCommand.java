/*
 * Requests the time since engine start (mode 01 PID 1F by default) and turns its two data bytes
 * into seconds. getFormattedResult returns the seconds as text. getTime calls it again, splits the
 * value into hours, minutes and seconds, and fills the fields read by getHour, getMinute and
 * getSecond, so those getters stay 0 until getTime has run on a valid reply.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>单位：s
 * <li/>长度：2个字节
 * <li/>比例：s/bit
 * <li/>范围:[0s-65535s]
 *     <p/> 如A(HEX)为0x07,B(HEX)为0x10.则 A*256 + B = 01808s(30分 08秒)
 *     <p/>
 * </ul>
 */
public class EngineRuntimeObdCommand extends ObdCommand {

    /**
     * These are set only by getTime, and a NODATA reply returns zero text without changing them.
     */
    private int mHour, mMinute, mSecond;

    public EngineRuntimeObdCommand() {
        super("011F");
    }

    public EngineRuntimeObdCommand(final String cmd) {
        super(cmd);
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    public int getSecond() {
        return mSecond;
    }

    @Override
    public String getFormattedResult() {
        String tempResult = "";
        String result = getResult();
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            String resultTemp = temp[1];
            int d1 = Integer.parseInt(resultTemp.substring(0, 2), 16);
            int d2 = Integer.parseInt(resultTemp.substring(2, 4), 16);
            // A=0x07, B=0x10 gives 7*256+16 = 1808 seconds, returned as the string "1808".
            tempResult = d1 * 256 + d2 + "";
        } else {
            tempResult = "NODATA";
        }
        return tempResult;
    }

    public String getTime() {
        String resultTemp = getFormattedResult();
        if (resultTemp.equals("NODATA")) {
            return "0 Hours, 0 Minutes, 0 Seconds";
        }
        int resultValue = Integer.parseInt(resultTemp);
        mHour = resultValue / 3600;
        // Whole hours are subtracted before dividing by 60, so 1808 s gives 0 hours, 1808/60 = 30
        // minutes and 1808 % 60 = 8 seconds.
        mMinute = resultValue - 60 * mHour * 60;
        mMinute = mMinute / 60;

        mSecond = resultValue % 60;
        return mHour + " Hours, " + mMinute + " Minutes, " + mSecond + " Seconds";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_engine_runtime);
    }

    @Override
    public String getEName() {
        return "Engine Runtime";
    }

    @Override
    public String getUnit() {
        return "s";
    }
}
