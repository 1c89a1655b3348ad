/*
 * Singleton that drives one BLE serial link through a bound BletoothLeService. bindBleService
 * binds the service, and connectDevice passes an address, which is kept and reused once the bind
 * completes. registerReceiver listens for the service's GATT broadcasts. On service discovery the
 * code keeps the service whose UUID matches GattAttributes.SERVICE_UUID and turns on notifications
 * for READ_UUID, and later writes go to WRITE_UUID, split into MTU-sized chunks. Incoming data
 * broadcasts pass through a Handler to the registered BletoothReadCallback, but only while
 * RunEnvironmentSetting.bluetoothConnection is true; this class sets that flag on connect and
 * clears it on disconnect.
 */
package com.SoldeLor.nl100.bluetooth;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

import java.lang.reflect.Field;
import java.util.List;
import java.util.UUID;

public class DeviceControlManager {
    private static final String TAG = "DeviceControlManager";
    /**
     * Set in onServiceConnected and cleared on unbind or on service disconnect; the public methods
     * check it for null and quietly do nothing while the service is not bound.
     */
    private BletoothLeService mBluetoothLeService;
    /**
     * Stored by connectDevice so that onServiceConnected can connect on its own when the address
     * arrives before the bind completes.
     */
    private String mDeviceAddress;
    int index = 0;
    private byte[] bytes = new byte[2];

    private DeviceControlManager() {

    }

    /**
     * Created lazily by instance(), so every caller shares the fields of this one object.
     */
    private static DeviceControlManager sInstance;
    /**
     * The matching GATT service chosen on service discovery; it stays null until then, and the
     * read, write and notification methods do nothing while it is null.
     */
    private BluetoothGattService gattService;

    private static final int MSG_RECEIVE_DATA = 1;

    /**
     * Single listener for incoming data; a later call replaces the earlier listener, and passing
     * null stops delivery.
     */
    BletoothReadCallback bletoothReadCallback;
    public void setBletoothReadCallback(BletoothReadCallback bletoothReadCallback) {
        this.bletoothReadCallback = bletoothReadCallback;
    }

    interface BletoothReadCallback {
        void receive(byte[] value);
    }

    /**
     * Runs on the handler's thread and reads the payload stored under the EXTRA_DATA_BYTE key. The
     * payload is dropped when no listener is set or the link flag is false, and it may itself be
     * null if the broadcast carried no such extra.
     */
    private void sendReceiveData(Bundle data) {
        byte[] value = data.getByteArray("com.SoldeLor.nl100.EXTRA_DATA_BYTE");
        if (bletoothReadCallback != null && RunEnvironmentSetting.bluetoothConnection) {
            bletoothReadCallback.receive(value);
        }
    }

