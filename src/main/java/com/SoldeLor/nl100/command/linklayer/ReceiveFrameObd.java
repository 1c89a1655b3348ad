/*
 * Collects received answers, one CBinaryGroup per answer, with lookups that differ in how they
 * treat a bad index.
 */
package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.CBinary;

import java.util.ArrayList;

public class ReceiveFrameObd {
    // 报文描述
    class CmdParseInfo {
        SendFrameObd sendFrame; // 发送帧
        short cmdSid;           //针对CAN大传输的cmdSid
    }

    protected ArrayList<CBinaryGroup> m_ReceiveFrame = new ArrayList<>();

    /**
     * Parse context for CAN answers, visible to subclasses. Its fields start as null and 0.
     */
    protected CmdParseInfo m_CanParseInfo = new CmdParseInfo();

    //////////////////////////////////////////////////////////////////////////
    public void add(CBinaryGroup rece) {
        m_ReceiveFrame.add(rece);
    }

    public int size() {
        return m_ReceiveFrame.size();
    }

    public CBinaryGroup GetAt(int nIndex) {
        if (nIndex >= 0 && nIndex < m_ReceiveFrame.size())
            return m_ReceiveFrame.get(nIndex);
        return null;
    }

    /**
     * Unlike GetAt, an out-of-range index throws IndexOutOfBoundsException instead of returning
     * null.
     */
    public CBinaryGroup GetOneFrameAnswer(short bLine) {
        return m_ReceiveFrame.get(bLine);
    }

    /**
     * Returns null when there is no answer or when the first answer holds no frames.
     */
    public CBinary GetFirstAnswerFrame() {
        if (m_ReceiveFrame != null && m_ReceiveFrame.size() >= 1) {
            return m_ReceiveFrame.get(0).get(0);
        }
        return null;
    }

    public void clear() {
        m_ReceiveFrame.clear();
    }
}
