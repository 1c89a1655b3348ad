/*
 * Sends the ATI command and returns the reply text, trimmed when it begins with 4.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Queries the adapter identification (ATI).
 */
public class AdapterObdCommand extends ObdCommand {

    public AdapterObdCommand() {
        super("ATI");
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        // NODATA passes through unchanged; any other reply starting with 4 loses its first four
        // characters, and every other reply is returned as is.
        if (!result.equals("NODATA") && result.startsWith("4")) {
            result = result.substring(4);
        }
        return result;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_adapter);
    }
}
