/*
 * Decodes a two-sensor coolant reading from the reply to code "0167" and returns one sensor's raw
 * byte minus 40 as text, or "NODATA". The int flag set at construction picks sensor 1 for 0 and
 * sensor 2 for any other value; the String constructor leaves it at 0. getFormattedResult relies
 * on getResult, checkResult and the cmd field inherited from ObdCommand.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ResUtil;

public class EngineCoolantTemperature2ObdCommand extends ObdCommand {
    private int mPosition;
    private static String TAG = "EngineCoolantTemperature2ObdCommand";

    public EngineCoolantTemperature2ObdCommand(int flag) {
        super("0167");
        mPosition = flag;
    }

    public EngineCoolantTemperature2ObdCommand(String cmd) {
        super(cmd);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_engine_coolant_temperature2);
    }


    @Override
    public String getFormattedResult() {
        String res = getResult();
        if (checkResult(res)) {
            // The echo is the request code with its leading "0" changed to "4" (0167 gives 4167).
            // The data follows as hex with no separators, so "416703505A" leaves "03505A".
            String resInfo = res.split("4" + cmd.substring(1))[1];
            // Each byte is two hex characters after the mask byte; with "03505A", byte 1 is 0x50 =
            // 80 and byte 2 is 0x5A = 90.
            int tempByte1 = Integer.parseInt(resInfo.substring(2, 4), 16);
            int tempByte2 = Integer.parseInt(resInfo.substring(4, 6), 16);
            // The first byte flags which sensors are present: bit 0 sensor 1, bit 1 sensor 2.
            String supportStr = ObdUtil.hexString2binaryString(resInfo.substring(0, 2));
            LogUtil.it(TAG,"supportStr:"+supportStr);
            switch (mPosition) {
                case 0:
                    if (supportStr.charAt(7) == '1') {
                        // Subtracting 40 turns 80 into 40; raw bytes 0 to 255 give -40 to 215.
                        tempByte1 -= 40;
                        res = "" + tempByte1;
                        LogUtil.it(TAG,"charAt[0] res == "+res);
                    } else {
                        // The mask bit for this sensor is clear, so the byte is ignored even if
                        // present.
                        res = "NODATA";
                    }
                    break;
                default:
                    if (supportStr.charAt(6) == '1') {
                        tempByte2 -= 40;
                        res = "" + tempByte2;
                        LogUtil.it(TAG,"charAt[1] res == "+res);
                    } else {
                        res = "NODATA";
                    }
                    break;
            }
        } else {
            // checkResult rejected the reply, so no substring is taken.
            res = "NODATA";
        }
        return res;
    }
}
