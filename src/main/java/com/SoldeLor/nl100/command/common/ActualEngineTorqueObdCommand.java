/*
 * Requests the 0162 reading and leaves decoding to the TorqueObdCommand superclass; this class
 * only supplies the command string, a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 实际发动机—按%计算的扭矩命令
 * </pre>
 */

public class ActualEngineTorqueObdCommand extends TorqueObdCommand {

    public ActualEngineTorqueObdCommand() {
        super("0162");
    }

    public ActualEngineTorqueObdCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_actual_engine_torque);
    }

    @Override
    public String getEName() {
        return "Actual Engine - Percent Torque";
    }
}
