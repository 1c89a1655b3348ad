/*
 * Decodes one of up to four one-byte values from the reply to request "0171" as a percentage, with
 * the constructor's position choosing the byte. getFormattedResult cuts the reply after the "4171"
 * echo, reads the first data byte as a support mask, and scales the chosen byte by 100/255.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

public class VariableGeometryTurboControlObdCommand extends ObdCommand {
    private int mPosition;

    public VariableGeometryTurboControlObdCommand(int position) {
        super("0171");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        boolean isTrue;
        String res = getResult();
        String result = "NODATA";
        isTrue = checkResult(res);
        if (isTrue) {
            // Element 1 exists only if the echo is present, and index 0 of what remains is the
            // mask byte.
            res = res.split("4" + cmd.substring(1))[1];
            String filter = ObdUtil.hexString2binaryString(res.substring(0, 2));
            // The first data byte is a support mask and mPosition selects its bit (bit 0 for the
            // first value). A clear bit leaves the result "NODATA".
            if (filter.charAt(7 - mPosition) == '1') {
                int value = 0;
                switch (mPosition) {
                    case 0:
                        value = Integer.parseInt(res.substring(2, 4), 16);
                        break;
                    case 1:
                        value = Integer.parseInt(res.substring(4, 6), 16);
                        break;
                    case 2:
                        value = Integer.parseInt(res.substring(6, 8), 16);
                        break;
                    case 3:
                        value = Integer.parseInt(res.substring(8, 10), 16);
                        break;
                }
                // For example, 0x80 = 128 gives 128*100/255.0, about 50.2. A position of 4 to 7
                // passes the mask test but matches no case, so the result is "0.0".
                result = value * 100 / 255.0 + "";
            }
        }
        return result;
    }

    @Override
    public String getName() {
        return "";
    }
}
