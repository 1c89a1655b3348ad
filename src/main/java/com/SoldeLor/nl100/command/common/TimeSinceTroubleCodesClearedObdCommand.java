package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>PID 4E: Time Since Trouble Codes Cleared
 * <li/>单位：min
 * <li/>长度：2个字节
 * <li/>范围:[0min-65535min]
 *     <p/> Formula: (A*256)+B minutes
 * </ul>
 */
public class TimeSinceTroubleCodesClearedObdCommand extends ObdCommand {
    /**
     * These are set only by getTime, never by getFormattedResult.
     */
    private int mDay, mHour, mMinute;

    public TimeSinceTroubleCodesClearedObdCommand() {
        super("014E");
    }

    public TimeSinceTroubleCodesClearedObdCommand(final String cmd) {
        super(cmd);
    }

    public int getDay() {
        return mDay;
    }

    public int getHour() {
        return mHour;
    }

    public int getMinute() {
        return mMinute;
    }

    @Override
    public String getFormattedResult() {
        String tempResult;
        String result = getResult();
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            String resultTemp = temp[1];
            int d1 = Integer.parseInt(resultTemp.substring(0, 2), 16);
            int d2 = Integer.parseInt(resultTemp.substring(2, 4), 16);
            // Minutes as a decimal string, e.g. 0x05 0xA0 gives "1440".
            tempResult = d1 * 256 + d2 + "";
        } else {
            tempResult = "NODATA";
        }
        return tempResult;
    }

    /**
     * Decodes the current reply and splits it into days, hours and minutes, e.g. 1530 min gives
     * "1 Days, 1 Hours, 30 Minutes". NODATA gives zero text and leaves the fields as they were.
     */
    public String getTime() {
        String resultTemp = getFormattedResult();
        if (resultTemp.equals("NODATA")) {
            return "0 Days, 0 Hours, 0 Minutes";
        }
        int resultValue = Integer.parseInt(resultTemp);
        mDay = resultValue / (24 * 60);
        mHour = resultValue % (24 * 60) / 60;
        mMinute = resultValue % 60;
        return mDay + " Days, " + mHour + " Hours, " + mMinute + " Minutes";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.time_since_trouble_codes_cleared);
    }

    @Override
    public String getEName() {
        return "Time Since Trouble Codes Cleared";
    }

    @Override
    public String getUnit() {
        return "min";
    }
}
