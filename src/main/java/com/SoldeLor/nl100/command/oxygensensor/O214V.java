/*
 * Bank 1, sensor 4 voltage command with the same "0117" default as O214P, but it extends
 * OxygenVoltageObdCommand and carries its own labels.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O214V extends OxygenVoltageObdCommand {
    public O214V() {
        super("0117");
    }

    public O214V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor4v);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 4V";
    }
}
