/*
 * Turns a wide-range lambda reply into an equivalence ratio with three decimals, or NODATA when
 * checkResult rejects the reply. Subclasses add only their names and read command.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.command.common.ObdCommand;

public abstract class O2SX_WR_lambda extends ObdCommand {
    public O2SX_WR_lambda(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formatResult = "NODATA";
        // 410034 9972           xx
        if (checkResult(result)) {
            // The reply header is the command with its leading mode digit replaced by 4, so 0134
            // becomes 4134, and the data is the text that follows it.
            String prefix = "4" + cmd.substring(1);
            String[] response = result.split(prefix);
            result = response[1];

            // Only bytes A and B, the first four hex characters after the header, feed the ratio,
            // and later bytes are ignored.
            int A = Integer.parseInt(result.substring(0, 2), 16);
            int B = Integer.parseInt(result.substring(2, 4), 16);

            double value;
            // The third header character is "2" for PIDs 0x20 to 0x2F. For 0x8000 both branches
            // give 1.000.
            if (prefix.substring(2, 3).contentEquals("2")) {
                value = (A * 256.0 + B) * 2.0 / 65536.0;
            } else {
                value = (A * 256.0 + B) * (8.0 / 262144.0);
            }
            formatResult = String.format("%.3f", value);
        }

        return formatResult;
    }
}
