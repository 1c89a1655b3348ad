/*
 * Supplies code "013C" (or a caller's code) and labels for bank 1, sensor 1.
 * Temperature2ObdCommand decodes the two-byte reply into a temperature.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Catalyst Temperature Bank 1,Sensor 1
 */
public class CT11 extends Temperature2ObdCommand {
	public CT11() {
		super("013C");
	}

	public CT11(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_catalyst_temperature_bank1_sensor1);
	}
	@Override
	public String getEName() {
		return "Catalyst Temperature Bank 1,Sensor 1";
	}
}
