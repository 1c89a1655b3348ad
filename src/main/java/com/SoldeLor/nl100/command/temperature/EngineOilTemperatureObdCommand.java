package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Get Engine Oil Temperature
 */
public class EngineOilTemperatureObdCommand extends TemperatureObdCommand {
	/**
	 * Mode 01, PID 5C. TemperatureObdCommand decodes the reply.
	 */
	public EngineOilTemperatureObdCommand() {
		super("015C");
	}

	/**
	 * Sends a caller-supplied command string but keeps the same decoding and names.
	 */
	public EngineOilTemperatureObdCommand(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_engine_oil_temperature);
	}
	@Override
	public String getEName() {
		return "Engine Oil Temperature";
	}
}
