/*
 * Reports which NOx NTE control area state is flagged in the reply to its command (017D by
 * default), as one of four short codes. It returns "NODATA" when the reply lacks the echoed header
 * or none of the four flags is set.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 *  NOx NTE Control Area
 *
 */
public class NOxNteControlAreaStatusObdCommand extends ObdCommand {

    public NOxNteControlAreaStatusObdCommand() {
        super("017D");
    }

    public NOxNteControlAreaStatusObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.nox_nte_control_area_status);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String rawResult = getResult();
        if (checkResult(rawResult)) {
            // Only the first data byte after the header is read, and its bits 4-7 are ignored.
            String s = rawResult.split("4" + cmd.substring(1))[1];
            String shipingResult = s.substring(0, 2);
            String binaryStr = ObdUtil.hexString2binaryString(shipingResult);
            int position = -1;
            // Only bits 0 to 3 count, and the lowest set bit wins, so with several flags set only
            // the first is reported.
            for (int i = 0; i < 4; i++) {
                // charAt(7 - i) treats the byte as eight binary digits, highest first, so i = 0 is
                // the lowest bit. For example, 0x06 (00000110) has bit 1 as its lowest set bit and
                // gives "OUT".
                if (binaryStr.charAt(7 - i) == '1') {
                    position = i;
                    break;
                }
            }
            if (position < 0) {
                return result;
            }
            // Bits 0, 1, 2 and 3 map to IN, OUT, CAA and DEF. The default branch is not reached,
            // since position is 0 to 3 here.
            switch (position) {
                case 0:
                    result = "IN";
                    break;
                case 1:
                    result = "OUT";
                    break;
                case 2:
                    result = "CAA";
                    break;
                case 3:
                    result = "DEF";
                    break;
                default:
                    break;
            }
        }
        return result;
    }

    @Override
    public String getUnit() {
        return "";
    }
}
