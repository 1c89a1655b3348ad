/*
 * O2WRC subclass for the second wide-range current reading, defaulting to "0135". getName is
 * localized, and getEName returns a fixed string.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2CS2 extends O2WRC {
    public O2CS2() {
        super("0135");
    }

    public O2CS2(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s2_wr_lambda_i);
    }

    @Override
    public String getEName() {
        return "O2S2_WR_lambda I";
    }

}
