/*
 * Abstract base class whose decoding reads the two bytes after the echoed header and returns A ×
 * 256 + B as a decimal string; subclasses only pass in the command to send.
 */
package com.SoldeLor.nl100.command.common;

/**
 * <pre>
 *     desc   : NexzDas的OBD命令都是两个数据
 * </pre>
 */

public abstract class CommonObdCommand extends ObdCommand {

    private int tempValue;


    public CommonObdCommand(String command) {
        super(command);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String values = null;
        if (checkResult(result)) {
            String[] arr = {"4" + cmd.substring(1)};
            String[] getTheValueArr = result.split(arr[0]);
            // A reply without the header splits into one piece, so NODATA is returned before any
            // substring is taken.
            if (getTheValueArr.length < 2) {
                return "NODATA";
            }
            String prefix = getTheValueArr[1];
            int a = Integer.parseInt(prefix.substring(0, 2), 16);
            int b = Integer.parseInt(prefix.substring(2, 4), 16);
            // For example, 01 F4 gives 1 × 256 + 244 = 500.
            values = (a * 256 + b) + "";
            tempValue = a * 256 + b;
        } else {
            values = "NODATA";
        }
        return values;
    }
}
