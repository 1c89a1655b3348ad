/*
 * Reads one of two mass air flow values from the reply to 0166, picked by mPosition, and scales it
 * to grams per second.
 */
package com.SoldeLor.nl100.command.common;

public class MassAirFlowSensorObdCommand extends ObdCommand {
    private int mPosition;

    public MassAirFlowSensorObdCommand(int index) {
        super("0166");
        this.mPosition = index;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getFormattedResult() {
        String resultStr = getResult();
        String result;
        if (checkResult(resultStr)) {
            // In the data after the echoed header, the first byte is skipped. Position 0 reads
            // bytes 2-3 (hex characters 2-6), and any other position reads bytes 4-5 (characters
            // 6-10).
            String shipingData = resultStr.split("4" + cmd.substring(1))[1];
            int index1 = Integer.parseInt(mPosition == 0 ? shipingData.substring(2, 4) : shipingData.substring(6, 8), 16);
            int index2 = Integer.parseInt(mPosition == 0 ? shipingData.substring(4, 6) : shipingData.substring(8, 10), 16);
            // Each count is 1/32 g/s, so bytes 0x01,0x00 give 256 * 0.03125 = 8.0.
            result = (index1 * 256 + index2) * 0.03125 + "";
        } else {
            result = "NODATA";
        }
        return result;
    }

    @Override
    public String getUnit() {
        return "g/s";
    }
}
