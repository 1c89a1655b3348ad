/*
 * Reads a signed percentage from the second data byte as two-decimal text with unit %, or NODATA
 * when checkResult rejects the reply.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

public abstract class OxygenPercentageObdCommand extends ObdCommand {
    public OxygenPercentageObdCommand(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = "NODATA";
        String originResult = getResult();
        if (checkResult(originResult)) {
            // prepare parameter
            String[] response = originResult.split("4" + cmd.substring(1));
            // The formula uses byte B only, the characters 2 to 4 after the header, as
            // (B-128)*100/128. So 0x80 gives 0.00, 0x00 gives -100.00 and 0xC0 gives 50.00.
            originResult = response[1];

            // calculation
            result = String.format("%.2f", (Integer.parseInt(originResult.substring(2, 4), 16) - 128) * 100.0f / 128.0f);
        }

        return result;
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
