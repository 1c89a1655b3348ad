/*
 * Requests the 012E reading and leaves decoding to the PercentageObdCommand superclass, adding
 * only a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 蒸发净化命令
 * </pre>
 */

public class CommandedEvaporativePurgeObdCommand extends PercentageObdCommand {

    public CommandedEvaporativePurgeObdCommand() {
        super("012E");
    }

    public CommandedEvaporativePurgeObdCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_commanded_evaporative_purge);
    }
    @Override
    public String getEName() {
        return "Commanded Evaporative Purge";
    }

}
