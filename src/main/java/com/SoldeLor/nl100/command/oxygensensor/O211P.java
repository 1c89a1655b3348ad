/*
 * Bank 1, sensor 1 percentage command. The no-argument constructor hands the parent "0114", the
 * same string O211V uses, and getName reads a localized resource.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O211P extends OxygenPercentageObdCommand {
    public O211P() {
        super("0114");
    }

    public O211P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor1p);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 1%";
    }
}
