package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * The type O2 s7.
 */
public class O2S7 extends O2WR {
    /**
     * Instantiates a new O2 s7.
     */
    public O2S7() {
        // Default PID 012A. O2WR does the decoding, so this reading is in volts, taken from the
        // third and fourth data bytes.
        super("012A");
    }

    /**
     * Instantiates a new O2 s7.
     *
     * @param readCommand the read command
     */
    public O2S7(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_o2s7_wr_lambda_v);
    }

    @Override
    public String getEName() {
        return "O2S7_WR_lambda V";
    }
}
