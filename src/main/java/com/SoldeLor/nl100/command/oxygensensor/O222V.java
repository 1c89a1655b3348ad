/*
 * Bank 2, sensor 2 voltage command that shares "0119" with O222P. It differs only in parent class
 * and the labels its two name methods return.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O222V extends OxygenVoltageObdCommand {
    public O222V() {
        super("0119");
    }

    public O222V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor2v);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 2V";
    }
}
