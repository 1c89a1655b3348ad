/*
 * Reads one torque point of the PID 64 reply. Each instance picks one byte of that reply by its
 * position, so five instances with positions 0 to 4 cover all five points. The value, the name and
 * the English name all follow mPosition.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 发动机扭矩数据（PID 64）：A 怠速点，B 至 E 为第 2 至第 5 个工作点。
 * <ul>
 * <li/>单位：%
 * <li/>长度：5个字节
 * <li/>范围：-125 to 130%
 *     <p/> Formula: byte - 125
 * </ul>
 */
public class EnginePercentTorqueDataObdCommand extends ObdCommand {
    /**
     * Indexed by mPosition, so a position outside 0 to 4 throws in getName.
     */
    private static final int[] NAMES = {
            R.string.engine_percent_torque_data_point1,
            R.string.engine_percent_torque_data_point2,
            R.string.engine_percent_torque_data_point3,
            R.string.engine_percent_torque_data_point4,
            R.string.engine_percent_torque_data_point5};

    private final int mPosition;

    /**
     * Position 0 to 4 selects data point 1 to 5 (bytes A to E).
     */
    public EnginePercentTorqueDataObdCommand(int position) {
        super("0164");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            // For "0164" the split is on "4164", and element 1 is the hex text after that header.
            String data = result.split("4" + cmd.substring(1))[1];
            // Each byte is two hex digits, so position 2 (point 3, byte C) reads characters 4 and
            // 5; a value of 0x7D (125) there gives 0.
            int value = Integer.parseInt(data.substring(2 * mPosition, 2 * mPosition + 2), 16);
            return (value - 125) + "";
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(NAMES[mPosition]);
    }

    @Override
    public String getEName() {
        return "Engine Percent Torque Data Point " + (mPosition + 1);
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
