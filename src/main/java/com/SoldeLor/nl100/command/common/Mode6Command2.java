/*
 * Splits the reply at every echoed header and turns each piece of at least 10 hex characters into
 * a Mode6Bean2, collected for getMode6BeanList. Each piece's first byte packs a flag in its top
 * bit and an ID in its low seven bits. The flag decides whether the 4-character value is stored as
 * a maximum or a minimum limit.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.Mode6Bean2;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Mode6 New Protocol
 */
public class Mode6Command2 extends ObdCommand {

    /**
     * Appended to on each getFormattedResult call and not cleared here.
     */
    private List<Mode6Bean2> mode6BeanList = new ArrayList<>();

    public Mode6Command2(String command) {
        super(command);
    }

    @Override
    public String getName() {
        String nameResult;
        int resId = ResUtil.getResId("mode6_" + cmd.substring(2, 4).toLowerCase(), R.string.class);
        if (resId == -1) {
            nameResult = ResUtil.getString(R.string.iso_reserved);
        } else {
            nameResult = ResUtil.getString(resId);
        }
        return nameResult;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            String[] results = result.split("4" + cmd.substring(1, 4));
            for (int i = 0;i < results.length;i++) {
                // Skips the text before the first header and any piece too short for the 10
                // characters read below.
                if (results[i].length() < 10) {
                    continue;
                }
                String mIDStr = ObdUtil.hexString2binaryString(results[i].substring(0, 2));
                // Drops the top bit and prints the low seven bits in uppercase hex without
                // padding, so 0x85 gives "5".
                String mID = Integer.toHexString(Integer.parseInt(mIDStr.substring(1), 2)).toUpperCase();
                String TID = cmd.substring(2,4);
                String testID = results[i].substring(2,6);
                // Top bit 0 stores the value as the minimum with max "N/A"; top bit 1 stores it as
                // the maximum with min "N/A".
                if (mIDStr.substring(0,1).equals("0")) {
                    String max = "N/A";
                    String min = results[i].substring(6,10);
                    mode6BeanList.add(Mode6Bean2.getMode6Bean2(mID, TID, testID, max, min));
                } else {
                    String max = results[i].substring(6,10);
                    String min = "N/A";
                    mode6BeanList.add(Mode6Bean2.getMode6Bean2(mID, TID, testID, max, min));
                }


            }
        } else {
            result = "NODATA";
        }
        return result;
    }

    public List<Mode6Bean2> getMode6BeanList() {
        return mode6BeanList;
    }
}
