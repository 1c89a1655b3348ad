/*
 * Reads a one-byte sensor-presence mask, with 0113 as the default command. It returns the mask's
 * two hex characters and, as a side effect, rebuilds the list of present sensor IDs, so
 * getSupportIds reflects only the last successful getFormattedResult call.
 */
package com.SoldeLor.nl100.command.oxygensensor;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class OxygenSensors1Command extends ObdCommand {
    private List<String> supportIds = new ArrayList<>();
    public OxygenSensors1Command() {
        super("0113");
    }
    public OxygenSensors1Command(String readCommand) {
        super(readCommand);
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String[] resultArr = result.split("4" + cmd.substring(1));
            String value = resultArr[1].substring(0, 2);
            // Each successful call replaces the stored IDs.
            setSupportIds(ObdUtil.hexString2binaryString(value));
            return value;
        }
        return "NODATA";
    }

    /**
     * Expects an eight-character binary string. i runs 1 to 8 and reads index 8-i, so the last
     * character, bit 0, maps to 01 and the first maps to 08. For example, 00000101 yields [01,
     * 03].
     */
    private void setSupportIds(String value){
        supportIds.clear();
        for (int i = 1; i < 9; i++) {
            if (value.substring(8-i, 9-i).equals("1")) {
                supportIds.add("0"+i);
            }
        }
    }

    /**
     * Returns the field itself, so a caller holding it sees it cleared and refilled by later
     * successful parses.
     */
    public List<String> getSupportIds(){
        return supportIds;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_oxygen_sensors1);
    }
}
