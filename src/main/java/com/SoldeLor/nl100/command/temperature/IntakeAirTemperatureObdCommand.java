/*
 * Picks one of six intake air temperatures out of the reply to "0168" by a position fixed at
 * construction. After checkResult passes, it strips the echo, reads a support mask byte and six
 * data bytes, and returns the chosen byte minus 40 as text if its mask bit is set. An echo-only
 * reply, a clear mask bit or a failed check gives "NODATA", and a position outside 0 to 5 returns
 * the raw data hex.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;

/*
Intake Air Temperature
 */
public class IntakeAirTemperatureObdCommand extends ObdCommand {
    private int mPosition;

    public IntakeAirTemperatureObdCommand(int flag) {
        super("0168");
        mPosition = flag;
    }

    @Override
    public String getFormattedResult() {
        String res = getResult();
        if (checkResult(res)) {
            // For "0168" this gives "4168", the echo that comes before the data.
            String resInfo = "4" + cmd.substring(1);
            if (res.equalsIgnoreCase(resInfo)) {//only echo command
                res = "NODATA";
            } else {
                // The part after the echo is kept, so "4168" followed by data leaves just the mask
                // and sensor bytes.
                resInfo = res.split(resInfo)[1];
                // All six bytes are parsed before the position is looked at. The data must
                // therefore hold at least 14 hex characters with no separators, or substring
                // throws even when only sensor 1 is wanted.
                int tempByte1 = Integer.parseInt(resInfo.substring(2, 4), 16);
                int tempByte2 = Integer.parseInt(resInfo.substring(4, 6), 16);
                int tempByte3 = Integer.parseInt(resInfo.substring(6, 8), 16);
                int tempByte4 = Integer.parseInt(resInfo.substring(8, 10), 16);
                int tempByte5 = Integer.parseInt(resInfo.substring(10, 12), 16);
                int tempByte6 = Integer.parseInt(resInfo.substring(12, 14), 16);
                // The first byte is the support mask. Its bit N (bit 0 is the last character of its
                // binary form) gates sensor N.
                String supportStr = ObdUtil.hexString2binaryString(resInfo.substring(0, 2));
                switch (mPosition) {
                    case 0:
                        if (supportStr.charAt(7) == '1') {
                            tempByte1 -= 40;
                            res = tempByte1 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    case 1:
                        if (supportStr.charAt(6) == '1') {
                            tempByte2 -= 40;
                            res = tempByte2 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    case 2:
                        if (supportStr.charAt(5) == '1') {
                            tempByte3 -= 40;
                            res = tempByte3 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    case 3:
                        // With mask 0x09 (binary 00001001), positions 0 and 3 pass; a raw byte of
                        // 0x46 = 70 then yields 30.
                        if (supportStr.charAt(4) == '1') {
                            tempByte4 -= 40;
                            res = tempByte4 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    case 4:
                        if (supportStr.charAt(3) == '1') {
                            tempByte5 -= 40;
                            res = tempByte5 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    case 5:
                        if (supportStr.charAt(2) == '1') {
                            tempByte6 -= 40;
                            res = tempByte6 + "";
                        } else {
                            res = "NODATA";
                        }
                        break;
                    default:
                        // Positions outside 0 to 5 get the whole data hex, mask included, not a
                        // temperature.
                        res = resInfo;
                        break;
                }
            }
        } else {
            res = "NODATA";
        }
        return res;
    }

    @Override
    public String getName() {
        return "";
    }

}
