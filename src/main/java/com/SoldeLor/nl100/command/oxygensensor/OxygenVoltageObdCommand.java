/*
 * Converts the first data byte of an oxygen sensor reply into volts with three decimals, or NODATA
 * when checkResult rejects the reply.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

public abstract class OxygenVoltageObdCommand extends ObdCommand {
    public OxygenVoltageObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String originResult = getResult();
        if (checkResult(originResult)) {
            // prepare parameter
            String[] response = originResult.split("4" + cmd.substring(1));
            // The voltage is A/200 from the first data byte only, so 0x5A (90) gives 0.450 and
            // 0xFF gives 1.275, while byte B is not read.
            originResult = response[1];

            // calculation
            result = String.format("%.3f", Integer.parseInt(originResult.substring(0, 2), 16) / 200.0);
        }

        return result;
    }
    @Override
    public String getUnit() {
        return "V";
    }
}
