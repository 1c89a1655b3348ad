/*
 * Requests 0142 and converts the two data bytes after the 4142 header into volts, returned with
 * three decimals; a failed result check gives NODATA.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 控制模块电压命令（V）
 * </pre>
 */

public class ControlModuleVoltageObdCommand extends ObdCommand {

    public ControlModuleVoltageObdCommand() {
        super("0142");
    }

    public ControlModuleVoltageObdCommand(String command) {
        super(command);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values;
        if (checkResult(result)) {
            String prefix = "4" + cmd.substring(1);
            String index = result.split(prefix)[1];
            int m = Integer.parseInt(index.substring(0, 2), 16);
            int n = Integer.parseInt(index.substring(2, 4), 16);
            // A × 256 + B is taken as millivolts, so 30 D4 gives 12500 / 1000 = 12.500.
            // String.format uses the default locale, so the decimal mark can be a comma.
            values = String.format("%.3f", (double) (m * 256 + n) / 1000f);
        } else {
            return "NODATA";
        }
        return values;
    }


    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_control_module_voltage);
    }

    @Override
    public String getEName() {
        return "Control Module Voltage";
    }

    @Override
    public String getUnit() {
        return "V";
    }
}
