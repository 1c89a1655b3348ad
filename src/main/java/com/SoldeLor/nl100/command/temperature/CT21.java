/*
 * Supplies code "013D" (or a caller's code) and labels for bank 2, sensor 1.
 * Temperature2ObdCommand decodes the two-byte reply into a temperature.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Catalyst Temperature Bank 2,Sensor 1
 */
public class CT21 extends Temperature2ObdCommand {
	public CT21() {
		super("013D");
	}

	public CT21(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_catalyst_temperature_bank2_sensor1);
	}
	@Override
	public String getEName() {
		return "Catalyst Temperature Bank 2,Sensor 1";
	}
}
