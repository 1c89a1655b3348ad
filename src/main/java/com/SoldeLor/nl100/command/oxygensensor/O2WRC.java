package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

/**
 * The type Oxygen Sensor O2 WR Command. current
 */
public abstract class O2WRC extends ObdCommand {

    /**
     * Instantiates a new O2 wrc command.
     *
     * @param readCommand the read command
     */
    public O2WRC(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String originResult = getResult();
        // Returns "NODATA" unless checkResult passes.
        if (checkResult(originResult)) {
            String[] response = originResult.split("4" + cmd.substring(1));
            originResult = response[1];

            // 413234 4BEE EE
            result = String.format("%.2f", Integer.parseInt(originResult.substring(4, 6), 16)
                    + Integer.parseInt(originResult.substring(6, 8), 16) / 256.0 - 128);
        }
        return result;
    }

    @Override
    public String getUnit() {
        return "mA";
    }
}
