/*
 * Ordered list of CBinary frames that make up one multi-frame answer, with helpers that render its
 * bytes as hex. get returns null for an out-of-range index instead of throwing.
 */
package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.CBinary;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.ArrayList;

public class CBinaryGroup {
    /**
     * Static, so every instance writes the same buffer, and LogCat resets it on each call.
     */
    private static String strLog = " ";// Use for print log
    private ArrayList<CBinary> mArrData = new ArrayList<CBinary>();


    public CBinary get(int index) {
        if (index >= 0 && index < mArrData.size())
            return mArrData.get(index);
        return null;
    }


    public void add(CBinary value) {
        mArrData.add(value);
    }


    public int size() {
        return mArrData.size();
    }


    public void clear() {
        mArrData.clear();
    }

    /**
     * Logs all frames as one line of space-separated hex. Masking with 0xFF keeps each entry at
     * two digits, so -1 prints as ff.
     */
    public void LogCat(String strTag) {
        strLog = "";
        CBinary binData;
        for (int nGroupCnt = 0; nGroupCnt < mArrData.size(); nGroupCnt++) {
            binData = mArrData.get(nGroupCnt);
            for (int nPackCnt = 0; nPackCnt < binData.GetSize(); nPackCnt++) {
                strLog += String.format("%02x ", binData.GetAt(nPackCnt) & 0xFF);
            }
        }
        LogUtil.i(strTag, strLog);
    }


    /**
     * Joins the hex without spaces and drops header bytes only when there is more than one frame.
     * The first frame loses just the byte at nStartPos, and later frames lose bytes 0 through
     * nStartPos. For example, frames 10 14 49 and 21 31 with nStartPos 0 give 144931.
     */
    public String ToString(int nStartPos) {
        String strValue = "";
        CBinary binData;
        int nSendFlag = 0;
        for (int nGroupCnt = 0; nGroupCnt < mArrData.size(); nGroupCnt++) {
            binData = mArrData.get(nGroupCnt);
            nSendFlag = 0;
            if (mArrData.size() > 1) {
                if (nGroupCnt == 0)
                    nSendFlag = 1;
                else if (nGroupCnt > 0)
                    nSendFlag = 2;
            }
            for (int nPackCnt = 0; nPackCnt < binData.GetSize(); nPackCnt++) {
                if (nSendFlag == 1 && nPackCnt == nStartPos) {
                    continue;
                }
                if (nSendFlag == 2 && nPackCnt <= nStartPos) {
                    continue;
                }
                strValue += String.format("%02x", binData.GetAt(nPackCnt) & 0xFF);
            }
        }
        return strValue;
    }

    public boolean IsEmpty() {
        return mArrData.isEmpty();
    }
}
