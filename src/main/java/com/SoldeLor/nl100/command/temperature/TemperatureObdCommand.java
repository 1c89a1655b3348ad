/*
 * Decodes a one-byte OBD temperature reply into degrees Celsius and keeps it, so the Fahrenheit
 * and Kelvin getters convert the last decoded reading; useImperialUnits picks which form
 * getFormattedResult and getUnit give.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.SystemOfUnits;

/**
 * One-byte temperature: A - 40 ℃, so A = 0 gives -40 and A = 255 gives 215.
 */
public abstract class TemperatureObdCommand extends ObdCommand implements SystemOfUnits {

	/**
	 * The last decoded value in ℃; it is 0 before any reply parses and keeps its value when a
	 * reply gives NODATA.
	 */
	private float temperature = 0;

	public TemperatureObdCommand(String cmd) {
		super(cmd);
	}

	@Override
	public String getFormattedResult() {
		String res = getResult();
		if (checkResult(res)) {
			// The data byte follows the reply header, e.g. "4105" for "0105".
			String resInfo = res.split("4" + cmd.substring(1))[1];
			int tempByte = Integer.parseInt(resInfo.substring(0, 2), 16);
			// For example, data byte 5A (90) gives 50 ℃.
			temperature = prepareTempValue(tempByte);
			if (useImperialUnits) {
				// The 50 ℃ example shows here as "122.0" (50 · 1.8 + 32).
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

	/**
	 * Removes the 40 degree offset of these readings.
	 */
	protected final float prepareTempValue(float temp) {
		return temp - 40;
	}
}
