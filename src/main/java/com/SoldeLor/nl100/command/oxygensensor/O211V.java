/*
 * Bank 1, sensor 1 voltage command built on OxygenVoltageObdCommand with default "0114". getEName
 * returns a fixed English label, while getName is localized.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O211V extends OxygenVoltageObdCommand {
    public O211V() {
        super("0114");
    }

    public O211V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor1v);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 1V";
    }
}
