/*
 * Requests 0144 and leaves decoding to the O2SX_WR_lambda superclass, adding only a localized
 * display name and an English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.oxygensensor.O2SX_WR_lambda;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 指令等效比命令
 * </pre>
 */

public class CommandEquivalenceRatio extends O2SX_WR_lambda {

    public CommandEquivalenceRatio() {
        super("0144");
    }

    public CommandEquivalenceRatio(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_command_equivalence_ratio);
    }

    @Override
    public String getEName() {
        return "Command\u00a0equivalence\u00a0ratio";
    }

}
