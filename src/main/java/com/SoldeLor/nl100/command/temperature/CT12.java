/*
 * Supplies code "013E" (or a caller's code) and labels for bank 1, sensor 2.
 * Temperature2ObdCommand decodes the two-byte reply into a temperature.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Catalyst Temperature Bank 1,Sensor 2
 */
public class CT12 extends Temperature2ObdCommand {
	public CT12() {
		super("013E");
	}

	public CT12(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_catalyst_temperature_bank1_sensor2);
	}
	@Override
	public String getEName() {
		return "Catalyst Temperature Bank 1,Sensor 2";
	}
}
