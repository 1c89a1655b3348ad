/*
 * O2SX_WR_lambda subclass giving sensor 3 its ratio labels. It has no default command, so
 * construction always needs an explicit string.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S3_WR_lambda extends O2SX_WR_lambda {
    public O2S3_WR_lambda(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s3_wr_lambda_ratio);
    }

    @Override
    public String getEName() {
        return "O2S3_WR_lambda Ratio";
    }

}
