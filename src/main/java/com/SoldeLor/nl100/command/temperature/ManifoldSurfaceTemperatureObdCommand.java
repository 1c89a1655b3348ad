/*
 * Labels the reading for code "0184" or a caller-supplied code. TemperatureObdCommand's inherited
 * logic decodes the reply, and only a localized name is given here.
 */
package com.SoldeLor.nl100.command.temperature;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.ResUtil;

/*
Get Manifold Surface Temperature
 */
public class ManifoldSurfaceTemperatureObdCommand extends TemperatureObdCommand {

    public ManifoldSurfaceTemperatureObdCommand() {
        super("0184");
    }

    public ManifoldSurfaceTemperatureObdCommand(String cmd) {
        super(cmd);
    }

    @Override
			public String getName() {
				return ResUtil.getString(R.string.obd_manifold_surface_temperature);
			}
}