    /**
     * Call this before connecting so the connect, disconnect, discovery and data broadcasts are
     * seen; on Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED so other
     * apps cannot deliver to it.
     */
    public DeviceControlManager registerReceiver(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter(),
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(mGattUpdateReceiver, makeGattUpdateIntentFilter());
        }
        return this;
    }

    /**
     * Use the same context given to registerReceiver; unregistering a receiver that is not
     * registered makes the platform throw IllegalArgumentException.
     */
    public DeviceControlManager unregisterReceiver(Context context) {
        context.unregisterReceiver(mGattUpdateReceiver);
        return this;
    }

    /**
     * Locking on the class makes the null check and the construction one step, so concurrent first
     * calls still get the same instance.
     */
    public static DeviceControlManager instance() {
        synchronized (DeviceControlManager.class) {
            if (sInstance == null) {
                sInstance = new DeviceControlManager();
            }
            return sInstance;
        }
    }

    /**
     * Binding is asynchronous: mBluetoothLeService is only set later in onServiceConnected, so
     * calls made right after this one still see no service.
     */
    public DeviceControlManager bindBleService(Context activity) {
        Intent gattServiceIntent = new Intent(activity, BletoothLeService.class);
        activity.bindService(gattServiceIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
        return this;
    }

    /**
     * The reference is cleared here because onServiceDisconnected is not called for a voluntary
     * unbind.
     */
    public void unbindBleService(Context activity) {
        activity.unbindService(mServiceConnection);
        mBluetoothLeService = null;
    }

    /**
     * Returns false without trying when the service is not bound yet; the address is stored anyway
     * so the pending bind connects to it.
     */
    public boolean connectDevice(String address) {
        mDeviceAddress = address;
        boolean result = false;
        if (mBluetoothLeService != null) {
            result = mBluetoothLeService.connect(address);
            LogUtil.d(TAG, "Connect request result=" + result);
        }
        return result;
    }

    /**
     * The link flag is cleared at once, before any disconnected broadcast arrives, so
     * sendReceiveData already drops data that comes in meanwhile; with no bound service the flag
     * is left as it is.
     */
    public DeviceControlManager disconnectDevice() {
        if (mBluetoothLeService != null) {
            mBluetoothLeService.disconnect();
            RunEnvironmentSetting.bluetoothConnection = false;
        }
        return this;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder service) {
            mBluetoothLeService = ((BletoothLeService.LocalBinder) service).getService();
            // A failed initialisation is only logged; the connect attempt below still runs.
            if (!mBluetoothLeService.initialize()) {
                LogUtil.dt(TAG, "Unable to initialize Bluetooth");
            }
            // 服务绑定后，如已有地址则自动连接设备
            if (mDeviceAddress != null) {
                mBluetoothLeService.connect(mDeviceAddress);
            } else {
                LogUtil.dt(TAG, "Unable to initialize 没有地址");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            mBluetoothLeService = null;
        }
    };

    /**
     * Built without an explicit Looper, so it uses the looper of the thread that first calls
     * instance(); that thread must have a Looper, and data reaches the callback on that thread.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == MSG_RECEIVE_DATA) {
                sendReceiveData(msg.getData());
            }
            return false;
        }
    });

    private final BroadcastReceiver mGattUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            // Sets the flag that gates data delivery; this same action is sent again by this
            // receiver once service discovery is handled.
            if ("com.SoldeLor.nl100.ACTION_GATT_CONNECTED".equals(action)) {
                LogUtil.it(BletoothLeService.TAG, "Ble Connected");
                RunEnvironmentSetting.bluetoothConnection = true;
            } else if ("com.SoldeLor.nl100.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.it(BletoothLeService.TAG, "Ble Disconnected");
                // Besides clearing the link flag, this resets the shared
                // BasicDiagnosticUnitObd.PROTOCOL_TYPE to 0.
                RunEnvironmentSetting.bluetoothConnection = false;
                BasicDiagnosticUnitObd.PROTOCOL_TYPE = 0;
            } else if ("com.SoldeLor.nl100.ACTION_GATT_SERVICES_DISCOVERED".equals(action)) {
                LogUtil.it(BletoothLeService.TAG, "Ble Find services");
                // Checks every discovered service. The one whose UUID string equals SERVICE_UUID
                // is kept and gets notifications enabled on READ_UUID; when none matches,
                // gattService keeps its previous value.
                for (BluetoothGattService service : mBluetoothLeService.getSupportedGattServices()) {
                    if (service.getUuid().toString().equals(GattAttributes.SERVICE_UUID)) {
                        gattService = service;
                        LogUtil.it(BletoothLeService.TAG, "Ble get service");
                        setCharacteristicNotification(true);
                    }
                }
                // Sending the connected action again makes the branch above set the link flag once
                // the service has been chosen.
                context.sendBroadcast(new Intent("com.SoldeLor.nl100.ACTION_GATT_CONNECTED"));
            } else if ("com.SoldeLor.nl100.ACTION_DATA_AVAILABLE".equals(action)) {
                // A broadcast without extras is ignored; otherwise the whole extras bundle goes to
                // the handler, and sendReceiveData reads the byte array from it.
                Bundle value = intent.getExtras();
                if(value == null) {
                    LogUtil.it(TAG, "BLE receive data is null");
                    return;
                }
                Message msg = handler.obtainMessage();
                msg.what = MSG_RECEIVE_DATA;
                msg.setData(value);
                msg.sendToTarget();
            } else if (".LeProxy.ACTION_DATA_AVAILABLE".equals(action)) {
                Bundle value = new Bundle();
                value.putByteArray("com.SoldeLor.nl100.EXTRA_DATA_BYTE", intent.getByteArrayExtra(".LeProxy.EXTRA_DATA"));
                Message msg = handler.obtainMessage();
                msg.what = MSG_RECEIVE_DATA;
                msg.setData(value);
                msg.sendToTarget();
            }
        }
    };

    /**
     * Lists exactly the five actions the receiver branches on; an action added to the receiver
     * must also be added here.
     */
    private static IntentFilter makeGattUpdateIntentFilter() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SoldeLor.nl100.ACTION_GATT_CONNECTED");
        intentFilter.addAction("com.SoldeLor.nl100.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction("com.SoldeLor.nl100.ACTION_GATT_SERVICES_DISCOVERED");
        intentFilter.addAction("com.SoldeLor.nl100.ACTION_DATA_AVAILABLE");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE");
        return intentFilter;
    }

    /**
     * Retrieves a list of supported GATT services on the connected device. This
     * should be invoked only after {@code BluetoothGatt#discoverServices()}
     * completes successfully.
     * @return A {@code List} of supported services.
     */
    public List<BluetoothGattService> getSupportedGattServices() {
        // Returns null, not an empty list, when the service is not bound.
        if (mBluetoothLeService != null) {
            return mBluetoothLeService.getSupportedGattServices();
        }
        return null;
    }

    /**
     * Request a read on a given {@code BluetoothGattCharacteristic}. The read
     * result is reported asynchronously through the
     * {@code BluetoothGattCallback#onCharacteristicRead(android.bluetooth.
     * BluetoothGatt, android.bluetooth.BluetoothGattCharacteristic, int)}
     * callback.
     * @param uuid The characteristic to read from.
     * @return The characteristic's currently cached value.
     */
    public byte[] readCharacteristic(String uuid) {
        // The returned array is the value the characteristic held before this request; the new
        // value from the device arrives later through the service's read path. A malformed uuid
        // string makes UUID.fromString throw IllegalArgumentException.
        if (gattService != null && mBluetoothLeService != null) {
            BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                    UUID.fromString(uuid));
            mBluetoothLeService.readCharacteristic(hexCharacteristic);
            return hexCharacteristic.getValue();
        }
        LogUtil.it(BletoothLeService.TAG, "gattService is null");
        return null;
    }

    public void readCharacteristic() {
        // Same request for the fixed READ_UUID characteristic, but no value is returned; results
        // come only through the asynchronous read path.
        if (gattService != null && mBluetoothLeService != null) {
            BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                    UUID.fromString(GattAttributes.READ_UUID));
            mBluetoothLeService.readCharacteristic(hexCharacteristic);
            return;
        }
        LogUtil.it(BletoothLeService.TAG, "gattService is null");
    }

    private void setCharacteristicNotification(boolean isEnable) {
        // Only reached after discovery has chosen gattService; does nothing when the binding is
        // gone.
        if (gattService != null) {
            if (mBluetoothLeService != null) {
                BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                        UUID.fromString(GattAttributes.READ_UUID));
                mBluetoothLeService.setCharacteristicNotification(hexCharacteristic, isEnable);
            }
        }
    }

    /**
     * Writes the whole array as one request, without MTU splitting. All three write overloads are
     * synchronized on this object, so their chunks never interleave on the shared characteristic,
     * and a missing WRITE_UUID characteristic makes the call do nothing.
     */
    public synchronized void writeCharacteristic(byte[] value) {
        if (gattService != null) {
            if (mBluetoothLeService != null) {
                BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                        UUID.fromString(GattAttributes.WRITE_UUID));
                if (hexCharacteristic != null) {
                    hexCharacteristic.setValue(value);
                    mBluetoothLeService.writeCharacteristic(hexCharacteristic);
                }
            }
        }
    }

    /**
     * Reads a field that may be private, using reflection; getDeclaredField only looks at the
     * exact runtime class, so a field declared in a superclass throws NoSuchFieldException.
     */
    public Object readField(Object instance, String name)
            throws IllegalAccessException, NoSuchFieldException {
        Class objectClass = instance.getClass();
        Field declaredField = objectClass.getDeclaredField(name);
        declaredField.setAccessible(true);
        return  declaredField.get(instance);

    }

    /**
     * Reads a hidden flag from gattService through readField and returns false when the field
     * cannot be found or read.
     */
    private boolean isDeviceBusy() {
        try {
            return (boolean) readField(gattService, "mDeviceBusy");
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sends the first length bytes of value in chunks of at most RunEnvironmentSetting.MTU bytes,
     * one write request per chunk, all through the same characteristic object.
     */
    public synchronized void writeCharacteristic(byte[] value, int length) {
        if (gattService != null) {
            if (mBluetoothLeService != null) {
                LogUtil.it(TAG, "write value to ble length :" + length + " value :" +
                        byte2hex(value, length, true));
                // Ceiling division: with MTU 20 and length 45, 45 % 20 = 5 > 0, so count = 45 / 20
                // + 1 = 3; length 40 gives exactly 2, and length 0 sends nothing.
                int count = (length % RunEnvironmentSetting.MTU) > 0 ? (length / RunEnvironmentSetting.MTU + 1) : length / RunEnvironmentSetting.MTU;
                int i = 0;
                BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                        UUID.fromString(GattAttributes.WRITE_UUID));
                while (i < count) {
                    int innerCount;
                    // length counts the bytes still unsent, so every chunk is a full MTU except
                    // the last: for 45 bytes the loop sends 20, 20, then 5, while length drops
                    // from 45 to 25 to 5.
                    if (length > RunEnvironmentSetting.MTU) {
                        innerCount = RunEnvironmentSetting.MTU;
                    } else {
                        innerCount = length;
                    }
                    byte[] bytes = new byte[innerCount];
                    for (int j = 0; j < innerCount; j++) {
                        // Chunk i starts at offset i * MTU in value, so value must hold at least
                        // length bytes.
                        bytes[j] = value[i * RunEnvironmentSetting.MTU + j];
                    }
                    LogUtil.it(TAG, "write value to ble innerCount :" + innerCount +
                            " value :" + byte2hex(bytes, innerCount, true));
                    hexCharacteristic.setValue(bytes);
                    mBluetoothLeService.writeCharacteristic(hexCharacteristic);
                    length -= RunEnvironmentSetting.MTU;
                    i++;
                }
            }
        }
    }

    /**
     * Same chunking as the length overload, but it sends all of value to the characteristic named
     * by the string. The parameter hides java.util.UUID, which is why the call below uses the
     * fully qualified name.
     */
    public synchronized void writeCharacteristic(byte[] value, String UUID) {
        if (gattService != null) {
            if (mBluetoothLeService != null) {
                int length = value.length;
                LogUtil.it(TAG, "write value to ble length :" + length + " value :" +
                        byte2hex(value, length, true));
                int count = (length % RunEnvironmentSetting.MTU) > 0 ? (length / RunEnvironmentSetting.MTU + 1) : length / RunEnvironmentSetting.MTU;
                int i = 0;
                BluetoothGattCharacteristic hexCharacteristic = gattService.getCharacteristic(
                        java.util.UUID.fromString(UUID));
                while (i < count) {
                    int innerCount;
                    if (length > RunEnvironmentSetting.MTU) {
                        innerCount = RunEnvironmentSetting.MTU;
                    } else {
                        innerCount = length;
                    }
                    byte[] bytes = new byte[innerCount];
                    for (int j = 0; j < innerCount; j++) {
                        bytes[j] = value[i * RunEnvironmentSetting.MTU + j];
                    }
                    LogUtil.it(TAG, "write value to ble innerCount :" + innerCount +
                            " value :" + byte2hex(bytes, innerCount, true));
                    hexCharacteristic.setValue(0, BluetoothGattCharacteristic.FORMAT_UINT8, 0);
                    hexCharacteristic.setValue(bytes);
                    try {
                        // Pauses 10 ms before each chunk's write while holding this object's lock,
                        // so a 3-chunk payload takes at least 30 ms and blocks the other write
                        // overloads meanwhile.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    mBluetoothLeService.writeCharacteristic(hexCharacteristic);
                    length -= RunEnvironmentSetting.MTU;
                    i++;
                }
            }
        }
    }

    /**
     * 字节数组转16进制字符
     *
     * @param b
     *            byte[] 需要转换的字节数组
     * @param iLen
     *            int 字节个数
     * @param isBank
     *            boolean 是否添加间隔空格
     * @throws IllegalArgumentException
     * @return String 16进制文本
     */
    public static String byte2hex(byte[] b, int iLen, boolean isBank) {
        if (b == null) {
            throw new IllegalArgumentException("Argument b ( byte array ) is null! ");
        }
        String hs = "";
        String stmp = "";
        // An iLen of 0 means the whole array; an iLen larger than b.length throws
        // ArrayIndexOutOfBoundsException.
        if (iLen == 0) {
            iLen = b.length;
        }
        for (int n = 0; n < iLen; n++) {
            // Masking with 0xFF maps negative bytes to 0..255, and single digits get a leading
            // zero: {0x0A, (byte) 0xFF} with spaces gives "0A FF " with a trailing space.
            stmp = Integer.toHexString(b[n] & 0xFF);
            if (stmp.length() == 1) {
                hs = hs + "0" + stmp;
            } else {
                hs = hs + stmp;
            }
            if (isBank) {
                hs += " ";
            }
        }

        return hs.toUpperCase();
    }

    /**
     * 字节数组转16进制字符
     *
     * @param b
     *            byte[] 需要转换的字节数组
     * @param iLen
     *            int 字节个数
     * @throws IllegalArgumentException
     * @return String 16进制文本
     */
    public static String byte2hex(byte[] b, int iLen) {
        return byte2hex(b, iLen, false);
    }

    /**
     * 16进制字符串转字节数组
     *
     * @param hexText
     *            String 需要转换的文本
     * @return byte[]
     * @throws IllegalArgumentException
     */
    public static byte[] hex2byte(String hexText) throws IllegalArgumentException {
        // Odd lengths are rejected because each byte needs two hex digits.
        if (hexText.length() % 2 != 0) {
            throw new IllegalArgumentException();
        }

        char[] chars = hexText.toCharArray();
        byte[] bytes = new byte[hexText.length() / 2];
        int tmpPos = 0;
        byte tmpBit = (byte) 0;
        for (int i = 0; i < hexText.length(); i++) {
            // Reads two characters per step, moving i on once inside the expression and once in
            // the loop, so "1A2B" gives {0x1A, 0x2B}; a character that is not hex makes parseInt
            // throw NumberFormatException.
            tmpBit = Integer.valueOf(Integer.parseInt("" + chars[i] + chars[++i], 16) & 0xFF)
                    .byteValue();
            bytes[tmpPos++] = tmpBit;
        }
        return bytes;
    }
}
