/*
 * Requests the 014A reading and leaves decoding to the PercentageObdCommand superclass, adding
 * only a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 加速踏板相对位置E命令(%)
 * </pre>
 */

public class AcceleratorPositionEObdCommand extends PercentageObdCommand {

    public AcceleratorPositionEObdCommand() {
        super("014A");
    }

    /**
     * Lets a caller send a different command string while keeping the same decoding and names.
     */
    public AcceleratorPositionEObdCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_accelerator_position_e);
    }

    @Override
    public String getEName() {
        return "Accelerator PositionE";
    }

}
