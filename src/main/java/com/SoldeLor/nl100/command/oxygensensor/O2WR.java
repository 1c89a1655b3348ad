package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

/**
 * The type Oxygen Sensor O2 WR Command.
 */
public abstract class O2WR extends ObdCommand {
    /**
     * Instantiates a new O2 wr command
     */
    public O2WR(String readCommand) {
        super(readCommand);
    }

    /**
     * Returns "NODATA" unless checkResult passes.
     */
    @Override
    public String getFormattedResult() {
        double value;
        String result = "NODATA";
        String originResult = getResult();
        if (checkResult(originResult)) {
            String[] response = originResult.split("4" + cmd.substring(1));
            originResult = response[1];
            // Uses bytes C and D (characters 4 to 8) as C*256+D scaled to 8 V over 65535. For
            // example, 0x8000 gives 4.00.
            value = (Integer.parseInt(originResult.substring(4, 6), 16) * 256.0
                    + Integer.parseInt(originResult.substring(6, 8), 16)) * 8.0 / 65535.0;
            result = String.format("%.2f", value);
        }
        return result;
    }

    @Override
    public String getUnit() {
        return "V";
    }
}
