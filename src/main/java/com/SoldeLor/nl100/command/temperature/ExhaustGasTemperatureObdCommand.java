package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * Four two-byte temperatures behind a support byte: exhaust gas temperature bank 1 (PID 78) and
 * bank 2 (PID 79), sensors 1 to 4, and diesel particulate filter temperature (PID 7C: bank 1
 * inlet, bank 1 outlet, bank 2 inlet, bank 2 outlet). Each is ((X*256)+Y)/10 - 40 ℃.
 */
public class ExhaustGasTemperatureObdCommand extends ObdCommand {
    private static final int[] NAMES_78 = {
            R.string.exhaust_gas_temperature_bank1_sensor1,
            R.string.exhaust_gas_temperature_bank1_sensor2,
            R.string.exhaust_gas_temperature_bank1_sensor3,
            R.string.exhaust_gas_temperature_bank1_sensor4};
    private static final int[] NAMES_79 = {
            R.string.exhaust_gas_temperature_bank2_sensor1,
            R.string.exhaust_gas_temperature_bank2_sensor2,
            R.string.exhaust_gas_temperature_bank2_sensor3,
            R.string.exhaust_gas_temperature_bank2_sensor4};
    private static final int[] NAMES_7C = {
            R.string.diesel_particulate_filter_temperature_bank1_inlet_temperature_sensor,
            R.string.diesel_particulate_filter_temperature_bank1_outlet_temperature_sensor,
            R.string.diesel_particulate_filter_temperature_bank2_inlet_temperature_sensor,
            R.string.diesel_particulate_filter_temperature_bank2_outlet_temperature_sensor};

    private final int mPosition;

    /**
     * @param cmd      "0178", "0179" or "017C"
     * @param position 0 to 3: the sensor; it needs bit 0 to 3 of the support byte
     */
    public ExhaustGasTemperatureObdCommand(String cmd, int position) {
        super(cmd);
        mPosition = position;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (!checkResult(result)) {
            return "NODATA";
        }
        String data = result.split("4" + cmd.substring(1))[1];
        int support = Integer.parseInt(data.substring(0, 2), 16);
        if (((support >> mPosition) & 1) == 0) {
            return "NODATA";
        }
        int start = 2 + 4 * mPosition;
        int value = Integer.parseInt(data.substring(start, start + 4), 16);
        return String.format("%.1f", value / 10.0 - 40);
    }

    @Override
    public String getName() {
        String pid = cmd.substring(2, 4).toUpperCase();
        int[] names = "78".equals(pid) ? NAMES_78 : "79".equals(pid) ? NAMES_79 : NAMES_7C;
        return ResUtil.getString(names[mPosition]);
    }

    @Override
    public String getUnit() {
        return "℃";
    }
}
