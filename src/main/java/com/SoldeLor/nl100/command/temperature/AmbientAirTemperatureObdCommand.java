/*
 * Names the reading requested with code "0146", or a caller-supplied code. TemperatureObdCommand's
 * inherited parsing decodes the reply, while getName and getEName give localized and English
 * labels.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Get Ambient Air Temperature
 */
public class AmbientAirTemperatureObdCommand extends TemperatureObdCommand {
	public AmbientAirTemperatureObdCommand() {
		super("0146");
	}

	public AmbientAirTemperatureObdCommand(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_ambient_air_temperature);
	}
	@Override
	public String getEName() {
		return "Ambient Air Temperature";
	}
}
