/*
 * Supplies the PID 63 request, the names and the Nm unit, while the reply is decoded by the parent
 * class rather than here.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 发动机参考扭矩
 * <ul>
 * <li/>单位：Nm
 * <li/>长度：2个字节
 * <li/>范围：0-65535Nm
 *     <p/> Formula: (A*256)+B, decoded by CommonObdCommand
 * </ul>
 */
public class EngineReferenceTorqueObdCommand extends CommonObdCommand {

    public EngineReferenceTorqueObdCommand() {
        super("0163");
    }

    /**
     * A different request can be given, but getUnit still answers Nm whatever is asked.
     */
    public EngineReferenceTorqueObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.engine_reference_torque);
    }

    @Override
    public String getEName() {
        return "Engine Reference Torque";
    }

    @Override
    public String getUnit() {
        return "Nm";
    }
}
