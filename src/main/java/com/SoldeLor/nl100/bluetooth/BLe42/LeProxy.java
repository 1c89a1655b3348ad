package com.SoldeLor.nl100.bluetooth.BLe42;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bluetooth.BletoothLeService;
import com.SoldeLor.nl100.bluetooth.GattAttributes;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.Arrays;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * GATT link to the VCI's BLE 4.2 module (LINK_TYPE 4), one device at a time, addressed by its
 * MAC address.
 * <p>
 * The module's serial channel is found by its properties: the first service that has both a
 * notifying characteristic (VCI to app) and a writable one (app to VCI). Once notifications are
 * on, the link counts as connected.
 * <p>
 * State goes out as local broadcasts (LocalBroadcastManager) ACTION_GATT_CONNECTED,
 * ACTION_GATT_DISCONNECTED, ACTION_CONNECT_TIMEOUT and ACTION_CONNECT_ERROR. Every notification
 * goes out twice, each with EXTRA_DATA, EXTRA_UUID and EXTRA_ADDRESS: as the app-wide broadcast
 * ACTION_DATA_AVAILABLE (read by DeviceControlManager, which feeds the reply queue of
 * ReadByteDataStream) and as the local broadcast ACTION_DATA_AVAILABLE2 (ConnectServer passes it
 * on to the screens).
 */
public class LeProxy {
    private static final String TAG = "LeProxy";

    public static final String ACTION_GATT_CONNECTED = ".LeProxy.ACTION_GATT_CONNECTED";
    public static final String ACTION_GATT_DISCONNECTED = ".LeProxy.ACTION_GATT_DISCONNECTED";
    public static final String ACTION_CONNECT_TIMEOUT = ".LeProxy.ACTION_CONNECT_TIMEOUT";
    public static final String ACTION_CONNECT_ERROR = ".LeProxy.ACTION_CONNECT_ERROR";
    public static final String ACTION_DATA_AVAILABLE = ".LeProxy.ACTION_DATA_AVAILABLE";
    public static final String ACTION_DATA_AVAILABLE2 = ".LeProxy.ACTION_DATA_AVAILABLE2";
    public static final String EXTRA_DATA = ".LeProxy.EXTRA_DATA";
    public static final String EXTRA_UUID = ".LeProxy.EXTRA_UUID";
    public static final String EXTRA_ADDRESS = ".LeProxy.EXTRA_ADDRESS";

    /**
     * Time from connect() to notifications on, in ms, before ACTION_CONNECT_TIMEOUT.
     */
    private static final long CONNECT_TIMEOUT = 10 * 1000;
    /**
     * Wait for the answer of one GATT read or write, in ms.
     */
    private static final long OPERATION_TIMEOUT = 1000;
    private static final UUID CCCD_UUID = UUID.fromString(GattAttributes.NOTIFY_UUID);

    private static LeProxy sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * One GATT read or write at a time.
     */
    private final Object mOperationLock = new Object();

    private Context mContext;
    private BluetoothGatt mGatt;
    private String mAddress;
    private BluetoothGattCharacteristic mWriteCharacteristic;
    private boolean mConnected;

    private volatile CountDownLatch mOperationLatch;
    private volatile boolean mOperationOk;
    /**
     * Set when an operation's wait ran out; its late callback is then ignored.
     */
    private volatile boolean mOperationStale;
    private volatile byte[] mReadValue;

    private LeProxy() {
    }

    public static LeProxy getInstance() {
        synchronized (LeProxy.class) {
            if (sInstance == null) {
                sInstance = new LeProxy();
            }
            return sInstance;
        }
    }

    /**
     * Hands over the bound BletoothLeService: later connections are opened in its context, so
     * they live with the service rather than with the application. Other binders are ignored.
     */
    public void setBleService(IBinder service) {
        if (service instanceof BletoothLeService.LocalBinder) {
            mContext = ((BletoothLeService.LocalBinder) service).getService();
        }
    }

