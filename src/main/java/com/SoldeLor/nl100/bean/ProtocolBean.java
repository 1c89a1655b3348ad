/*
 * Pairs a protocol display name with an int status, and keeps static protocol codes together with
 * their labels.
 */
package com.SoldeLor.nl100.bean;

public class ProtocolBean {
    public static byte PROTOCOL_CAN_500K_11bits = 0x01;
    public static byte PROTOCOL_CAN_250K_11bits = 0x02;
    public static byte PROTOCOL_CAN_500K_29bits = 0x03;
    public static byte PROTOCOL_CAN_250K_29bits = 0x04;
    public static byte PROTOCOL_ISO9141 = 0x05;
    public static byte PROTOCOL_KWP = 0x06;
    public static byte PROTOCOL_PWM = 0x07;
    public static byte PROTOCOL_VPW = 0x08;
    /**
     * This field is static and shared by all callers. It starts at 0, which matches no protocol
     * code.
     */
    public static byte PROTOCOL_SELECTED;
    /**
     * Codes 0x01 to 0x08 equal the index of their label, and index 0 is a placeholder, so
     * arrProtocol[code] gives the name. For example, PROTOCOL_KWP (6) maps to "KWP2000".
     */
    public static String[] arrProtocol = {"placeholder", "ISO15765-4(11B 500K)", "ISO15765-4(11B 250K)", "ISO15765-4(29B 500K)", "ISO15765-4(29B 250K)",
            "ISO9141-2", "KWP2000", "J1850 PWM", "J1850 VPW"};

    private String name;
    private int status;
    public ProtocolBean(String name, int status) {
        this.name=name;
        this.status=status;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
