/*
 * Sends request "0102" and decodes the single code after "4102" with the inherited getCode. It
 * returns that code and keeps it for getmCode, and a failed check gives "NODATA".
 */
package com.SoldeLor.nl100.command.control;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class TroubleFreezeCodesObdCommand extends TroubleCodesObdCommand {
    private String mCode;

    public TroubleFreezeCodesObdCommand() {
        super("0102");
    }

    @Override
    public String getFormattedResult() {
        String code = null;
        String res = getResult();
        if (checkResult(res)) {
            // Takes the first four hex digits after "4102". A value of "0000" makes getCode return
            // null, so both the result and mCode become null.
            res = res.split("4102")[1].substring(0, 4);
            res = getCode(res);
            code = res;
            mCode = res;
        } else {
            code = "NODATA";
        }

        return code;
    }

    public String getmCode() {
        return mCode;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.dtc_that_caused_freeze_frame_data);
    }

    @Override
    public String getEName() {
        return "DTC that caused freeze frame data";
    }
}
