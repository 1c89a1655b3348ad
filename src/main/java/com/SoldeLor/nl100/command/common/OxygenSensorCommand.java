/*
 * Builds one Mode6Bean from the reply to an oxygen sensor test command, using the command's third
 * and fourth characters as the test ID. getMode6Bean holds the bean until the next
 * getFormattedResult call.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.Mode6Bean;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 *  Oxygen sensor test results
 *
 */
public class OxygenSensorCommand extends ObdCommand {

    private Mode6Bean mode6Bean;

    public OxygenSensorCommand(String command) {
        super(command);
    }

    @Override
    public String getName() {
        String nameResult;
        int resId = ResUtil.getResId("mode6_" + cmd.substring(2, 4).toLowerCase(), R.string.class);
        if (resId == -1){
            nameResult = ResUtil.getString(R.string.iso_reserved);
        }else{
            nameResult = ResUtil.getString(resId);
        }
        return nameResult;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        mode6Bean = null;
        if (checkResult(result)) {
            // Splits on the full command echo, not only its first four characters, so ss[1] is the
            // text after it.
            String shipingResult = "4" + cmd.substring(1);
            String[] ss = result.split(shipingResult);
            if (ss.length > 1) {
                String data = ss[1];
                // Replies shorter than three bytes yield a bean only when there is at least one
                // byte and the test ID is below 0x04. For example, cmd "0501" with data "7F" gives
                // a one-byte bean, while "050A" with the same data gives none.
                if (data.length() < 6) {
                    if (data.length() > 1 && Integer.parseInt(cmd.substring(2,4),16) < 4) {
                        String A = data.substring(0,2);
                        mode6Bean = Mode6Bean.getOxygenBean(cmd.substring(2,4), A);
                    }
                } else {
                    // With three or more bytes, the first three are passed as A, B and C and the
                    // rest is ignored.
                    String A = data.substring(0,2);
                    String B = data.substring(2,4);
                    String C = data.substring(4,6);
                    mode6Bean = Mode6Bean.getOxygenBean(cmd.substring(2,4), A, B ,C);
                }
            }
        }
        // mode6Bean is reset on each call, so without a bean from this reply the result
        // becomes "NODATA".
        if (mode6Bean == null) {
            result = "NODATA";
        }
        // On success this returns the normalised reply, not the bean.
        return result;
    }

    public Mode6Bean getMode6Bean() {
        return mode6Bean;
    }
}
