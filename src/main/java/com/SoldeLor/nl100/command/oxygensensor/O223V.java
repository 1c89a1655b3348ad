/*
 * Voltage command for bank 2, sensor 3 with the same "011A" default as O223P, extending
 * OxygenVoltageObdCommand instead of the percentage parent.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O223V extends OxygenVoltageObdCommand {
    public O223V() {
        super("011A");
    }

    public O223V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor3v);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 3V";
    }
}
