package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.command.utils.ObdUtil;

/**
 * Decodes one of the two pressure values in the PID 016E response, picked by the index given to
 * the constructor.
 */
public class InjectionPressureControlSystemObdCommand extends ObdCommand {

    private int mPosition;

    public InjectionPressureControlSystemObdCommand(int index) {
        super("016E");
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
            // The text after the echoed header is data. Its first byte is a bitmap, and its bit
            // mPosition (bit 0 for the first value) must be set.
            String s = rawData.split("4" + cmd.substring(1))[1];
            String binaryString = ObdUtil.hexString2binaryString(s.substring(0, 2));
            if (binaryString.charAt(7 - mPosition) == '1') {
                // Position 0 reads bytes 2-3 and position 1 reads bytes 4-5, as (A*256+B)*10 kPa;
                // 0x01,0x00 gives 2560. Other positions return the hex data as it stands.
                result = mPosition == 0 ? (Integer.parseInt(s.substring(2, 4), 16) * 256 + Integer.parseInt(s.substring(4, 6), 16)) * 10 + "" : mPosition == 1 ? (Integer.parseInt(s.substring(6, 8), 16) * 256 + Integer.parseInt(s.substring(8, 10), 16)) * 10 + "" : s;
            }
        }
        return result;
    }
}
