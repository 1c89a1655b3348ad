/*
 * Manages one classic Bluetooth RFCOMM link, from finding the paired device to handing off the
 * connected socket, and retries on its own when an attempt fails. Connect starts a ConnectThread
 * only while mState is STATE_NONE. On success, connected() gives the socket to the
 * ReadByteDataStream singleton and posts 1101 to the Handler set by setHandler. On failure,
 * connectionFailed() reopens the gate and reConnectBluetoothDevice() schedules ReConnectTimerTask
 * one second later, which reconnects to the paired device named ConnectServer.VCINAME. Once the
 * retries run out, rediscover() posts 1105. mState and mAutoReConnect are shared by the caller,
 * the connect thread, the timer threads and the broadcast receiver.
 */
package com.SoldeLor.nl100.config;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.bluetooth.ConnectWaitTimer;
import com.SoldeLor.nl100.bluetooth.ReadByteDataStream;
import com.SoldeLor.nl100.utils.LogUtil;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class NBlueToothManager {
    private final String TAG = "NBlueToothManager";
    /**
     * Service record UUID, used only when an even retry count selects the insecure socket.
     */
    private final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter mBluetoothAdapter;        // 本地蓝牙适配器
    private BluetoothSocket remoteSocket;
    private BluetoothManager mBluetoothManager;
    private ReadByteDataStream mReadByteDataStreamThread;           //收发数据线程
    private List<BluetoothDevice> listfound = null;         //蓝牙设备列表
    private Set<BluetoothDevice> SetDevice = null;          //已配对设备
    /**
     * Receives 1101 on success and 1105 when the retries run out; setHandler must be called before
     * any connect, because both paths send to it directly.
     */
    private Handler mmHandler;
    private Context context;
    private String strDevName;          //蓝牙设备名称
    /**
     * Serves as both the retry counter and the socket-type selector: it starts at
     * AUTO_RECONNECT_COUNT, drops by one before each retry, and is set to -1 once connected.
     */
    private int mAutoReConnect;         //自动重连次数
    private ConnectWaitTimer mConnectWaitTimer; //连接等待定时器

    public void setHandler(Handler mmHandler) {
        this.mmHandler = mmHandler;
    }

    public static final String ACTION_DEVICE_CONNECT_SUCCESS = "DeviceConnectSuccess";
    public static final String ACTION_DEVICE_CONNECT_DISCONNECTED = "DeviceConnectDisconnected";
    public static final String ACTION_DEVICE_CONNECT_FAIL = "DeviceConnectFail";
    public static final String ACTION_START_SERVICE = "com.TD.Controller.BlueToothService.SERVICE";
    private String mType = "mYConnectTherad";       //连接线程
    /**
     * Gate for Connect: only STATE_NONE lets an attempt start. A failure, FinishListener and an
     * ACL disconnect broadcast all return it to STATE_NONE, and STATE_CANCELED makes a pending
     * retry do nothing.
     */
    private int mState;
    private static final int AUTO_RECONNECT_COUNT = 8;  //自动连接次数
    public static final int STATE_NONE = 0;             //没有初始化
    public static final int STATE_CONNECTING = 2;       //正在被连接
    public static final int STATE_CONNECTED = 3;        //已经连接
    public static final int STATE_CANCELED = 4;         //已经取消连接


    public NBlueToothManager(Context context) {
        this.context = context;
        mAutoReConnect = AUTO_RECONNECT_COUNT;      //设置重连为8次
        mConnectWaitTimer = new ConnectWaitTimer();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();    //获取本地适配器
        if (mBluetoothAdapter == null) {
            LogUtil.d("蓝牙适配器在该硬件平台上不能被支持（手机没有蓝牙模块）");
        } else {
            EnableBluetooth();
        }
    }

    /**
     * enable() returns before the radio is actually on, so a connect made right after this may
     * still fail.
     */
    public void EnableBluetooth() {
        if (mBluetoothAdapter.isEnabled() == false) {
            mBluetoothAdapter.enable();
        }
    }

    //查找已配对的设备
    public BluetoothDevice getPairedDev(String strDevName) {
        // Matching uses ConnectServer.VCINAME, not the strDevName argument. VCINAME is overwritten
        // with its trimmed form, and the first bonded device whose trimmed name equals it exactly
        // is returned, or null if none does or VCINAME is null.
        SetDevice = mBluetoothAdapter.getBondedDevices();
        for (BluetoothDevice btd : SetDevice) {
            String strName = btd.getName();
            int con = -1;
            if (ConnectServer.VCINAME != null) {
                ConnectServer.VCINAME = ConnectServer.VCINAME.trim();
            }

            if (strName != null) {
                strName = strName.trim();
            }
            if (ConnectServer.VCINAME != null && strName != null) {
                con = ConnectServer.VCINAME.compareTo(strName);
            }
            if ((strName != null) && (con == 0)) {
                return btd;
            }

        }
        return null;
    }

    public void setState(int state) {
        mState = state;
    }

    public int getState() {
        return mState;
    }

    /**
     * Restores the full budget of 8 attempts and reopens the Connect gate.
     */
    public void reSet() {
        mAutoReConnect = AUTO_RECONNECT_COUNT;
        setState(STATE_NONE);
    }

    /**
     * 重新搜寻蓝牙
     */
    public void rediscover() {
        reSet();
        mmHandler.sendEmptyMessage(1105);  // 重新搜索蓝牙
    }


    /**
     * The synchronized check-and-set makes competing calls start at most one thread; a null device
     * leaves the state unchanged.
     */
    public synchronized void Connect(BluetoothDevice device) {
        if (getState() != STATE_NONE) {
            LogUtil.dt(TAG, "Cancel this connection request ");
            return;
        }
        if (device != null) {
            setState(STATE_CONNECTING);
            new ConnectThread(device).start();
        }
    }


    /**
     * 连接蓝牙设备
     *
     * @param strDevName 蓝牙设备对象-获取名称
     */
    private synchronized void Connect(String strDevName) {
        if (getState() != STATE_NONE) {
            LogUtil.it(TAG, "Cancel this connection request ");
            return;
        }
        BluetoothDevice device = getPairedDev(strDevName);      //获取蓝牙设备对象

        // Reached only from ReConnectTimerTask; if no paired device matches, nothing starts and
        // mState stays STATE_NONE, so the retry chain ends quietly.
        if (device != null) {
            setState(STATE_CONNECTING);
            new ConnectThread(device).start();
        }

    }


    /**
     * 蓝牙连接成功，将 Socket 交给数据流
     *
     * @param rsSocket 远程设备的 Socket
     * @param device   远程设备（已经配对连接的）
     */
    private synchronized void connected(BluetoothSocket rsSocket, BluetoothDevice device) {
        LogUtil.it(TAG, "connected ");

        //建立输入输出流
        remoteSocket = rsSocket;
        try {
            // A failure to attach the socket is only logged; the state still becomes
            // STATE_CONNECTED below.
            mReadByteDataStreamThread = ReadByteDataStream.getReadByteDataStream();
            mReadByteDataStreamThread.setBluetoothSocket(rsSocket);
        } catch (Exception e) {
            LogUtil.dt(TAG, "remoteSocket sockets not created" + e.getMessage());
        }

        setState(STATE_CONNECTED);  //蓝牙设备已连接
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        // With -1, a later failure before reSet() gives -1 - 1, which is not above 0, so it goes
        // straight to rediscover(); -1 % 2 is -1, so the next thread uses the reflective socket.
        mAutoReConnect = -1;
        LogUtil.it(TAG, "Bluetooth connected success,starting transfer data ");
        mmHandler.sendEmptyMessage(1101);   //蓝牙设备连接成功

    }

    //连接失败
    private void connectionFailed() {
        // STATE_NONE must be set first, or the retry's Connect would be rejected by its state
        // check.
        setState(STATE_NONE);
        reConnectBluetoothDevice();
    }


    /**
     * 重连蓝牙设备
     */
    private synchronized void reConnectBluetoothDevice() {
        // Retries while the count is at least 2. Trace from 8: a failure at 8 schedules a retry
        // that drops the count to 7, and so on down to 1. A failure at 1 gives 0 > 0, which is
        // false, so after 8 attempts rediscover() resets the count and posts 1105.
        if (mAutoReConnect - 1 > 0) {
            // Each retry gets a fresh Timer; the wrapper cancels it in finally, so its background
            // thread ends after the single run.
            final Timer timer = new Timer();
            final ReConnectTimerTask task = new ReConnectTimerTask();
            timer.schedule(new TimerTask() {
                public void run() {
                    try {
                        task.run();
                    } finally {
                        timer.cancel();
                    }
                }
            }, 1000);
            LogUtil.dt(TAG, "Connect again");
        } else {
            rediscover();
        }
    }

    /**
     * Runs through FinishListener from the wait timer; it only frees the Connect gate and
     * schedules no retry.
     */
    private void connectionFailedWithLongTimes() {
        setState(STATE_NONE);
    }

    private void regeisterDiagnoseBroadcast() {
        LogUtil.it(TAG, "BluetoothManager register Receiver");
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        context.registerReceiver(mReceiver, filter);
    }

    /**
     * An ACL disconnect of any device, not only the connected one, resets mState to STATE_NONE;
     * the connect event is read but changes nothing.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(action)) {
                // 设备连接上
                BluetoothDevice bluetoothDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            } else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(action)) {
                // 设备断开连接
                BluetoothDevice bluetoothDevice = intent
                        .getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (bluetoothDevice != null) {
                    setState(STATE_NONE);
                }
            }
        }
    };

    private void unregisterBoardcasetReciver() {
        if (mReceiver != null) {
            try {
                // unregisterReceiver throws IllegalArgumentException for a receiver that is not
                // registered; that and any other exception are ignored.
                context.unregisterReceiver(mReceiver);
            } catch (Exception e) {

            }
        }
    }


    public void stopConnect() {
        // Closes the stream through the singleton but leaves mState as it is, so Connect stays
        // blocked until something resets the state.
        mReadByteDataStreamThread = ReadByteDataStream.getReadByteDataStream();
        if (mReadByteDataStreamThread != null)
            mReadByteDataStreamThread.closeStream();

    }


    //扫描蓝牙设备

    public boolean ScanBlueToothDev() {

        return true;
    }

    //连接线程
    private class ConnectThread extends Thread {
        private BluetoothDevice mmDevice;
        private BluetoothSocket mmSocket;
        private String mPhoneModel = "";


        /**
         * The socket kind is chosen once, from the count at construction. Even counts try an
         * insecure socket by UUID and fall back to reflection; odd counts go straight to
         * reflection. From 8 the attempts alternate: 8 insecure, 7 reflective, 6 insecure, and so
         * on.
         */
        public ConnectThread(BluetoothDevice device) {
            //将Device设置到全局变量
            mmDevice = device;
            //使用临时的Socket作为临时变量，以便赋值给全局变量mmSocket
            BluetoothSocket tmp = null;
            if (Build.MODEL != null) {
                mPhoneModel = Build.MODEL;
            }
            //获取 RFCOMM Socket
            if (mAutoReConnect % 2 == 0) {
                try {
                    tmp = mmDevice
                            .createInsecureRfcommSocketToServiceRecord(MY_UUID);
                } catch (IOException e) {
                }
                // A null result, including one after the swallowed IOException, falls back to the
                // reflective socket.
                if (tmp == null) {
                    tmp = createBluetoothSocket(mmDevice);
                }
            } else {
                tmp = createBluetoothSocket(mmDevice);
            }

            //将得到的Socket赋值给全局变量mmSocket
            mmSocket = tmp;
        }

        private BluetoothSocket createBluetoothSocket(
                BluetoothDevice device) {
            BluetoothSocket temp = null;
            try {
                // Calls createRfcommSocket(int) by reflection on channel 1. Any failure, including
                // the method being absent, yields null, which run() treats as a failed attempt.
                Method m = device.getClass().getMethod("createRfcommSocket",int.class);
                temp = (BluetoothSocket) m.invoke(device, 1);
            } catch (Exception e) {
                LogUtil.dt(TAG, "Could not create Insecure RFComm Connection");
                temp = null;
            }
            return temp;
        }

        public void run() {

            setName("ConnectThread" + mType);
            setState(STATE_CONNECTING);

            // A null socket counts as a failed attempt and enters the retry chain.
            if (mmSocket == null) {
                connectionFailed();
                return;
            }

            // Discovery is stopped first because an active scan slows connect().
            if (mBluetoothAdapter.isDiscovering()) {
                mBluetoothAdapter.cancelDiscovery();
            }

            try {
                // 启动定时器
                mConnectWaitTimer.onStart(new FinishListener());
                // connect() blocks until the link is up or fails. The wait timer spans only this
                // call, and if it fires, FinishListener sets STATE_NONE.
                mmSocket.connect();
                mConnectWaitTimer.onStop();
            } catch (IOException e) {
                // 关闭定时器
                mConnectWaitTimer.onStop();
                LogUtil.dt(TAG, "unable to connect bluetooth");
                try {
                    mmSocket.close();
                    LogUtil.dt(TAG, "mmSocket.close()");
                } catch (IOException e2) {
                    LogUtil.dt(TAG, "mmSocket close is failed");
                }
                // interrupted() reports and clears this thread's interrupt flag; an attempt
                // interrupted through cancel() ends without a retry.
                if (!interrupted()) {
                    connectionFailed();
                    LogUtil.dt(TAG, "!interrupted() connectionFailed()");

                } else {
                    LogUtil.dt(TAG, "connection thread has interrupted");
                }
                return;
            }

            // An interrupt that arrives after a successful connect() sends the socket to cancel()
            // instead of handing it over.
            if (interrupted() == false) {
                connected(mmSocket, mmDevice);
            } else {
                cancel();       //取消蓝牙连接
            }


        }

        /**
         * Closes the socket only if it is already connected, so a socket still inside connect() is
         * left open here.
         */
        public void cancel() {
            LogUtil.dt(TAG, "cancel ConnectThread ");
            try {
                this.interrupt();
                LogUtil.dt(TAG, "mConnectThread.interrupt() for cancel");
            } catch (Exception ignored) {
                LogUtil.dt(TAG, "mConnectThread.interrupt() Exception for cancel");
            }
            try {
                if (mmSocket != null && mmSocket.isConnected()) {
                    mmSocket.close();
                }
            } catch (IOException e) {
                LogUtil.dt(TAG, "close() of connect " + mType + " socket failed" + e.getMessage());
            }
        }
    }

    private class FinishListener implements Runnable {
        public FinishListener() {
        }

        public void run() {
            connectionFailedWithLongTimes();
        }
    }

    /**
     * Runs on the timer thread: STATE_CANCELED drops the retry; otherwise it spends one attempt
     * and reconnects by VCINAME.
     */
    class ReConnectTimerTask extends TimerTask {
        public void run() {
            if (NBlueToothManager.this.getState() == STATE_CANCELED) {
                LogUtil.it(TAG, "NBlueToothManager.this.getState() == STATE_CANCELED");
                return;
            }
            // Decrementing before Connect makes the new ConnectThread see the lowered count, and
            // with it the other socket kind.
            mAutoReConnect--;                        //自动重连次数开始自减
            LogUtil.it(TAG, "mAutoReConnect: " + mAutoReConnect);
            NBlueToothManager.this.Connect(ConnectServer.VCINAME);          //连接蓝牙设备
        }
    }

}
