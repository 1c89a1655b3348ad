/*
 * Collects trouble codes from the reply to request "03", or another given request, grouped per
 * ECU. getFormattedResult passes any reply other than "NODATA" to result. result finds the
 * response id, reads two-byte codes, turns each into a letter-and-digits code with getCode, and
 * adds one SystemBean to codes when the reply holds at least one code. A reply containing "7F"
 * with "21" or "23" sets needAgain instead, and neither codes nor needAgain is cleared here.
 */
package com.SoldeLor.nl100.command.control;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.bean.TroubleCodeBean;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.ArrayList;

public class TroubleCodesObdCommand extends ObdCommand {
    private boolean needAgain;
    private ArrayList<SystemBean> codes;

    public TroubleCodesObdCommand() {
        this("03");
    }

    public TroubleCodesObdCommand(String cmd) {
        super(cmd);
        this.codes = new ArrayList<>();
    }

    public ArrayList<SystemBean> getCodes() {
        return this.codes;
    }

    public boolean isNeedAgain() {
        return this.needAgain;
    }

    private void result(String res) {
        // The response id is "4" plus the request without its first character, so "43" for "03".
        // The parsing below counts from the start of res, taking the id as its first two
        // characters.
        if (res.contains("4" + cmd.substring(1))) {
            // Odd-length replies are ignored and leave codes unchanged.
            if (res == null || res.length() % 2 != 0) {
                return;
            }
            int pos;
            SystemBean bean = new SystemBean();
            ArrayList<TroubleCodeBean> dtc = new ArrayList<>();
            // Names the group by the selected ECU id, written as two lowercase hex digits.
            bean.setName(String.format("%02x", OBDParameter.Selected_ECU_ID));

            // On bus types 2 and 6, the byte after the id holds the code count. Otherwise the
            // count comes from the length, so "4301330000" gives (10-2)/4 = 2 pairs.
            if (OBDParameter.bCurBUS_ID == 2 || OBDParameter.bCurBUS_ID == 6) {
                if (res.length() < 4) {
                    return;
                }
                // the byte after the response id holds the number of codes
                pos = Integer.parseInt(res.substring(2, 4), 16);
                res = res.substring(4);
            } else {
                pos = (res.length() - 2) / 4;
                if (res.length() < 2) {
                    return;
                }
                res = res.substring(2);
            }

            int pos1 = 0;
            // Reads four hex digits per code until the count or the text runs out. "0000" gives
            // null, and codes already in dtc by its equals are not added again.
            while (pos1 < pos && res != null && res.length() >= 4) {
                String subStr = res.substring(0, 4);
                String codeNum = getCode(subStr);
                if (codeNum != null) {
                    TroubleCodeBean code = new TroubleCodeBean(codeNum, "");
                    if (!dtc.contains(code)) {
                        dtc.add(code);
                    }
                }
                if (res == null || res.length() < 4) {
                    break;
                }
                res = res.substring(4);
                pos1++;
            }
            bean.setData(dtc);
            if (bean.getData().size() > 0) {
                codes.add(bean);
            }
            return;
        }
        // The digits are matched anywhere in the text. The result is only reported through
        // isNeedAgain.
        if (res.contains("7F") && (res.contains("21") || res.contains("23"))) {
            needAgain = true;
        }
    }

    /**
     * The top two bits of the first digit choose P, C, B or U, and its low two bits become the
     * first digit. So "0133" gives "P0133", "C123" gives "U0123", and "0000" gives null.
     */
    public String getCode(String res) {
        if ("0000".equals(res)) {
            return null;
        }
        int first = Integer.parseInt(res.substring(0, 1), 16);
        int firstDigit = 0;
        String tag = "";
        switch (first) {
            case 0:
            case 1:
            case 2:
            case 3:
                tag = "P";
                firstDigit = first - 0;
                break;
            case 4:
            case 5:
            case 6:
            case 7:
                tag = "C";
                firstDigit = first - 4;
                break;
            case 8:
            case 9:
            case 10:
            case 11:
                tag = "B";
                firstDigit = first - 8;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
                tag = "U";
                firstDigit = first - 12;
                break;
        }
        return tag + firstDigit + res.substring(1);
    }

    @Override
    public String getFormattedResult() {
        // Returns the raw reply either way; the decoded codes are read through getCodes.
        String res = getResult();
        if (!"NODATA".equals(res)) {
            result(res);
        }
        return res;
    }

    @Override
    public String getName() {
        return ResUtil.getString(R.string.obd_trouble_code);
    }
}
