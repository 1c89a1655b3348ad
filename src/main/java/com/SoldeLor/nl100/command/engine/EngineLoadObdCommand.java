/*
 * Requests calculated engine load (mode 01 PID 04 by default), and the one-byte percentage
 * decoding is inherited from PercentageObdCommand. This class supplies only the request code and
 * its localized and English names.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.PercentageObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 引擎动力负荷
 * <ul>
 * <li/>单位：％
 * <li/>比例：0.39
 * <li/>长度：1个字节
 * </ul>
 */
public class EngineLoadObdCommand extends PercentageObdCommand {

    public EngineLoadObdCommand() {
        super("0104");
    }

    public EngineLoadObdCommand(final String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_engine_load);
    }

    @Override
    public String getEName() {
        return "Engine Load";
    }
}
