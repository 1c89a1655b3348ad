/*
 * Requests the adapter's battery voltage with "ATRV" and returns the reply text with carriage
 * returns removed.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class VoltageObdCommand extends ObdCommand {

    public VoltageObdCommand() {
        super("ATRV");
    }

    @Override
    public String getFormattedResult() {
        String res= getResult();
        if (!res.equals("NODATA")) {
            res = res.replaceAll("\r", "");
            // Cuts four characters per pass while the text starts with "A", so "ATRV12.3V" gives
            // "12.3V".
            while (res.startsWith("A")) {
                res = res.substring(4);
            }
        }
        return res;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_battery_voltage);
    }
}
