/*
 * A single lazily built instance forwards writes and reads to the shared CommData object, and its
 * char overloads convert to and from bytes around those calls.
 */
package com.SoldeLor.nl100.command.linklayer;

import android.app.Activity;

import com.SoldeLor.nl100.bluetooth.CommData;

public class SendRecvOBD {
    private static Activity activity;
    private static CommData mCommData;
    private static SendRecvOBD mSendRecvOBD;

    public static SendRecvOBD getInstance() {
        if (mSendRecvOBD == null) {
            mSendRecvOBD = new SendRecvOBD(activity);
            // mCommData is fetched only when the instance is first created, and every later send
            // and receive reuses it.
            mCommData = CommData.getInstance();
        }
        return mSendRecvOBD;
    }

    private SendRecvOBD(Activity activity) {
        this.activity = activity;
    }

    public boolean SendData(byte[] data, int iLen) {
        return mCommData.Write(data, iLen);
    }

    public int ReceiveData(byte[] recvData) {
        return mCommData.Read(recvData, null);
    }

    public boolean SendData(char[] data, int iLen) {
        // Only the first iLen chars are sent, each cut to its low 8 bits, so 0x1A3 goes out as
        // 0xA3.
        byte[] temp = new byte[iLen];
        for (int i = 0; i < iLen; i++) {
            temp[i] = (byte) data[i];
        }
        return mCommData.Write(temp, iLen);
    }

    /**
     * Each byte becomes a char of 0..255. Only the first Len entries are filled.
     */
    public int ReceiveData(char[] recvData) {
        byte[] temp = new byte[recvData.length];
        int Len = mCommData.Read(temp, null);
        for (int i = 0; i < Len; i++) {
            recvData[i] = (char) (temp[i] & 0xFF);
        }
        return Len;
    }
}
