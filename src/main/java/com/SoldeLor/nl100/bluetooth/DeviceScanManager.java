/*
 * Singleton that finds the Bluetooth adapter, can switch it on, watches its on/off state and runs
 * timed BLE scans. initBletooth must run first: it stores the Handler that receives state messages
 * and the scan stop task, keeps the LeScanCallback for results, and sets mBluetoothAdapter, which
 * the other methods need. registerReceiver then turns ACTION_STATE_CHANGED broadcasts into
 * MSG_BLUTOOTH_* messages on that Handler. scanLeDevice starts a scan that stops itself after
 * SCAN_PERIOD.
 */
package com.SoldeLor.nl100.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ToastUtil;

/**
 * {@link DeviceScanManager#instance()} 静态初始化
 * 调用{@link DeviceScanManager#instance()} 初始化或获取单例
 * {@link #initBletooth(Context, Handler, BluetoothAdapter.LeScanCallback)} 初始化蓝牙
 * {@link #checkBluetoothEnable()} 如果蓝牙未开启则自动开启
 * {@link #registerReceiver(Context)} 注册广播接口，同时监听蓝牙状态，开关情况
 * {@link #unregisterReceiver(Context)} 注销广播接口
 * {@link #isScanning()} 扫描状态
 */
public class DeviceScanManager {
    /**
     * Values of msg.what sent to the handler given to initBletooth, one for each adapter state.
     */
    public static final int MSG_BLUTOOTH_TURNING_ON = 1;
    public static final int MSG_BLUTOOTH_ON = 2;
    public static final int MSG_BLUTOOTH_TURNING_OFF = 3;
    public static final int MSG_BLUTOOTH_OFF = 4;
    private static final String TAG = "DeviceScanManager";
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * True from the start of a scan until it is stopped by hand or by the timed stop task.
     */
    private boolean mScanning;
    private Handler mHandler;

    // Stops scanning after 10 seconds.
    private static final long SCAN_PERIOD = 10000;
    private BluetoothAdapter.LeScanCallback mLeScanCallback;
    private Runnable mStopScanRunnable;

    private DeviceScanManager(){ }

    /**
     * Holder class: the JVM creates manager when Builder is first used, on the first instance()
     * call, and class initialisation makes that thread-safe without explicit locking.
     */
    static class Builder {
        public static final DeviceScanManager manager = new DeviceScanManager();
    }

    public static DeviceScanManager instance() {
         return Builder.manager;
    }

    public boolean isScanning() {
        return mScanning;
    }

    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.i(TAG, "onReceive---------");
            String action = intent.getAction();
            switch (action) {
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    int blueState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, 0);
                    // Uses mHandler, so initBletooth must run before registerReceiver; the message
                    // is sent even for a state not listed below, with what left at 0.
                    Message msg = mHandler.obtainMessage();
                    switch (blueState) {
                        case BluetoothAdapter.STATE_TURNING_ON:
                            LogUtil.i("onReceive---------STATE_TURNING_ON");
                            msg.what = MSG_BLUTOOTH_TURNING_ON;
                            break;

                        case BluetoothAdapter.STATE_ON:
                            LogUtil.i("onReceive---------STATE_ON");
                            msg.what = MSG_BLUTOOTH_ON;
                            break;

                        case BluetoothAdapter.STATE_TURNING_OFF:
                            LogUtil.i("onReceive---------STATE_TURNING_OFF");
                            msg.what = MSG_BLUTOOTH_TURNING_OFF;
                            break;

                        case BluetoothAdapter.STATE_OFF:
                            LogUtil.i("onReceive---------STATE_OFF");
                            msg.what = MSG_BLUTOOTH_OFF;
                            break;
                    }

                    msg.sendToTarget();
                    break;
            }

        }
    };

    public DeviceScanManager registerReceiver(Context context) {
        context.registerReceiver(mReceiver, makeFilter());
        return this;
    }

    public void unregisterReceiver(Context context) {
        context.unregisterReceiver(mReceiver);
    }

    public DeviceScanManager initBletooth(Context context, Handler handler, BluetoothAdapter.LeScanCallback callback) {
        if (handler == null) {
            // Without a given handler, the new one is tied to the calling thread's Looper, which
            // that thread must have.
            mHandler = new Handler();
        } else {
            mHandler = handler;
        }

        // A null callback keeps any callback set earlier rather than clearing it.
        if (callback != null) {
            mLeScanCallback = callback;
        }

        // Use this check to determine whether BLE is supported on the device.  Then you can
        // selectively disable BLE-related features.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            ToastUtil.showToast(context, R.string.ble_not_supported);
            return this;
        }

        // Initializes a Bluetooth adapter.  For API level 18 and above, get a reference to
        // BluetoothAdapter through BluetoothManager.
        BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();

        // Checks if Bluetooth is supported on the device.
        if (mBluetoothAdapter == null) {
            ToastUtil.showToast(context, R.string.error_bluetooth_not_supported);
            return this;
        }

        return this;
    }

    private IntentFilter makeFilter() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        return intentFilter;
    }

    public DeviceScanManager checkBluetoothEnable() {
        if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
            mBluetoothAdapter.enable();
        }
        return this;
    }

    public void scanLeDevice(final boolean enable) {
        // Does nothing when initBletooth has not run or found no adapter.
        if (mBluetoothAdapter == null) {
            return;
        }

        if (enable) {
            // Stops scanning after a pre-defined scan period.
            mHandler.removeCallbacks(mStopScanRunnable);
            mStopScanRunnable = new Runnable() {
                @Override
                public void run() {
                    mScanning = false;
                    mBluetoothAdapter.stopLeScan(mLeScanCallback);
                }
            };
            mHandler.postDelayed(mStopScanRunnable, SCAN_PERIOD);

            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            mScanning = false;
            // Stops at once, passing the same callback object that started the scan, since
            // stopLeScan identifies the scan by that callback.
            mBluetoothAdapter.stopLeScan(mLeScanCallback);
        }
    }
}
