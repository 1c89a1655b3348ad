/*
 * Reads one NOx sensor value, chosen by mPosition, from the reply to 0183. It returns the raw
 * two-byte count A*256+B without scaling, or "NODATA" when the header or the bitmap bit is
 * missing.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

public class NOxSensorObdCommand extends ObdCommand {

    private int mPosition;

    public NOxSensorObdCommand(int index) {
        super("0183");
        this.mPosition = index;
    }

    @Override
    public String getName() {
        return "";
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String rawData = getResult();
        if (checkResult(rawData)) {
            String s = rawData.split("4" + cmd.substring(1))[1];
            // The first data byte is the bitmap, and the value bytes follow it.
            String binaryString = ObdUtil.hexString2binaryString(s.substring(0, 2));
            // Bit mPosition of the bitmap (bit 0 for the first sensor) must be set. Only positions 0 and 1 have a value slot.
            if (binaryString.charAt(7 - mPosition) == '1') {
                int index1 = 0;
                int index2 = 0;
                switch (mPosition) {
                    case 0:
                        index1 = Integer.parseInt(s.substring(2, 4), 16);
                        index2 = Integer.parseInt(s.substring(4, 6), 16);
                        break;
                    case 1:
                        index1 = Integer.parseInt(s.substring(6, 8), 16);
                        index2 = Integer.parseInt(s.substring(8, 10), 16);
                        break;
                    default:break;
                }
                // Position 1 with bytes 0x01,0x2C gives 300. A set bit at any other position
                // leaves both bytes at 0 and gives "0".
                result = index1 * 256 + index2 + "";
            }
        }
        return result;
    }
}
