package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

public class TurbochargerTemperatureObdCommand extends ObdCommand {
    private int mPosition;

    public TurbochargerTemperatureObdCommand(String cmd, int position) {
        super(cmd);
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        boolean isTrue;
        String res= getResult();
        String value = "NODATA";
        isTrue = checkResult(res);
        if (isTrue) {
            // The reply repeats the request with its first digit turned into 4 (for example "0175"
            // becomes "4175"), and the data bytes follow that marker.
            res = res.split("4" + cmd.substring(1))[1];
            String filter = ObdUtil.hexString2binaryString(res.substring(0 ,2));
            // The first data byte is a support mask and mPosition picks its bit (bit 0 for the
            // first value). Only a set bit gets decoded; otherwise the result stays "NODATA".
            if (filter.charAt(7 - mPosition) == '1') {
                switch (mPosition) {
                    case 0:
                        // One byte with an offset of 40, e.g. 0x5A = 90 gives "50".
                        value = Integer.parseInt(res.substring(2, 4), 16) - 40 + "";
                        break;
                    case 1:
                        value = Integer.parseInt(res.substring(4, 6), 16) - 40 + "";
                        break;
                    case 2:
                        // Two bytes, high times 256 plus low, in tenths, minus 40, e.g. 0x0B,0xB8 =
                        // 3000 gives "260.0".
                        value = (Integer.parseInt(res.substring(6, 8), 16) * 256 + Integer.parseInt(res.substring(8, 10), 16)) / 10.0 - 40 + "";
                        break;
                    case 3:
                        value = (Integer.parseInt(res.substring(10, 12), 16) * 256 + Integer.parseInt(res.substring(12, 14), 16)) / 10.0 - 40 + "";
                        break;
                    default:
                        // Any other position returns the undecoded data string.
                        value = res;
                        break;
                }
            }
        }
        return value;
    }

    @Override
    public String getName() {
        return ResUtil.getString("0175".equals(cmd) ? R.string.turbocharger_a_temperature : R.string.turbocharger_b_temperature);
    }
}
