package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 *  Obd Maximum Equivalence Ratio
 *
 */
public class MaximumEquivalenceRatioObdCommand extends ObdCommand {

    /**
     * <p>Default constructor, uses PID 014F.</p>
     */
    public MaximumEquivalenceRatioObdCommand() {
        super("014F");
    }

    /**
     * <p>Constructor for "mode" 1 (or 01) with a variable "pid" for subclasses</p>
     *
     * @param command the appropriate pid/mod
     */
    public MaximumEquivalenceRatioObdCommand(String command) {
        super(command);
    }


    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_maximum_equivalence_ratio);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult = "NODATA";
        if (checkResult(result)) {
            // The header is "4" plus the command without its first character: "014F" gives "414F".
            // Only the text after the first header is read.
            String resultStr = result.split("4" + cmd.substring(1))[1];
            int index1 = Integer.parseInt(resultStr.substring(0, 2), 16);
            // Only the first data byte is reported, as an unscaled decimal: "01" gives "1".
            formattedResult = index1 + "";
        }
        return formattedResult;
    }
    @Override
    public String getEName() {
        return "Maximum value for Equivalence Ratio";
    }
}
