/*
 * Keeps an ordered list of outgoing command frames and flattens them into a char buffer. Each
 * frame pairs a byte sequence with an expected reply-frame count. assignmentBin replaces the list
 * with a single command tagged with the class-wide default count, while add appends a caller-built
 * frame. PutCmdDataToBuffer writes each frame in turn as length, bytes, count.
 */
package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.CBinary;

import java.util.ArrayList;

public class SendFrameObd {
    protected ArrayList<COneSendFrame> m_SendFrame = new ArrayList();
    /**
     * Static, so SetDefaultReceiveFrameNumber changes the count used by assignmentBin on every
     * instance; it returns the old value so a caller can restore it.
     */
    protected static short m_iDefaultReceiveFrameNumber = 1;

    public SendFrameObd() {
    }

    public short SetDefaultReceiveFrameNumber(short iNumber) {
        short iTmp = m_iDefaultReceiveFrameNumber;
        m_iDefaultReceiveFrameNumber = iNumber;
        return iTmp;
    }

    public void assignmentBin(CBinary binSendCmd) {
        // A null or unavailable command leaves the current list unchanged.
        if (binSendCmd != null && binSendCmd.IsCBinaryAvailable()) {
            this.m_SendFrame.clear();
            SendFrameObd.COneSendFrame temp = new SendFrameObd.COneSendFrame();
            temp.m_binSendCmd.CopyCBinary(binSendCmd);
            temp.m_iReceiveFrameNumber = m_iDefaultReceiveFrameNumber;
            this.m_SendFrame.add(temp);
        }
    }

    public short GetFrameNumber() {
        return (short)this.m_SendFrame.size();
    }

    public int PutCmdDataToBuffer(char[] outputData, int iOffs) {
        if (this.m_SendFrame.size() == 0) {
            return 0;
        } else {
            int iOutputLen = 0;
            int i = 0;

            for(int maxi = this.m_SendFrame.size(); i < maxi; ++i) {
                CBinary temp = this.m_SendFrame.get(i).m_binSendCmd;
                // Each frame takes its size plus two chars: a 3-byte command writes 3, b0, b1, b2,
                // count and adds 5 to the returned length, which does not include iOffs.
                outputData[iOutputLen + iOffs] = (char)temp.GetSize();
                ++iOutputLen;

                for(int j = 0; j < temp.GetSize(); ++iOutputLen) {
                    outputData[iOutputLen + iOffs] = (char)temp.GetAt(j);
                    ++j;
                }

                outputData[iOutputLen + iOffs] = (char)this.m_SendFrame.get(i).m_iReceiveFrameNumber;
                ++iOutputLen;
            }

            return iOutputLen;
        }
    }

    public void Clear() {
        this.m_SendFrame.clear();
    }

    public void add(COneSendFrame sDest) {
        // Frames with an empty command are skipped and never reach the buffer.
        if (sDest.m_binSendCmd.GetSize() >= 1) {
            this.m_SendFrame.add(sDest);
        }
    }

    public class COneSendFrame {
        short m_iReceiveFrameNumber;
        CBinary m_binSendCmd;

        public COneSendFrame() {
            this.m_binSendCmd = new CBinary();
        }
    }
}
