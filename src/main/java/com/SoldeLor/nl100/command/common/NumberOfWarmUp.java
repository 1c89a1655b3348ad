package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 *  Number of Warm ups
 *
 */
public class NumberOfWarmUp extends ObdCommand {

    /**
     * <p>Default constructor, uses PID 0130.</p>
     */
    public NumberOfWarmUp() {
        super("0130");
    }

    /**
     * <p>Constructor for "mode" 1 (or 01) with a variable "pid" for subclasses</p>
     *
     * @param command the appropriate pid/mod
     */
    public NumberOfWarmUp(String command) {
        super(command);
    }


    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_number_of_warmups);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult = "NODATA";
        if (checkResult(result)) {
            // The data starts after the "4130" header.
            String resultStr = result.split("4" + cmd.substring(1))[1];
            // The first data byte is a plain count: "0A" gives "10".
            int index1 = Integer.parseInt(resultStr.substring(0, 2), 16);
                formattedResult = index1 + "";
        }
        return formattedResult;
    }

    @Override
    public String getEName() {
        return "Number of Warm-ups";
    }
}
