/*
 * Reads a one-byte sensor-presence mask, with 011D as the default command. It returns the two hex
 * characters and rebuilds supportIds from the bits, so getSupportIds is only current after
 * getFormattedResult succeeds.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class OxygenSensors2Command extends ObdCommand {
    private List<String> supportIds = new ArrayList<>();
    public OxygenSensors2Command() {
        super("011D");
    }
    public OxygenSensors2Command(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String[] resultArr = result.split("4" + cmd.substring(1));
            String value = resultArr[1].substring(0, 2);
            // supportIds is rebuilt on each successful call.
            setSupportIds(ObdUtil.hexString2binaryString(value));
            return value;
        }
        return "NODATA";
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_oxygen_sensors2);
    }

    /**
     * Hands out the live list rather than a copy, so its contents change when a later reply is
     * parsed.
     */
    public List<String> getSupportIds(){
        return supportIds;
    }

    private void setSupportIds(String value){
        // Index i of the binary string maps to supportId[i], so the most significant bit is 0E and
        // the least is 01. For example, 10000001 yields [0E, 01], always in this descending order.
        String[] supportId = {"0E", "0D", "0A", "09", "06", "05", "02", "01"};
        supportIds.clear();
        for (int i = 0; i < 8; i++) {
            if (value.substring(i, i+1).equals("1")) {
                supportIds.add(supportId[i]);
            }
        }
    }
}
