/*
 * Requests 0906 and returns a calibration verification number as raw hex. Multi-line replies are
 * joined as for the calibration ID, with every piece after the first losing its first
 * getSubPosition() characters. The text after 4906 is then cut to length according to its first
 * byte, and a failed result check returns ----.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : 校准验证编号(CVN)命令
 * </pre>
 */

public class CalibrationVNumberObdCommand extends VinObdCommand {

    public CalibrationVNumberObdCommand() {
        super("0906");
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String cvnId = null;
        String mCvnId = "";
        if (checkResult(result)) {
            String prefix = "4" + cmd.substring(1);
            String[] array = result.split("0D0A");
            for (int i = 0; i < array.length; i++) {
                String temp = array[i];
                if (temp.length() > getSubPosition()) {
                    if (i == 0) {
                        mCvnId = temp;
                    } else {
                        mCvnId = mCvnId + temp.substring(getSubPosition());
                    }
                }
            }
            cvnId = mCvnId.split(prefix)[1];
        } else {
            return "----";
        }
        // A first byte of 01 keeps the next eight hex digits (one four-byte value); any other
        // value keeps sixteen. For example, 02 followed by AABBCCDD11223344 returns all sixteen
        // digits.
        if (Integer.parseInt(cvnId.substring(0, 2), 16) == 0x01) {
            cvnId = cvnId.substring(2, 10);
        } else {
            cvnId = cvnId.substring(2, 18);
        }
        return cvnId;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_calibration_verification_numbers);
    }
}
