/*
 * O2WR subclass labelled "O2S5_WR_lambda V" with default command "0128". The string constructor
 * lets callers override it.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S5 extends O2WR {
    public O2S5() {
        super("0128");
    }

    public O2S5(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s5_wr_lambda_v);
    }

    @Override
    public String getEName() {
        return "O2S5_WR_lambda V";
    }

}
