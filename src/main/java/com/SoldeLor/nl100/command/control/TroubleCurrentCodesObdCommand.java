/*
 * Sends request "0A" and reuses the inherited trouble code parsing and the same display name.
 */
package com.SoldeLor.nl100.command.control;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class TroubleCurrentCodesObdCommand extends TroubleCodesObdCommand {
    public TroubleCurrentCodesObdCommand() {
        super("0A");
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_trouble_code);
    }
}
