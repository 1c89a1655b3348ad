/*
 * Percentage command for bank 1, sensor 3, defaulting to "0116". getName pulls its text from
 * resources, and getEName returns a fixed English label.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O213P extends OxygenPercentageObdCommand {
    public O213P() {
        super("0116");
    }

    public O213P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank1_sensor3p);
    }

    @Override
    public String getEName() {
        return "Bank 1 , Sensor 3%";
    }
}
