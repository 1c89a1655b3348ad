/*
 * Decodes one 16-bit field from the reply to a caller-chosen command. After the echoed header, a
 * status byte holds support bits, followed by three two-byte fields. Field 0 is scaled by 0.01 and
 * then offset by -327.68, so it can be negative; fields 1 and 2 are scaled by 0.01 only. A failed
 * result check or a clear bit gives NODATA, and getName uses the exhaust pressure label.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 柴油颗粒过滤器命令
 * </pre>
 */

public class DieselParticulateFilterObdCommand extends ObdCommand {

    private int mPosition;

    /**
     * The command is sent as given. Position 0 to 2 selects the support bit checked and the
     * byte pair decoded.
     */
    public DieselParticulateFilterObdCommand(String command, int position) {
        super(command);
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values;
        if (!checkResult(result)) return "NODATA";
        // The header is the command with its first character replaced by 4, so a command 01XX is
        // looked for as 41XX.
        String prefix = "4" + cmd.substring(1);
        values = result.split(prefix)[1];
        //状态位
        String status = values.substring(0, 2);
        String binary = ObdUtil.hexString2binaryString(status);
        int statusID = mPosition;
        if (binary.charAt(7 - statusID) == '1') {
            switch (mPosition) {
                case 0:
                    int a = Integer.parseInt(values.substring(2, 4), 16);
                    int b = Integer.parseInt(values.substring(4, 6), 16);
                    values = a * 256 + b + "";
                    // Position 0 is offset: 8000 (32768) gives about 0.0, and 0000 gives -327.68;
                    // the double result can show rounding digits.
                    values = (Double.parseDouble(values) * 0.01 - 327.68) + "";
                    break;
                case 1:
                    int m = Integer.parseInt(values.substring(6, 8), 16);
                    int n = Integer.parseInt(values.substring(8, 10), 16);
                    values = m * 256 + n + "";
                    // Positions 1 and 2 are only scaled, so 03E8 (1000) gives 10.0.
                    values = (Double.parseDouble(values) * 0.01) + "";
                    break;
                case 2:
                    int x = Integer.parseInt(values.substring(10, 12), 16);
                    int y = Integer.parseInt(values.substring(12, 14), 16);
                    values = x * 256 + y + "";
                    values = (Double.parseDouble(values) * 0.01) + "";
                    break;
                // A set bit for any other position returns the raw text after the header
                // unchanged.
                default:
                    break;
            }
        } else {
            values = "NODATA";
        }
        return values;
    }


    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_exhaust_pressure);
    }
}
