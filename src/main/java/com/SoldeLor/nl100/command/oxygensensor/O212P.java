/*
 * Bank 1, sensor 2 percentage command with default string "0115". The one-argument constructor
 * lets callers pass any other command to the parent instead.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O212P extends OxygenPercentageObdCommand {
    public O212P() {
        super("0115");
    }

    public O212P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor2p);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 2%";
    }
}
