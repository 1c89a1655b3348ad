/*
 * O2WRC subclass for the fifth current reading, defaulting to "0138". Its names come from a
 * localized resource and a fixed English string.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2CS5 extends O2WRC {
    public O2CS5() {
        super("0138");
    }

    public O2CS5(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s5_wr_lambda_i);
    }

    @Override
    public String getEName() {
        return "O2S5_WR_lambda I";
    }

}
