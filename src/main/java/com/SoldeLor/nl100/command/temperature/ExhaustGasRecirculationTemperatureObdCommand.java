/*
 * Returns one of four exhaust gas recirculation temperatures from the reply to "016B", chosen by
 * the position given at construction, as the raw byte minus 40, or "NODATA". The first data byte
 * after the echo is a support mask. Bit N, read as character 7 - N of its binary text, must be set
 * before byte N+1 is read.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Get Exhaust Gas Recirculation Temperature
 */
public class ExhaustGasRecirculationTemperatureObdCommand extends ObdCommand {
    /**
     * Sensor index; the four switch cases handle 0 to 3.
     */
    private int mPosition;

    public ExhaustGasRecirculationTemperatureObdCommand(int flag) {
        super("016B");
        mPosition = flag;
    }

    @Override
    public String getFormattedResult() {
        String res = getResult();
        if (checkResult(res)) {
            String resInfo = res.split("4" + cmd.substring(1))[1];
            int mTmperatures = 0;
            String supportStr = ObdUtil.hexString2binaryString(resInfo.substring(0, 2));
            // For position 2, character 5 is checked, so a mask of 0x04 ("00000100") enables it.
            if (supportStr.charAt(7 - mPosition) == '1') {
                switch (mPosition) {
                    case 0:
                        // Byte N+1 sits at hex characters 2N+2 to 2N+4, just after the two mask
                        // characters.
                        mTmperatures = Integer.parseInt(resInfo.substring(2, 4), 16);
                        break;
                    case 1:
                        mTmperatures = Integer.parseInt(resInfo.substring(4, 6), 16);
                        break;
                    case 2:
                        mTmperatures = Integer.parseInt(resInfo.substring(6, 8), 16);
                        break;
                    case 3:
                        mTmperatures = Integer.parseInt(resInfo.substring(8, 10), 16);
                        break;
                }
                // A raw 0x64 = 100 gives 60.
                mTmperatures -= 40;
                res = mTmperatures + "";
            } else {
                res = "NODATA";
            }
        } else {
            res = "NODATA";
        }
        return res;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_exhaust_gas_recirculation_temperature);
    }
    @Override
    public String getEName() {
        return "Exhaust Gas Recirculation Temperature";
    }

}
