/*
 * Bank 2, sensor 4 percentage command. It defaults to "011B" and otherwise only supplies localized
 * and English display names on top of its parent.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O224P extends OxygenPercentageObdCommand {
    public O224P() {
        super("011B");
    }

    public O224P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor4p);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 4%";
    }
}
