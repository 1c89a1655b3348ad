/*
 * O2WRC subclass for the seventh current reading, defaulting to "013A". A caller may instead pass
 * its own command to the parent.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2CS7 extends O2WRC {
    public O2CS7() {
        super("013A");
    }

    public O2CS7(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s7_wr_lambda_i);
    }

    @Override
    public String getEName() {
        return "O2S7_WR_lambda I";
    }

}
