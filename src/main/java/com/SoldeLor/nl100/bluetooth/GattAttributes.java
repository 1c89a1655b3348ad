/*
 * Holds the service and characteristic UUID strings that DeviceControlManager compares and parses;
 * reads and writes use one and the same characteristic.
 */
package com.SoldeLor.nl100.bluetooth;

/**
 * GATT UUIDs of the device's serial service.
 */
public class GattAttributes {
    public static final String SERVICE_UUID = "0000ffe0-0000-1000-8000-00805f9b34fb";
    public static final String WRITE_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String READ_UUID = "0000ffe1-0000-1000-8000-00805f9b34fb";
    public static final String NOTIFY_UUID = "00002902-0000-1000-8000-00805f9b34fb";
}
