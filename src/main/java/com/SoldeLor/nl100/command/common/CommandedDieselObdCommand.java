/*
 * Decodes one percentage from the 016A reply. The text after the 416A header starts with a
 * support-bit byte and is followed by one byte per field. The constructor position picks both the
 * bit checked and the byte read. The byte is scaled to 0 to 100 by multiplying by 100 and dividing
 * by 255.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

public class CommandedDieselObdCommand extends ObdCommand {

    /**
     * Field index fixed at construction; positions 0 to 3 have a byte to read.
     */
    private int mPosition;

    public CommandedDieselObdCommand(int position) {
        super("016A");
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
        // Only a field whose support bit (bit 0 for the first) is set is decoded. Otherwise the
        // result is NODATA.
        if (binary.charAt(7 - statusID) == '1') {
            // e starts at 0, so a set bit for a position outside 0 to 3 reports 0.0.
            int e = 0;
            switch (mPosition) {
                case 0:
                    e = Integer.parseInt(values.substring(2, 4), 16);
                    break;
                case 1:
                    e = Integer.parseInt(values.substring(4, 6), 16);
                    break;
                case 2:
                    e = Integer.parseInt(values.substring(6, 8), 16);
                    break;
                case 3:
                    e = Integer.parseInt(values.substring(8, 10), 16);
                    break;
                default:
                    break;
            }
            // e * 100 is computed in int before the double division, so FF gives 25500 / 255.0 =
            // 100.0 and 80 (128) gives about 50.2.
            double oxygensensorlambdavoltage = e * 100 / 255.0;
            values = oxygensensorlambdavoltage + "";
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
