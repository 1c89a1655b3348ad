/*
 * Decodes one temperature from the 0177 reply. After the 4177 header, the first byte holds support
 * bits and each following byte is one reading; the constructor position picks which bit is checked
 * and which byte is read. The byte minus 40 is returned as whole degrees in text, and a failed
 * result check or a clear support bit gives NODATA.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 集气器冷却器温度命令
 * </pre>
 */

public class ChargeAirCoolerTemperatureObdCommand extends ObdCommand {

    private int mPosition;

    /**
     * Position 0 to 3 picks both the support bit checked and the single byte decoded.
     */
    public ChargeAirCoolerTemperatureObdCommand(int position) {
        super("0177");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values;
        if (!checkResult(result)) return "NODATA";
        String prefix = "4" + cmd.substring(1);
        // Index 1 is the text between the first and second occurrences of the header.
        values = result.split(prefix)[1];
        //状态位
        String status = values.substring(0, 2);
        String binary = ObdUtil.hexString2binaryString(status);
        int statusID = mPosition;
        // A field whose support bit (bit 0 for the first) is clear yields NODATA.
        if (binary.charAt(7 - statusID) == '1') {
            // Position p reads the two hex digits at 2 + 2p, so position 2 reads digits 6 to 8; a
            // byte of 5A (90) yields 50, and 00 yields -40.
            switch (mPosition) {
                case 0:
                    int a = Integer.parseInt(values.substring(2, 4), 16);
                    values = (a - 40) + "";
                    break;
                case 1:
                    int b = Integer.parseInt(values.substring(4, 6), 16);
                    values = (b - 40) + "";
                    break;
                case 2:
                    int c = Integer.parseInt(values.substring(6, 8), 16);
                    values = (c - 40) + "";
                    break;
                case 3:
                    int d = Integer.parseInt(values.substring(8, 10), 16);
                    values = (d - 40) + "";
                    break;
                // A set bit for a position outside 0 to 3 returns the raw text after the header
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
        return ResUtil.getString(R.string.charge_air_cooler_temperature);
    }
}
