/*
 * Requests 0904 and rebuilds a text identifier from a reply that may span several lines. Pieces
 * split on the hex pair 0D0A are joined, and every piece after the first loses its first
 * getSubPosition() characters. The text after the 4904 header is then decoded byte by byte into
 * ASCII characters. A failed result check returns ----.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <pre>
 *     desc   : CALIBRATION ID命令
 * </pre>
 */

public class CalibrationIdObdCommand extends VinObdCommand {

    public CalibrationIdObdCommand() {
        super("0904");
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String calibrationId = null;
        String mayCalibrationId = "";
        if (checkResult(result)) {
            String prefix = "4" + cmd.substring(1);
            String[] array = result.split("0D0A");
            for (int i = 0; i < array.length; i++) {
                String temp = array[i];
                // A piece no longer than the sub position, such as an empty trailing piece, is
                // skipped entirely.
                if (temp.length() > getSubPosition()) {
                    if (i == 0) {
                        mayCalibrationId = temp;
                    } else {
                        mayCalibrationId = mayCalibrationId + temp.substring(getSubPosition());
                    }
                }
            }
            calibrationId = mayCalibrationId.split(prefix)[1];
        } else {
            return "----";
        }
        calibrationId = calibrationId.substring(2);//去除首字节
        byte[] bytes = new byte[calibrationId.length() / 2];//预分配数组大小
        int j = 0;
        while (calibrationId.length() >= 2) {
            String str = calibrationId.substring(0, 2);//获取前两位字符
            int temp = Integer.parseInt(str, 16);
            // Only values 48 to 57 and 65 to 90 (digits 0 to 9 and uppercase A to Z) are copied.
            // Any other byte leaves a zero in the array, and j still advances, so later characters
            // keep their positions.
            if ((temp > 47 && temp < 58) || (temp > 64 && temp < 91)) {
                bytes[j] = (byte) temp;
            }
            ++j;
            calibrationId = calibrationId.substring(2);//去掉前两位字符
        }
        // trim drops zero bytes at either end because they are at or below a space; zeros between
        // characters remain in the string.
        calibrationId = new String(bytes).trim();//数组转字符串
        return calibrationId;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_calibration_id);
    }
}
