package com.SoldeLor.nl100.command.fuel;

import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * <ul>
 * <li/>Data byte(s): 1-2
 * <li/>Units: Bit encoded
 * <li/>长度：两个字节
 *     <p/> Formula: Byte definition
 * </ul>
 */
public class FuelSystemStatusObdCommand extends ObdCommand {

    public FuelSystemStatusObdCommand() {
        super("0103");
    }

    @Override
    public String getFormattedResult() {
        String result = getResult();
        String temResult = "";
        if (checkResult(result)) {
            String[] temp = result.split("4" + cmd.substring(1));
            String resultTemp = temp[1];
            // The first byte describes system A and the second describes system B. Each byte is
            // turned into a bit string and scanned from the left (bit 7).
            String binary = ObdUtil.hexString2binaryString(resultTemp.substring(0, 2));
            // If the first byte has no bit set, its index stays 0 and the first entry for system A
            // is reported. If the second byte has no bit set, system B is reported as not present.
            int index1 = 0, index2 = -1;
            for (int i = 0; i < binary.length(); i++) {
                if (binary.charAt(i) == '1') {
                    // Only the first set bit counts. Any later set bits in the same byte are
                    // ignored.
                    index1 = 7 - i;
                    break;
                }
            }
            String binary3 = ObdUtil.hexString2binaryString(resultTemp.substring(2, 4));
            for (int i = 0; i < binary3.length(); i++) {
                if (binary3.charAt(i) == '1') {
                    index2 = 7 - i;
                    break;
                }
            }
            // Entries 0-7 describe system A, entries 8-15 system B
            List<String> list = new ArrayList<>();
            list.add("Open loop - has not yet satisfied conditions to go closed loop");
            list.add("Closed loop - using oxygen sensor(s) as feedback for fuel control");
            list.add("Open loop due to driving conditions(e.g.power enrichment,deceleration "
                    + "enleanment)");
            list.add("Open loop - due to detected system fault");
            list.add("Closed loop, but fault with at least one oxygen sensor - may be using single oxygen sensor for fuel control");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            list.add("Open loop - has not yet satisfied conditions to go closed loop");
            list.add("Closed loop - using oxygen sensor(s) as feedback for fuel control");
            list.add("Open loop due to driving conditions " + "(e.g.power enrichment, deceleration enleanment)");
            list.add(" Open loop - due to detected system fault");
            list.add(
                    "Closed loop, but fault with at least one oxygen sensor - may be using " + "single oxygen sensor for fuel control");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            list.add("ISO/SAE reserved (bits shall be reported as ‘0’)");
            // The bit number is used directly as the list index. The list must therefore keep
            // exactly 8 entries per system, in this order.
            String res1 = list.get(index1);
            // Adding 8 moves the index into the system B half of the list.
            String res2 = index2 < 0 ? "Not present" : list.get(index2 + 8);
            temResult = "System A:" + res1 + "\n" + "System B:" + res2;
        } else {
            temResult = "NODATA";
        }
        return temResult;
    }

    @Override
    public String getEName() {
        return "Fuel system status";
    }

    @Override
    public String getName() {
        // This returns the English text too, not a localized string.
        return "Fuel system status";
    }
}
