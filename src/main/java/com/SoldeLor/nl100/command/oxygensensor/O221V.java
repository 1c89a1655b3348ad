/*
 * Voltage counterpart of O221P for bank 2, sensor 1. It has the same "0118" default and its own
 * localized and English labels.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O221V extends OxygenVoltageObdCommand {
    public O221V() {
        super("0118");
    }

    public O221V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor1v);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 1V";
    }
}
