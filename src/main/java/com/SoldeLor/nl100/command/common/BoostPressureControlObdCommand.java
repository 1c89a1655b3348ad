/*
 * Scales the chosen field of the 0170 reply by 0.03125 and returns it as text. The reply is split
 * on the echoed header 4170, the two hex digits after it form the status byte, and each field
 * after that is four hex digits. A failed result check or a clear support bit gives NODATA.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

/**
 * Reads one field of PID 70. The position selects both the support bit checked and the byte
 * pair decoded.
 */
public class BoostPressureControlObdCommand extends ObdCommand {

    /**
     * Field index chosen at construction and fixed for the object's life; positions 0 to 3 have a
     * decoding case.
     */
    private int mPosition;

    public BoostPressureControlObdCommand(int position) {
        super("0170");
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
        // A field is reported only when its support bit (bit 0 for the first) is set. Otherwise
        // the result is NODATA.
        if (binary.charAt(7 - statusID) == '1') {
            // Position p reads the four hex digits starting at 2 + 4p; for example position 1
            // reads digits 6 to 10, and 0100 there gives 256 × 0.03125 = 8.0.
            switch (mPosition) {
                case 0:
                    int a = Integer.parseInt(values.substring(2, 4), 16);
                    int b = Integer.parseInt(values.substring(4, 6), 16);
                    values = a * 256 + b + "";
                    values = (Double.parseDouble(values) * 0.03125) + "";
                    break;
                case 1:
                    int m = Integer.parseInt(values.substring(6, 8), 16);
                    int n = Integer.parseInt(values.substring(8, 10), 16);
                    values = m * 256 + n + "";
                    values = (Double.parseDouble(values) * 0.03125) + "";
                    break;
                case 2:
                    int x = Integer.parseInt(values.substring(10, 12), 16);
                    int y = Integer.parseInt(values.substring(12, 14), 16);
                    values = x * 256 + y + "";
                    values = (Double.parseDouble(values) * 0.03125) + "";
                    break;
                case 3:
                    int c = Integer.parseInt(values.substring(14, 16), 16);
                    int d = Integer.parseInt(values.substring(16, 18), 16);
                    values = c * 256 + d + "";
                    values = (Double.parseDouble(values) * 0.03125) + "";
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
        return "";
    }
}
