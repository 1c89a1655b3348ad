/*
 * Parses a reply holding test records into Mode6Bean entries, which callers read from
 * getMode6BeanList after calling getFormattedResult. getName looks up a display string from the
 * command's third and fourth characters.
 */
package com.SoldeLor.nl100.command.common;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.Mode6Bean;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;
import java.util.List;

public class Mode6Command extends ObdCommand {

    /**
     * Filled by getFormattedResult and not cleared here, so repeated calls append to the same
     * list.
     */
    private List<Mode6Bean> mode6BeanList = new ArrayList<>();

    public Mode6Command(String command) {
        super(command);
    }

    @Override
    public String getName() {
        String nameResult;
        // For cmd "06A1" the key is "mode6_a1". A lookup result of -1 falls back to the
        // reserved-ID string.
        int resId = ResUtil.getResId("mode6_" + cmd.substring(2, 4).toLowerCase(), R.string.class);
        if (resId == -1){
            nameResult = ResUtil.getString(R.string.iso_reserved);
        }else{
            nameResult = ResUtil.getString(resId);
        }
        return nameResult;
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        if (checkResult(result)) {
            // The "00" prefix lines the first record up with the rest. Each pass skips two
            // characters and takes the next 16, so records are 16 hex characters with two
            // characters between them.
            String results = "00" + result.split("4" + cmd.substring(1,4))[1];
            while (true) {
                // Stops once fewer than 18 characters remain, so a trailing partial record is
                // dropped; exactly 16 characters of data make one record.
                if (results.length() < 18) break;
                String shipingResult = results.substring(2, 18);
                String tid = shipingResult.substring(0,2);
                String uasIdID = shipingResult.substring(2,4);
                String dateStr = shipingResult.substring(4,8);
                String minleastDate = shipingResult.substring(8,12);
                String maxDate = shipingResult.substring(12,16);
                // The 16 characters split as 2 for the TID, 2 for the ID, then three values of 4
                // characters each.
                mode6BeanList.add(Mode6Bean.getMode6Bean(tid, uasIdID, dateStr, minleastDate, maxDate));
                results = results.substring(18);
            }
        } else {
            result = "NODATA";
        }
        // On success this returns the normalised reply itself, not the records.
        return result;
    }

    public List<Mode6Bean> getMode6BeanList() {
        return mode6BeanList;
    }
}
