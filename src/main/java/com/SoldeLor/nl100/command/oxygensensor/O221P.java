/*
 * Bank 2, sensor 1 percentage command defaulting to "0118". getName reads localized text, and
 * getEName returns a fixed English label.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O221P extends OxygenPercentageObdCommand {
    public O221P() {
        super("0118");
    }

    public O221P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor1p);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 1%";
    }
}
