/*
 * Requests the 0143 reading and leaves decoding to the Percentage2ObdCommand superclass; this
 * class only supplies the command string, a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 绝对负荷值命令
 * </pre>
 */

public class AbsoluteLoadObdCommand extends Percentage2ObdCommand {

    public AbsoluteLoadObdCommand() {
        super("0143");
    }

    public AbsoluteLoadObdCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_absolute_load_value);
    }

    @Override
    public String getEName() {
        return "Absolute load value";
    }
}
