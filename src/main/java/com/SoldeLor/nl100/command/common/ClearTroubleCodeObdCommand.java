/*
 * Sends the 04 command and returns its raw reply unchanged, with a localized display name and no
 * decoding.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * @desc：清码命令
 */

public class ClearTroubleCodeObdCommand extends ObdCommand {

    public ClearTroubleCodeObdCommand() {
        super("04");
    }

    @Override
    public String getFormattedResult() {
        return getResult();
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_clear_trouble_code);
    }
}
