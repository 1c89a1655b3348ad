/*
 * Both turbochargers are read from the same PID 74 reply. mPosition chooses which one is read and
 * named, and the support byte decides whether that one has a value at all.
 */
package com.SoldeLor.nl100.command.engine;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * 涡轮增压器转速（PID 74）。A 为支持位，B-C 为 A 增压器、D-E 为 B 增压器转速（1 rpm/bit）。
 */
public class TurbochargerRpmObdCommand extends ObdCommand {
    private final int mPosition;

    /**
     * 0: turbocharger A (bytes B-C), 1: turbocharger B (bytes D-E); each needs its support bit
     * (bit 0, 1 of A).
     */
    public TurbochargerRpmObdCommand(int position) {
        super("0174");
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (!checkResult(result)) {
            return "NODATA";
        }
        String data = result.split("4" + cmd.substring(1))[1];
        int support = Integer.parseInt(data.substring(0, 2), 16);
        // Bit mPosition of byte A must be set, so a support byte of 0x01 gives a value for A but
        // NODATA for B.
        if (((support >> mPosition) & 1) == 0) {
            return "NODATA";
        }
        // Each speed is four hex digits after the two digits of byte A. Position 1 reads
        // characters 6 to 9, and 0x1388 there gives 5000 rpm.
        int start = 2 + 4 * mPosition;
        return Integer.parseInt(data.substring(start, start + 4), 16) + "";
    }

    @Override
    public String getName() {
        return ResUtil.getString(mPosition == 0 ? R.string.turbocharger_rpm_a : R.string.turbocharger_rpm_b);
    }

    @Override
    public String getEName() {
        return "Turbocharger " + (mPosition == 0 ? "A" : "B") + " RPM";
    }

    @Override
    public String getUnit() {
        return "rpm";
    }
}
