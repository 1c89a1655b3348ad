// Stand-in for the BLE SDK class com.ble.api.DataUtil, written from this app's callers; not the library's code.
package com.ble.api;

/**
 * Byte helpers of the BLE SDK. Only the member the app calls is here.
 */
public class DataUtil {

    /**
     * Upper-case hex of every byte, separated by single spaces, e.g. {0xAA, 0x55, 0x00, 0x03}
     * gives "AA 55 00 03". An empty array gives "" and null gives "null" (the callers only log or
     * compare the text).
     */
    public static String byteArrayToHex(byte[] data) {
        if (data == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(data.length * 3);
        for (int i = 0; i < data.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", data[i] & 0xFF));
        }
        return sb.toString();
    }
}
