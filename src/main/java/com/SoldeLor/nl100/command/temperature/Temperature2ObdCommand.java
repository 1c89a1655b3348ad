/*
 * Base class for two-byte temperatures. It strips the request echo, computes (A*256 + B)/10 - 40
 * and stores the value for later calls. Output is whole degrees Celsius, or Fahrenheit to one
 * decimal when useImperialUnits is set.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.SystemOfUnits;

/*
Catalyst Temperature
 */
public abstract class Temperature2ObdCommand extends ObdCommand implements SystemOfUnits {

	/**
	 * Stays 0 until a reply passes checkResult; getImperialUnit and getKelvin read this stored
	 * value.
	 */
	private float temperature = 0;

	public Temperature2ObdCommand(String cmd) {
		super(cmd);
	}


	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (checkResult(res)) {
			String resInfo = res.split("4" + cmd.substring(1))[1];
			int tempByteA = Integer.parseInt(resInfo.substring(0, 2), 16);
			int tempByteB = Integer.parseInt(resInfo.substring(2, 4), 16);
			// Bytes 0x01 and 0xF4 give (256 + 244)/10 - 40 = 10.0.
			temperature = (tempByteA * 256 + tempByteB) / 10.0f - 40.0f;
			if (useImperialUnits) {
				res = String.format("%.1f", getImperialUnit());
			} else {
				res = String.format("%.0f", temperature);
			}
		} else {
			res = "NODATA";
		}
		return res;
	}

	@Override
	public String getUnit() {
		if (useImperialUnits)
			return "℉";
		return "℃";
	}

	public float getTemperature() {
		return temperature;
	}

	@Override
	public float getImperialUnit() {
		return temperature * 1.8f + 32.0f;
	}

	public float getKelvin() {
		return temperature + 273.15f;
	}

	public abstract String getName();


	protected final float prepareTempValue(float temp) {
		return temp - 40;
	}
}