    /**
     * Starts connecting to the device; an earlier link is closed first. The outcome comes as a
     * broadcast. Returns false when the request could not be made.
     */
    public synchronized boolean connect(String address, boolean autoConnect) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Context context = mContext != null ? mContext : FlApplication.sInstance;
        if (adapter == null || context == null || address == null
                || !BluetoothAdapter.checkBluetoothAddress(address)) {
            LogUtil.dt(TAG, "connect: no adapter or bad address " + address);
            return false;
        }
        closeGatt();
        try {
            BluetoothDevice device = adapter.getRemoteDevice(address);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                mGatt = device.connectGatt(context, autoConnect, mGattCallback, BluetoothDevice.TRANSPORT_LE);
            } else {
                mGatt = device.connectGatt(context, autoConnect, mGattCallback);
            }
        } catch (SecurityException e) {
            LogUtil.dt(TAG, "connect: " + e.getMessage());
            mGatt = null;
        }
        if (mGatt == null) {
            return false;
        }
        mAddress = address;
        mHandler.removeCallbacks(mConnectTimeout);
        mHandler.postDelayed(mConnectTimeout, CONNECT_TIMEOUT);
        return true;
    }

    /**
     * Drops the link to the device; ACTION_GATT_DISCONNECTED (or ACTION_CONNECT_ERROR while still
     * connecting) follows.
     */
    public synchronized void disconnect(String address) {
        if (mGatt == null || address == null || !address.equalsIgnoreCase(mAddress)) {
            return;
        }
        try {
            mGatt.disconnect();
        } catch (SecurityException e) {
            LogUtil.dt(TAG, "disconnect: " + e.getMessage());
        }
    }

    /**
     * Sends data on the serial channel, in pieces of RunEnvironmentSetting.MTU bytes. Returns
     * false when the device is not connected or a piece was not confirmed.
     */
    public boolean send(String address, byte[] data) {
        BluetoothGatt gatt;
        BluetoothGattCharacteristic characteristic;
        synchronized (this) {
            if (!isConnected(address)) {
                return false;
            }
            gatt = mGatt;
            characteristic = mWriteCharacteristic;
        }
        return write(gatt, characteristic, data);
    }

    /**
     * Writes data to the given characteristic of the given service, in pieces of
     * RunEnvironmentSetting.MTU bytes. Returns false when the device is not connected, has no such
     * characteristic, or a piece was not confirmed.
     */
    public boolean send(String address, UUID serviceUuid, UUID characteristicUuid, byte[] data) {
        BluetoothGatt gatt;
        synchronized (this) {
            if (!isConnected(address)) {
                return false;
            }
            gatt = mGatt;
        }
        return write(gatt, findCharacteristic(gatt, serviceUuid, characteristicUuid), data);
    }

    /**
     * Reads the given characteristic and waits for its value. Returns null when the device is not
     * connected, has no such characteristic, or the value did not come in time.
     */
    public byte[] read(String address, UUID serviceUuid, UUID characteristicUuid) {
        BluetoothGatt gatt;
        synchronized (this) {
            if (!isConnected(address)) {
                return null;
            }
            gatt = mGatt;
        }
        BluetoothGattCharacteristic characteristic = findCharacteristic(gatt, serviceUuid, characteristicUuid);
        if (characteristic == null) {
            return null;
        }
        synchronized (mOperationLock) {
            mReadValue = null;
            armOperation();
            if (!awaitOperation(gatt.readCharacteristic(characteristic))) {
                return null;
            }
            return mOperationOk ? mReadValue : null;
        }
    }

    private boolean isConnected(String address) {
        return mGatt != null && mConnected && address != null && address.equalsIgnoreCase(mAddress);
    }

    private static BluetoothGattCharacteristic findCharacteristic(BluetoothGatt gatt, UUID serviceUuid,
                                                                  UUID characteristicUuid) {
        BluetoothGattService service = gatt.getService(serviceUuid);
        return service == null ? null : service.getCharacteristic(characteristicUuid);
    }

    private boolean write(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] data) {
        if (gatt == null || characteristic == null || data == null) {
            return false;
        }
        int piece = RunEnvironmentSetting.MTU > 0 ? RunEnvironmentSetting.MTU : 20;
        synchronized (mOperationLock) {
            for (int offset = 0; offset < data.length; offset += piece) {
                characteristic.setValue(Arrays.copyOfRange(data, offset, Math.min(data.length, offset + piece)));
                armOperation();
                if (!awaitOperation(gatt.writeCharacteristic(characteristic)) || !mOperationOk) {
                    LogUtil.dt(TAG, "write failed at byte " + offset);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Prepares for one GATT read or write; called before the request, since its callback may come
     * before the request call returns.
     */
    private void armOperation() {
        mOperationOk = false;
        mOperationLatch = new CountDownLatch(1);
    }

    /**
     * Waits for the callback of the GATT operation that was just requested (started = the
     * request's return value). Returns false when it was not started or its callback did not come
     * in time.
     */
    private boolean awaitOperation(boolean started) {
        CountDownLatch latch = mOperationLatch;
        if (!started || latch == null) {
            return false;
        }
        try {
            if (latch.await(OPERATION_TIMEOUT, TimeUnit.MILLISECONDS)) {
                return true;
            }
            synchronized (this) {
                if (latch.getCount() > 0) {
                    mOperationStale = true;
                    return false;
                }
            }
            return true;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return false;
        }
    }

    private synchronized void closeGatt() {
        mHandler.removeCallbacks(mConnectTimeout);
        if (mGatt != null) {
            try {
                mGatt.close();
            } catch (SecurityException e) {
                LogUtil.dt(TAG, "close: " + e.getMessage());
            }
        }
        mGatt = null;
        mWriteCharacteristic = null;
        mConnected = false;
        mOperationStale = false;
        CountDownLatch latch = mOperationLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    private final Runnable mConnectTimeout = new Runnable() {
        @Override
        public void run() {
            String address;
            synchronized (LeProxy.this) {
                if (mGatt == null || mConnected) {
                    return;
                }
                address = mAddress;
                closeGatt();
            }
            LogUtil.dt(TAG, "connect timeout " + address);
            broadcastState(ACTION_CONNECT_TIMEOUT, address);
        }
    };

    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            String action = null;
            synchronized (LeProxy.this) {
                if (gatt != mGatt) {
                    return;
                }
                if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                    gatt.discoverServices();
                } else {
                    action = mConnected ? ACTION_GATT_DISCONNECTED : ACTION_CONNECT_ERROR;
                    closeGatt();
                }
            }
            if (action != null) {
                LogUtil.dt(TAG, "link down, status " + status);
                broadcastState(action, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            boolean failed = false;
            boolean connectedNow = false;
            synchronized (LeProxy.this) {
                if (gatt != mGatt) {
                    return;
                }
                BluetoothGattCharacteristic notify = null;
                BluetoothGattCharacteristic write = null;
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    for (BluetoothGattService service : gatt.getServices()) {
                        notify = null;
                        write = null;
                        for (BluetoothGattCharacteristic c : service.getCharacteristics()) {
                            int p = c.getProperties();
                            if (notify == null && (p & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
                                notify = c;
                            }
                            if (write == null && (p & (BluetoothGattCharacteristic.PROPERTY_WRITE
                                    | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE)) != 0) {
                                write = c;
                            }
                        }
                        if (notify != null && write != null) {
                            break;
                        }
                    }
                }
                if (notify == null || write == null) {
                    LogUtil.dt(TAG, "no serial channel, status " + status);
                    failed = true;
                    closeGatt();
                } else {
                    mWriteCharacteristic = write;
                    gatt.setCharacteristicNotification(notify, true);
                    BluetoothGattDescriptor cccd = notify.getDescriptor(CCCD_UUID);
                    if (cccd != null) {
                        cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        gatt.writeDescriptor(cccd);
                    } else {
                        connectedNow = setConnected();
                    }
                }
            }
            if (failed) {
                broadcastState(ACTION_CONNECT_ERROR, gatt.getDevice().getAddress());
            } else if (connectedNow) {
                broadcastState(ACTION_GATT_CONNECTED, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            boolean connectedNow = false;
            boolean failed = false;
            synchronized (LeProxy.this) {
                if (gatt == mGatt && !mConnected && CCCD_UUID.equals(descriptor.getUuid())) {
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        connectedNow = setConnected();
                    } else {
                        LogUtil.dt(TAG, "notifications not enabled, status " + status);
                        failed = true;
                        closeGatt();
                    }
                }
            }
            if (failed) {
                broadcastState(ACTION_CONNECT_ERROR, gatt.getDevice().getAddress());
            } else if (connectedNow) {
                broadcastState(ACTION_GATT_CONNECTED, gatt.getDevice().getAddress());
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            byte[] value = characteristic.getValue();
            if (value == null) {
                return;
            }
            broadcastData(gatt.getDevice().getAddress(), characteristic.getUuid(), value.clone());
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                         int status) {
            mReadValue = characteristic.getValue() == null ? null : characteristic.getValue().clone();
            finishOperation(status == BluetoothGatt.GATT_SUCCESS);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic,
                                          int status) {
            finishOperation(status == BluetoothGatt.GATT_SUCCESS);
        }
    };

    /**
     * Marks the link usable. Returns true so the caller announces it (outside the lock).
     */
    private boolean setConnected() {
        mHandler.removeCallbacks(mConnectTimeout);
        mConnected = true;
        return true;
    }

    private synchronized void finishOperation(boolean ok) {
        if (mOperationStale) {
            mOperationStale = false;
            return;
        }
        mOperationOk = ok;
        CountDownLatch latch = mOperationLatch;
        if (latch != null) {
            latch.countDown();
        }
    }

    private void broadcastState(String action, String address) {
        Context context = mContext != null ? mContext : FlApplication.sInstance;
        if (context == null) {
            return;
        }
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_ADDRESS, address);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void broadcastData(String address, UUID uuid, byte[] value) {
        Context context = mContext != null ? mContext : FlApplication.sInstance;
        if (context == null) {
            return;
        }
        Intent local = new Intent(ACTION_DATA_AVAILABLE2);
        local.putExtra(EXTRA_ADDRESS, address);
        local.putExtra(EXTRA_UUID, uuid.toString());
        local.putExtra(EXTRA_DATA, value);
        LocalBroadcastManager.getInstance(context).sendBroadcast(local);

        Intent global = new Intent(ACTION_DATA_AVAILABLE);
        global.setPackage(context.getPackageName());
        global.putExtra(EXTRA_ADDRESS, address);
        global.putExtra(EXTRA_UUID, uuid.toString());
        global.putExtra(EXTRA_DATA, value);
        context.sendBroadcast(global);
    }
}
