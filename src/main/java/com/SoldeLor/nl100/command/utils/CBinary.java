package com.SoldeLor.nl100.command.utils;

import java.util.ArrayList;

/**
 * A growable string of bytes: a frame to send, one answer frame, or a link setting. Every element
 * is kept as an unsigned byte (0..255), so GetAt never returns a negative value; whatever goes in
 * (a sign-extended char or short, a negative byte) is cut to its low 8 bits.
 * <p>
 * A setting can also be made from text ("500000", "0,1"): the characters are kept as bytes and
 * the text can be read back as a number (StrBinToINT16) or as a list of numbers (StrBinToVecInt).
 */
public class CBinary {
    private final ArrayList<Short> mData = new ArrayList<>();
    /**
     * True when made from decimal text rather than from "0x" hex.
     */
    private boolean mText;

    public CBinary() {
    }

    /**
     * "0x" followed by hex digits gives n bytes from those digits (two per byte; extra digits are
     * left out, missing ones count as 0). Any other text is kept as it is, character by
     * character; n is then the count of values it stands for and is not needed.
     */
    public CBinary(String text, int n) {
        if (text == null) {
            return;
        }
        if (text.startsWith("0x") || text.startsWith("0X")) {
            String hex = text.substring(2);
            for (int i = 0; i < n; i++) {
                int value = 0;
                if (2 * i + 2 <= hex.length()) {
                    value = Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
                }
                mData.add((short) value);
            }
        } else {
            mText = true;
            for (int i = 0; i < text.length(); i++) {
                mData.add((short) (text.charAt(i) & 0xFF));
            }
        }
    }

    public int GetSize() {
        return mData.size();
    }

    /**
     * The byte at index (0..255).
     */
    public short GetAt(int index) {
        return mData.get(index);
    }

    public void SetAt(int index, short value) {
        mData.set(index, (short) (value & 0xFF));
    }

    /**
     * Appends one byte (the low 8 bits of value).
     */
    public void Add(int value) {
        mData.add((short) (value & 0xFF));
    }

    /**
     * Appends all bytes of other.
     */
    public void CombineBinary(CBinary other) {
        if (other != null) {
            mData.addAll(other.mData);
        }
    }

    /**
     * Makes this a copy of other.
     */
    public void CopyCBinary(CBinary other) {
        mData.clear();
        mText = false;
        if (other != null) {
            mData.addAll(other.mData);
            mText = other.mText;
        }
    }

    /**
     * True when it holds at least one byte.
     */
    public boolean IsCBinaryAvailable() {
        return !mData.isEmpty();
    }

    public boolean IsEmpty() {
        return mData.isEmpty();
    }

    /**
     * Replaces the content with len entries of src from offset on.
     */
    public void WriteBuffer(char[] src, int offset, int len) {
        mData.clear();
        mText = false;
        for (int i = 0; i < len; i++) {
            mData.add((short) (src[offset + i] & 0xFF));
        }
    }

    /**
     * Replaces the content with len entries of src from offset on.
     */
    public void WriteBuffer(short[] src, int offset, int len) {
        mData.clear();
        mText = false;
        for (int i = 0; i < len; i++) {
            mData.add((short) (src[offset + i] & 0xFF));
        }
    }

    /**
     * Copies len bytes from position srcOffset on into dst at dstOffset; len -1 copies up to the
     * end.
     */
    public void ReadBuffer(short[] dst, int dstOffset, int srcOffset, int len) {
        if (len < 0) {
            len = mData.size() - srcOffset;
        }
        for (int i = 0; i < len; i++) {
            dst[dstOffset + i] = mData.get(srcOffset + i);
        }
    }

    /**
     * Copies all bytes into dst from index 0.
     */
    public void ReadBuffer(short[] dst) {
        ReadBuffer(dst, 0, 0, -1);
    }

    /**
     * The value it stands for: decimal text is read as a number ("500000" gives 500000), bytes as
     * a big-endian number. 0 when empty or not a number.
     */
    public int StrBinToINT16() {
        if (mText) {
            try {
                return Integer.parseInt(toText().trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        int value = 0;
        for (short b : mData) {
            value = (value << 8) | b;
        }
        return value;
    }

    /**
     * Fills out with the values it stands for (out is cleared first): comma-separated decimal text
     * gives its numbers ("0,1" gives 0 and 1), bytes give one value each. Returns how many.
     */
    public short StrBinToVecInt(ArrayList<Short> out) {
        out.clear();
        if (mText) {
            for (String part : toText().split(",")) {
                part = part.trim();
                if (part.length() == 0) {
                    continue;
                }
                try {
                    out.add((short) Integer.parseInt(part));
                } catch (NumberFormatException e) {
                    // not a number: left out
                }
            }
        } else {
            out.addAll(mData);
        }
        return (short) out.size();
    }

    /**
     * Index of the first byte equal to b, or -1.
     */
    public int GetBytePosInCBinary(byte b) {
        return mData.indexOf((short) (b & 0xFF));
    }

    /**
     * Cuts every element to a single byte (0..255). Elements are kept that way already, so this
     * leaves the content as it is.
     */
    public void FormatSingleByte() {
        for (int i = 0; i < mData.size(); i++) {
            mData.set(i, (short) (mData.get(i) & 0xFF));
        }
    }

    /**
     * The bytes as a new list of ints.
     */
    public ArrayList<Integer> GetData() {
        ArrayList<Integer> list = new ArrayList<>(mData.size());
        for (short b : mData) {
            list.add((int) b);
        }
        return list;
    }

    private String toText() {
        StringBuilder sb = new StringBuilder(mData.size());
        for (short b : mData) {
            sb.append((char) b);
        }
        return sb.toString();
    }
}
