/*
 * Voltage command for bank 1, sensor 3, defaulting to "0116" like O213P. A caller may pass another
 * command string through the second constructor.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O213V extends OxygenVoltageObdCommand {
    public O213V() {
        super("0116");
    }

    public O213V(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor3v);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 3V";
    }
}
