/*
 * Percentage command for bank 2, sensor 3 with default "011A". The localized name comes from
 * resources, and the English one is a fixed string.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

public class O223P extends OxygenPercentageObdCommand {
    public O223P() {
        super("011A");
    }

    public O223P(String command) {
        super(command);
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_bank2_sensor3p);
    }

    @Override
    public String getEName() {
        return "Bank 2 , Sensor 3%";
    }
}
