/*
 * Requests 0110 and turns the two data bytes after the echoed header into grams per second by
 * dividing their 16-bit value by 100; a failed result check yields NODATA.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 进气流量命令
 * </pre>
 */

public class AirFlowRateCommand extends ObdCommand {

    public AirFlowRateCommand() { super("0110"); }

    public AirFlowRateCommand(String command) {
        super(command);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values = null;
        if (checkResult(result)) {
            // The reply header is the command with its first digit replaced by 4, so 0110 is found
            // as 4110 and the text after it holds the data.
            String prefix = "4" + cmd.substring(1);
            String[] list = result.split(prefix);
            // Only the first four hex digits after the header are read; any later bytes are
            // ignored.
            String data = list[1].substring(0, 4);
            // A*256+B is divided by 100, e.g. 01A5 = 421 gives 4.21.
            int temp = (Integer.parseInt(data.substring(0, 2), 16) * 256) + Integer.parseInt(data.substring(2), 16);
            values = temp / 100.0 + "";
        } else {
            return "NODATA";
        }
        return values;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_air_flow_rate);
    }

    @Override
    public String getEName() {
        return "Air Flow Rate";
    }

    @Override
    public String getUnit() {
        return "g/s";
    }
}
