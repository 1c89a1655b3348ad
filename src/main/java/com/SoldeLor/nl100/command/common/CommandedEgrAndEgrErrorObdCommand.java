/*
 * Decodes one of six single-byte fields from the 0169 reply after checking its support bit in the
 * status byte that follows the 4169 header. Positions 0, 1, 3 and 4 are plain percentages (byte ×
 * 100 / 255). Positions 2 and 5 are signed percentages centred on 128. A failed result check or a
 * clear bit gives NODATA.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

public class CommandedEgrAndEgrErrorObdCommand extends ObdCommand {

    private int mPosition;

    /**
     * Position 0 to 5 selects the support bit checked and the single byte decoded.
     */
    public CommandedEgrAndEgrErrorObdCommand(int position) {
        super("0169");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values;
        if (!checkResult(result)) return "NODATA";
        String prefix = "4" + cmd.substring(1);
        values = result.split(prefix)[1];
        //状态位
        String status = values.substring(0, 2);
        String binary = ObdUtil.hexString2binaryString(status);
        int statusID = mPosition;
        // Bit p is read at index 7 - p, so bit 0 is the last character of the status string and
        // only positions 0 to 7 give a valid index.
        if (binary.charAt(7 - statusID) == '1') {
            switch (mPosition) {
                case 0:
                    int a = Integer.parseInt(values.substring(2, 4), 16);
                    // Plain scale: 00 gives 0.0 and FF gives 100.0; the int product is formed
                    // before the double division.
                    values = a * 100 / 255.0 + "";
                    break;
                case 1:
                    int b = Integer.parseInt(values.substring(4, 6), 16);
                    values = b * 100 / 255.0 + "";
                    break;
                case 2:
                    int c = Integer.parseInt(values.substring(6, 8), 16);
                    // Centred scale: 80 gives 0.0, 00 gives -100.0 and FF gives 127 × 100 / 128 =
                    // 99.21875.
                    values = (c - 128) * 100 / 128.0 + "";
                    break;
                case 3:
                    int d = Integer.parseInt(values.substring(8, 10), 16);
                    values = d * 100 / 255.0 + "";
                    break;
                case 4:
                    int e = Integer.parseInt(values.substring(10, 12), 16);
                    values = e * 100 / 255.0 + "";
                    break;
                case 5:
                    int f = Integer.parseInt(values.substring(12, 14), 16);
                    values = (f - 128) * 100 / 128.0 + "";
                    break;
                // A set bit for position 6 or 7 returns the raw text after the header unchanged.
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
        return "";
    }
}
