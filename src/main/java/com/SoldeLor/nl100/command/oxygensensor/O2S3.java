/*
 * O2WR subclass labelled "O2S3_WR_lambda V" that hands "0126" to its parent unless a caller
 * supplies another command.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O2S3 extends O2WR {
    public O2S3() {
        super("0126");
    }

    public O2S3(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s3_wr_lambda_v);
    }

    @Override
    public String getEName() {
        return "O2S3_WR_lambda V";
    }

}
