package com.SoldeLor.nl100.command.pressure;

import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.SystemOfUnits;

/**
 * One-byte pressure in kPa. The data byte goes to tempValue, and preparePressureValue turns it
 * into kPa: A itself here, subclasses scale it (fuel pressure is 3·A).
 */
public abstract class PressureObdCommand extends ObdCommand implements SystemOfUnits {

    /**
     * The raw data byte A of the last reply that parsed.
     */
    protected int tempValue = 0;
    /**
     * The last decoded pressure in kPa.
     */
    protected int pressure = 0;

    public PressureObdCommand(String cmd) {
        super(cmd);
    }

    /**
     * The pressure in kPa for the data byte in tempValue.
     */
    protected int preparePressureValue() {
        return tempValue;
    }

    @Override
    public String getFormattedResult() {
        String res = getResult();
        if (checkResult(res)) {
            String resInfo = res.split("4" + cmd.substring(1))[1];
            tempValue = Integer.parseInt(resInfo.substring(0, 2), 16);
            pressure = preparePressureValue();
            if (useImperialUnits) {
                res = String.format("%.1f", getImperialUnit());
            } else {
                res = String.format("%d", pressure);
            }
        } else {
            res = "NODATA";
        }
        return res;
    }

    @Override
    public String getUnit() {
        if (useImperialUnits)
            return "psi";
        return "kPa";
    }

    /**
     * The pressure in psi.
     */
    @Override
    public float getImperialUnit() {
        return pressure * 0.145037738f;
    }
}
