/*
 * O2WR subclass for the second voltage reading with default "0125". The one-argument constructor
 * passes any other command through unchanged.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S2 extends O2WR {
    public O2S2() {
        super("0125");
    }

    public O2S2(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s2_wr_lambda_v);
    }

    @Override
    public String getEName() {
        return "O2S2_WR_lambda V";
    }

}
