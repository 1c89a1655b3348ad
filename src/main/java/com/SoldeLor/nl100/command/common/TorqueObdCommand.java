package com.SoldeLor.nl100.command.common;

/**
 * One-byte engine torque in percent of the reference torque: A - 125, so A = 0 gives -125 and
 * A = 255 gives 130.
 */
public abstract class TorqueObdCommand extends ObdCommand {

    public TorqueObdCommand(String command) {
        super(command);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String formattedResult;
        if (checkResult(result)) {
            String string = result.split("4" + cmd.substring(1))[1];
            int a = Integer.parseInt(string.substring(0, 2), 16);
            formattedResult = (a - 125) + "";
        } else {
            formattedResult = "NODATA";
        }
        return formattedResult;
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
