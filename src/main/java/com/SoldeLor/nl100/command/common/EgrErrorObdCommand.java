package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * EGR error, PID 2D: ·100/128 %, so A = 0 gives -100 and A = 255 gives 99.2.
 */
public class EgrErrorObdCommand extends Percentage3ObdCommand {

    public EgrErrorObdCommand() {
        super("012D");
    }

    public EgrErrorObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.egr_error);
    }

    @Override
    public String getEName() {
        return "EGR Error";
    }
}
