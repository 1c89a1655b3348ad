/*
 * Computes a trim percentage from one byte of a two-byte reply. The position given at construction
 * selects byte A or B, and NODATA is returned when checkResult rejects the reply.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

public class SOSFT extends ObdCommand {
    /**
     * 0 selects byte A, and any other value selects byte B.
     */
    private int mPosition;
    public SOSFT(String readCommand, int position) {
        super(readCommand);
        this.mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String[] response = result.split("4" + cmd.substring(1));
            String dataStr = response[1];
            String substring = mPosition==0 ? dataStr.substring(0,2) : dataStr.substring(2,4);
            // The trim is value*0.78125-100, so 0x80 gives 0.0, 0x00 gives -100.0 and 0xFF gives
            // 99.21875. It is returned through float concatenation, so the number of decimals
            // varies.
            float data = Integer.parseInt(substring, 16) * 0.78125f - 100;
            return data+"";
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
