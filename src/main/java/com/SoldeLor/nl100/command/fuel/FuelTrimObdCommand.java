/*
 * Decodes one fuel trim value as a signed percentage from a reply that carries two one-byte trims.
 * The request code picks short or long term and the bank pair, and the position given to the
 * constructor picks the first or second data byte; together they decide the names returned.
 * getFormattedResult stores the decoded value, which getValue reads afterwards.
 */
package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.ResUtil;

/**
 * <ul>
 * <li/>Data byte(s): 1-2
 * <li/>Units: %
 * <li/>长度：两个字节
 * <li/>范围：-100 to 99.22
 *     <p/> Formula: (byte D-128) * 100 / 128
 * </ul>
 */
public class FuelTrimObdCommand extends ObdCommand {

    /**
     * Holds the last decoded trim in percent. It is 0 until a valid reply is decoded and stays
     * unchanged after a failed one.
     */
    private float fuelTrimValue = 0;

    /**
     * 0 selects the first data byte, and any other value selects the second.
     */
    private int mPosition;

    public FuelTrimObdCommand(final String cmd, int position) {
        super(cmd);
        mPosition = position;
    }

    private float prepareTempValue(int temp) {
        // 0.78125 is 100/128, so byte 128 maps to 0%, 0 maps to -100% and 255 maps to 99.22%. The
        // double passes through its string form on the way to float.
        return Float.parseFloat(Double.valueOf((temp - 128) * 0.78125).toString());
    }

    @Override
    public String getFormattedResult() {
        String temResult = "";
        String result = getResult();
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            String resultTemp = temp[1];
            // Position 0 reads hex digits 0-1 after the echo and other positions read digits 2-3;
            // for example, byte 0x90 = 144 gives (144-128)*0.78125 = 12.5%.
            int d1 = Integer.parseInt(mPosition == 0 ? resultTemp.substring(0, 2) :
                    resultTemp.substring(2, 4), 16);
            fuelTrimValue = prepareTempValue(d1);
            temResult = CommUtils.getValueByDecimal(1, fuelTrimValue);
        } else {
            temResult = "NODATA";
        }
        return temResult;
    }

    public final float getValue() {
        return fuelTrimValue;
    }

    @Override
    public String getName() {
        // Names are chosen by whether the request contains "06", "07", "08" or "09", checked in
        // that order with the first match winning. A request containing none of these gets an
        // empty name.
        if (cmd.contains("06")) {
            return mPosition == 0 ? ResUtil.getString(R.string.short_term_fuel_trim_bank1) :
                    ResUtil.getString(R.string.short_term_fuel_trim_bank3);
        } else if (cmd.contains("07")) {
            return mPosition == 0 ? ResUtil.getString(R.string.long_term_fuel_trim_bank1) :
                    ResUtil.getString(R.string.long_term_fuel_trim_bank3);
        } else if (cmd.contains("08")) {
            return mPosition == 0 ? ResUtil.getString(R.string.short_term_fuel_trim_bank2) :
                    ResUtil.getString(R.string.short_term_fuel_trim_bank4);
        } else if (cmd.contains("09")) {
            return mPosition == 0 ? ResUtil.getString(R.string.long_term_fuel_trim_bank2) :
                    ResUtil.getString(R.string.long_term_fuel_trim_bank4);
        }
        return "";
    }

    @Override
    public String getEName() {
        // The English names follow the same matching order as getName, so both names always
        // describe the same bank.
        if (cmd.contains("06")) {
            return mPosition == 0 ? "Short Term Fuel Trim Bank1" : "Short Term Fuel Trim Bank3";
        } else if (cmd.contains("07")) {
            return mPosition == 0 ? "Long Term Fuel Trim Bank1" : "Long Term Fuel Trim Bank3";
        } else if (cmd.contains("08")) {
            return mPosition == 0 ? "Short Term Fuel Trim Bank2" : "Short Term Fuel Trim Bank4";
        } else if (cmd.contains("09")) {
            return mPosition == 0 ? "Long Term Fuel Trim Bank2" : "Long Term Fuel Trim Bank4";
        }
        return "";
    }

    @Override
    public String getUnit() {
        return "%";
    }
}
