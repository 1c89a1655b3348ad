/*
 * Requests the 012C reading and leaves decoding to the PercentageObdCommand superclass, adding
 * only a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 废气再循环命令
 * </pre>
 */

public class CommandedEGRObdCommand extends PercentageObdCommand {

    public CommandedEGRObdCommand() {
        super("012C");
    }

    public CommandedEGRObdCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_commanded_egr);
    }

    @Override
    public String getEName() {
        return "Commanded EGR";
    }

}
