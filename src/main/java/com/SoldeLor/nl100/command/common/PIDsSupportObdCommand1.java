/*
 * Turns the reply to a supported-PID request into a binary string of its first four data bytes. It
 * returns "NODATA" when the header or the data is missing.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Supported PIDs bitmap
 *
 */
public class PIDsSupportObdCommand1 extends ObdCommand {

    /**
     * <p>Constructor for PIDsSupportObdCommand1.</p>
     *
     * @param command a {@link String} object.
     */
    public PIDsSupportObdCommand1(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_pid_support);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String resultRaw = getResult();
        if (checkResult(resultRaw)) {
            String s = "4" + cmd.substring(1);
            String[] split = resultRaw.split(s);
            if (split.length > 1) {
                String data = split[1];
                // Needs 8 hex characters after the header. For cmd "0100" the header is "4100",
                // and shorter data keeps the "NODATA" default.
                if (data.length() >= 8) {
                    result = ObdUtil.hexString2binaryString(data.substring(0, 8));
                }
            }
        }
        return result;
    }

}
