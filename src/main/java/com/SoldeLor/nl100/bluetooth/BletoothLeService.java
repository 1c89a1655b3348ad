package com.SoldeLor.nl100.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.SoldeLor.nl100.utils.LogUtil;

import java.util.List;
import java.util.UUID;

/**
 * GATT connection to one BLE device (the VCI on LINK_TYPE 3), bound by DeviceControlManager.
 * Events go out as broadcasts of this app:
 * <ul>
 * <li>ACTION_GATT_SERVICES_DISCOVERED once the link is up and its services are known (the
 * manager then turns on notifications and announces ACTION_GATT_CONNECTED itself);</li>
 * <li>ACTION_GATT_DISCONNECTED when the link drops;</li>
 * <li>ACTION_DATA_AVAILABLE with the bytes in EXTRA_DATA_BYTE for every notification and read.</li>
 * </ul>
 */
public class BletoothLeService extends Service {
    public static String TAG = "BletoothLeService";

    public static final String ACTION_GATT_CONNECTED = "com.SoldeLor.nl100.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = "com.SoldeLor.nl100.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_GATT_SERVICES_DISCOVERED = "com.SoldeLor.nl100.ACTION_GATT_SERVICES_DISCOVERED";
    public static final String ACTION_DATA_AVAILABLE = "com.SoldeLor.nl100.ACTION_DATA_AVAILABLE";
    public static final String EXTRA_DATA_BYTE = "com.SoldeLor.nl100.EXTRA_DATA_BYTE";

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    private String mBluetoothDeviceAddress;
    private BluetoothGatt mBluetoothGatt;

    private final IBinder mBinder = new LocalBinder();

    public class LocalBinder extends Binder {
        public BletoothLeService getService() {
            return BletoothLeService.this;
        }
    }

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                LogUtil.it(TAG, "Connected to GATT server, discovering services");
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.it(TAG, "Disconnected from GATT server, status " + status);
                broadcastUpdate(ACTION_GATT_DISCONNECTED);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
            } else {
                LogUtil.it(TAG, "onServicesDiscovered received: " + status);
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                broadcastData(characteristic.getValue());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            broadcastData(characteristic.getValue());
        }
    };

    private void broadcastUpdate(String action) {
        Intent intent = new Intent(action);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    private void broadcastData(byte[] value) {
        if (value == null) {
            return;
        }
        Intent intent = new Intent(ACTION_DATA_AVAILABLE);
        intent.setPackage(getPackageName());
        intent.putExtra(EXTRA_DATA_BYTE, value);
        sendBroadcast(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // The link belongs to the binding: once the last client goes, it is closed.
        close();
        return super.onUnbind(intent);
    }

    /**
     * Gets the Bluetooth adapter. Returns false when the device has none.
     */
    public boolean initialize() {
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                LogUtil.dt(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            LogUtil.dt(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    /**
     * Connects to the device with the given MAC address; the result comes later as a broadcast.
     * Returns false when the request could not be made (no adapter, bad address, no permission).
     * Asking again for the device of the last call reuses its GATT object.
     */
    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
            LogUtil.dt(TAG, "BluetoothAdapter not initialized or unspecified address.");
            return false;
        }
        try {
            if (address.equals(mBluetoothDeviceAddress) && mBluetoothGatt != null) {
                LogUtil.it(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                return mBluetoothGatt.connect();
            }
            if (mBluetoothGatt != null) {
                mBluetoothGatt.close();
                mBluetoothGatt = null;
            }
            BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mBluetoothGatt = device.connectGatt(this, false, mGattCallback);
            }
        } catch (SecurityException e) {
            LogUtil.dt(TAG, "connect: " + e.getMessage());
            return false;
        }
        mBluetoothDeviceAddress = address;
        return mBluetoothGatt != null;
    }

    /**
     * Drops the link; ACTION_GATT_DISCONNECTED follows.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            LogUtil.it(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Frees the GATT object; needed after use so that the system's resources are released.
     */
    public void close() {
        if (mBluetoothGatt == null) {
            return;
        }
        mBluetoothGatt.close();
        mBluetoothGatt = null;
    }

    /**
     * Asks for the characteristic's value; it comes as ACTION_DATA_AVAILABLE.
     */
    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            LogUtil.it(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * Writes the value already set on the characteristic. Returns whether the write was started.
     */
    public boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            LogUtil.it(TAG, "BluetoothAdapter not initialized");
            return false;
        }
        return mBluetoothGatt.writeCharacteristic(characteristic);
    }

    /**
     * Turns notifications of the characteristic on or off, on this side and in the device's
     * client configuration descriptor.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null || characteristic == null) {
            LogUtil.it(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(
                UUID.fromString(GattAttributes.NOTIFY_UUID));
        if (descriptor != null) {
            descriptor.setValue(enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                    : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
            mBluetoothGatt.writeDescriptor(descriptor);
        }
    }

    /**
     * Services of the connected device; valid after ACTION_GATT_SERVICES_DISCOVERED, null before a
     * connection.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) {
            return null;
        }
        return mBluetoothGatt.getServices();
    }
}
