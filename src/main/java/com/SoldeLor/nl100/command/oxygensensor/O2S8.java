/*
 * Labels a wide-range sensor voltage reading. O2WR turns bytes C and D into volts, and the
 * no-argument constructor sends 012B, while the other constructor takes any command.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S8 extends O2WR {
    public O2S8() {
        super("012B");
    }

    public O2S8(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s8_wr_lambda_v);
    }

    @Override
    public String getEName() {
        return "O2S8_WR_lambda V";
    }
}
