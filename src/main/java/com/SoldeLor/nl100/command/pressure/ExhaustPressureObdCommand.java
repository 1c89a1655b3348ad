/*
 * Reads exhaust pressure for one of two sensors chosen at construction, always with command 0173.
 * The first data byte is a support mask, and a reading is returned only when the chosen sensor's
 * bit is set. Otherwise, or when checkResult fails, the result is NODATA.
 */
package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

public class ExhaustPressureObdCommand extends ObdCommand {
    private int mPosition;

    /**
     * position picks the sensor and its bit in the support mask (bit 0 for the first, as SAE J1979
     * numbers them). Values 0 and 1 select a sensor reading.
     */
    public ExhaustPressureObdCommand(int position) {
        super("0173");
        this.mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String[] resultArr = result.split("4" + cmd.substring(1));
            String data = resultArr[1];
            String substring = data.substring(0, 2);
            String text = ObdUtil.hexString2binaryString(substring);
            // Bit 0 is the last binary character, so position 0 tests charAt(7) and position 1
            // tests charAt(6). This relies on an eight-character binary string.
            if (text.charAt(7 - mPosition) == '1') {
                double value = 0;
                switch (mPosition) {
                    case 0:
                        // Sensor 1 uses bytes B and C, and sensor 2 uses bytes D and E, each as an
                        // unsigned 16-bit value that follows the mask byte A.
                        value = Integer.parseInt(data.substring(2, 4), 16) * 256 + Integer.parseInt(data.substring(4, 6), 16);
                        break;
                    case 1:
                        value = Integer.parseInt(data.substring(6, 8), 16) * 256 + Integer.parseInt(data.substring(8, 10), 16);
                        break;
                }
                // Scales by 0.01, so 0x03E8 (1000) gives 10.0. The result is returned by double
                // concatenation rather than fixed-decimal formatting.
                value = value * 0.01;
                return value + "";
            }
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_exhaust_pressure);
    }
}
