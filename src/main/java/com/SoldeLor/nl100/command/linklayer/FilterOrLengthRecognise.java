package com.SoldeLor.nl100.command.linklayer;

import com.SoldeLor.nl100.command.utils.CBinary;

/**
 * Builds the descriptor for one filter or length-recognition mode. Entry 0 is the condition, entry
 * 1 counts the entries that follow, and the mode data comes after. Only the first GetLenth()
 * entries are meaningful.
 */
public class FilterOrLengthRecognise {
    /**
     * Fixed capacity. Writing past 300 entries throws ArrayIndexOutOfBoundsException.
     */
    private static int LENBUFFER = 300;
    private short m_chBuffer[] = new short[LENBUFFER];
    private short m_iNum = 0;// Number of filter or recognise length mode
    private short m_iLenth = 0;// Current Buffer Length


    public FilterOrLengthRecognise() {
        Empty();
    }

    /*
     * Empty all data
     */
    public void Empty() {
        // A fresh array also zeroes entry 0, which AddCanFilterId reads as no mode set.
        m_chBuffer = new short[LENBUFFER];
        m_iLenth = 0;// Initialize buffer length
        m_iNum = 0;// Initialize Filter number
    }

    /*
     * Set filter mode
     */
    /**
     * @param n Filter mode
     * @param len Match code length
     * @param holdbyte IDByte to Be Kept
     */
    public void SetNormalFilterMode(short n, short len, short[] holdbyte) {
        // Layout is [1, len+2, n, len, holdbyte...]. With len 2 this gives [1, 4, n, 2, h0, h1].
        // holdbyte must hold at least len entries.
        m_iNum = 1;//Default number is 1
        int i = 0;
        m_chBuffer[i++] = 1;// Filter Condition
        m_chBuffer[i++] = (short) (len + 2);// Description Byte Length
        m_chBuffer[i++] = n;// Filter Mode
        m_iLenth = (short) i;
        m_chBuffer[m_iLenth++] = len;// Keep which Byte
        for (int k = 0; k < len; k++) {
            m_chBuffer[m_iLenth + k] = holdbyte[k];// Match Bytes
        }
        m_iLenth = (short) (m_iLenth + len);// Get Buffer length
    }

    /**
     * @Method Desc Add filter data to buffer
     * @Param bin Filter ID
     */
    public void AddCanFilterId(CBinary bin) {
        // Only 2- or 4-byte ids are taken; other sizes are ignored. Ids accumulate only under
        // condition 2. After Empty the first call starts the list, and after any other Set* mode
        // the call does nothing.
        if (bin.GetSize() == 2 || bin.GetSize() == 4) {
            if (0 == m_chBuffer[0]) {// No settings on Filter
                m_chBuffer[0] = 2;// Filter Conditions
                m_chBuffer[1] = 0;// Mode Description Byte
                m_iLenth = 2;
                m_iNum = 1;
            }
            if (2 == m_chBuffer[0]) {// The filter mode is set by ID filter
                // Save legth
                m_chBuffer[m_iLenth++] = (short) (bin.GetSize());
                // Save data
                bin.ReadBuffer(m_chBuffer, m_iLenth, 0, -1);

                m_iLenth += bin.GetSize();
                // Entry 1 counts everything after the two header entries. A 2-byte id followed by
                // a 4-byte id gives 3 + 5 = 8, with GetLenth() at 10.
                m_chBuffer[1] = (short) (m_iLenth - 2);
            }
        }
    }

    /*
     * Set Normal Recognise Length Mode
     */

    /**
     * @param nByteH : High byte position
     * @param nByteL : Low byte position
     * @param nOffset ；Standard length Value
     */
    public void SetNormalLengthRecogniseMode(short nByteH, short nByteL, short nOffset) {
        // Layout is [0x81, 3, nByteH, nByteL, nOffset], length 5.
        m_iNum = 1;//Default number is 1
        int i = 0;
        m_chBuffer[i++] = (short) (0x81);// Filter Condition
        m_chBuffer[i++] = 3;// Length Description
        m_chBuffer[i++] = nByteH;
        m_chBuffer[i++] = nByteL;
        m_iLenth = (short) i;
        m_chBuffer[m_iLenth++] = nOffset;
    }

    /*
     * Set Can Filter Mode
     */
    public void SetCanFilterMode(short nByteH, short nByteL, short mask) {
        // Layout is [3, 4, nByteH, 2, nByteL, mask], length 6.
        m_iNum = 1;// Default number is 1
        int i = 0;
        m_chBuffer[i++] = (short) (3);// Filter Condition
        m_chBuffer[i++] = 4;// Length Description
        m_chBuffer[i++] = nByteH;
        m_chBuffer[i++] = 2;
        m_chBuffer[i++] = nByteL;
        m_iLenth = (short) i;
        m_chBuffer[m_iLenth++] = mask;
    }

    /*
     * Set Specified Length mode
     */
    public void SetSpecifiedLengthMode() {
        // Layout is [0x82, 0], length 2.
        m_iNum = 1;// Default number is 1
        int i = 0;

        m_chBuffer[i++] = (short) (0x82);// Specified length mode
        m_iLenth = (short) i;// Current buffer is 1
        m_chBuffer[m_iLenth++] = 0;// Specified length is 0 (ID inside)
    }

    /*
     * GetLenth
     */
    public short GetLenth() {
        return m_iLenth;
    }

    /*
     * GetNum
     */
    public short GetNum() {
        return m_iNum;
    }

    /*
     * GetBuffer
     */
    public short[] GetBuffer() {
        // Returns the internal array itself, so writes by the caller change this object. Empty
        // swaps in a new array, so a reference held from before no longer reflects later calls.
        return m_chBuffer;
    }
}
