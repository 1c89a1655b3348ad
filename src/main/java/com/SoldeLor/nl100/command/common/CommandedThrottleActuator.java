/*
 * Requests the 014C reading and leaves decoding to the PercentageObdCommand superclass, adding
 * only a localized display name and a fixed English label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 油门执行器命令
 * </pre>
 */

public class CommandedThrottleActuator extends PercentageObdCommand {

    public CommandedThrottleActuator() {
        super("014C");
    }

    public CommandedThrottleActuator(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_commanded_throttle_actuator);
    }
 @Override
    public String getEName() {
        return "Commanded throttle actuator";
    }

}
