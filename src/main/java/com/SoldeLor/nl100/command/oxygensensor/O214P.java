/*
 * Bank 1, sensor 4 percentage command. It defaults to "0117" and names itself through a localized
 * resource plus a fixed English string.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O214P extends OxygenPercentageObdCommand {
    public O214P() {
        super("0117");
    }

    public O214P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor4p);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 4%";
    }
}
