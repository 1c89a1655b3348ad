package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Get Engine Coolant Temperature
 */
public class EngineCoolantTemperatureObdCommand extends TemperatureObdCommand {
	/**
	 * Mode 01, PID 05. TemperatureObdCommand decodes the reply.
	 */
	public EngineCoolantTemperatureObdCommand() {
		super("0105");
	}


	/**
	 * Sends a caller-supplied command string but keeps the same decoding and names.
	 */
	public EngineCoolantTemperatureObdCommand(String cmd) {
		super(cmd);
	}

	@Override
	public String getName() {
		return ResUtil.getString(R.string.obd_engine_coolant_temperature);
	}

	@Override
	public String getEName() {
		return "Engine coolant Temperature";
	}
}
