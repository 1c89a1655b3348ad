/*
 * Supplies the localized and English labels for a wide-range lambda ratio reading. The inherited
 * O2SX_WR_lambda parser computes the value from the read command the caller supplies.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S7_WR_lambda extends O2SX_WR_lambda {
    public O2S7_WR_lambda(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s7_wr_lambda_ratio);
    }

    @Override
    public String getEName() {
        return "O2S7_WR_lambda Ratio";
    }
}
