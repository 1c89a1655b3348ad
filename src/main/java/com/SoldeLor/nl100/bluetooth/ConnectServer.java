/*
 * A background service that finds the device whose name is stored in preferences and keeps a link
 * to it, over Wi-Fi, classic Bluetooth or BLE depending on Config.LINK_TYPE. onCreate resets the
 * shared connection state and, for LINK_TYPE 4, starts classic discovery. onBind does the setup
 * for the chosen link type and starts the first connect attempt. The broadcast receivers and
 * MyHandler then update static state that other classes read (mStatus, VCINAME, VCIMACADDR,
 * DoConnectSuccess, RunEnvironmentSetting.bluetoothConnection) and send app-wide connected or
 * disconnected broadcasts. Alongside this, onCreate requests the vehicle version list and
 * schedules two chains of picture-archive downloads, each chain fetching the next numbered archive
 * after the previous one unpacks.
 */
package com.SoldeLor.nl100.bluetooth;

import android.Manifest;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.bluetooth.BLe42.LeProxy;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.NBlueToothManager;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.wifi.WifiSendReceive;
import com.google.gson.Gson;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Clients reach the instance through the LocalBinder returned by onBind; most connection state is
 * static so other classes can read it without binding.
 */
public class ConnectServer extends Service {
    /**
     * Assigned only in onBind's fallback branch (LINK_TYPE neither 1 nor 4), so it stays null for
     * the other link types; isPaird builds a temporary manager when it is null.
     */
    protected NBlueToothManager blueToothManager;
    /**
     * Delay in milliseconds before connectToDev is retried through a PAIRSUCCEED message when no
     * paired device matches VCINAME.
     */
    private int timeout = 1000;
    /**
     * MyHandler acts on BTCONNECTED, BTREDISCOVER and PAIRSUCCEED; the two START_DOWNLOAD codes
     * are handled by the handler field below.
     */
    public static final int BTCONNECTED = 1101;
    public static final int BTDISCONNECT = 1102;
    public static final int BTFOUND = 1103;
    public static final int BTDISCOVERFINISH = 1104;
    public static final int BTREDISCOVER = 1105;
    public static final int PAIRSUCCEED = 1106;
    public static final int WIFICONNECTED = 1107;
    public static final int START_DOWNLOAD_PIC = 1108;
    public static final int START_DOWNLOAD_YSJ_PIC = 1109;
    /**
     * Starts null; onBind's fallback sets NORMAL, MyHandler sets CONNECTED and the ACL disconnect
     * and adapter turning-off paths set UNCONNECTED. connectToDev returns early only when it is
     * CONNECTED.
     */
    public static STATUS mStatus;
    /**
     * Name of the device to connect to, loaded trimmed from preferences in onCreate and reloaded
     * by the START and bluetoothRegister broadcasts; scan results are compared to it ignoring
     * case.
     */
    public static String VCINAME = "";
    /**
     * Address of the last scanned device for which mLeProxy.connect returned true; the same value
     * is stored in RunEnvironmentSetting.BLE4_2_ADDR.
     */
    public static String VCIMACADDR = "";
    private String TAG = "ConnectServer";
    /**
     * When it is 1, an ACL_CONNECTED broadcast schedules resetRun two seconds later.
     */
    public static int IsDiagnoseEvent = 0;
    private BluetoothDevice bluetoothdev;
    /**
     * Static queues shared with other classes; onCreate empties both so a new service instance
     * starts with no leftover entries.
     */
    public static LinkedList<String> bleReadDataQueue = new LinkedList<String>();
    public static LinkedList<String> bleWriteDataQueue = new LinkedList<String>();
    private LeProxy mLeProxy;
    private BluetoothAdapter mBluetoothAdapter;
    private BroadcastReceiver mReceiver2;
    /**
     * Guards against issuing several connects: the first matching scan result with a successful
     * connect sets it, and it is cleared on connect timeout, error or disconnect so the next
     * matching result can connect again.
     */
    public static boolean DoConnectSuccess = false;
    /**
     * True while an LE scan started by scanLeDevice is running; it keeps a second startLeScan from
     * being issued.
     */
    private boolean mScanning;
    /**
     * Holds the boolean returned by the most recent startDiscovery or cancelDiscovery call;
     * startConnectBt starts discovery only while it is false.
     */
    private boolean mScanning2;
    /**
     * Keyed by serial number, '#', then software code, for example "S1#V1", with the language
     * version as value; rebuilt on each successful getAllVehicleVersion response.
     */
    public static HashMap<String, Double> vehicleVerMap = new HashMap<>();

    public enum STATUS {
        NORMAL, UNCONNECTED, CONNECTED
    }

    /**
     * Runs the delayed download starts posted from onCreate. Both branches make sure the picture
     * directory exists, pick the CN or EN archive from the language code, and begin the chain at
     * part 00 with tag "0".
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == START_DOWNLOAD_PIC) {
                // mkdir creates only the last directory level, so the parent of
                // AppFilePath.getPath(31) must already exist.
                File file = new File(AppFilePath.getPath(31));
                if (!file.exists()) {
                    file.mkdir();
                }
                String url;
                // getPath(0) is the same value getAllVehicleVersion sends as languageCode; any
                // value other than "CN" selects the EN archive.
                if (AppFilePath.getPath(0).equals("CN")) {
                    url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic_00_CN.7z";
                } else {
                    url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic_00_EN.7z";
                }
                // The listener parses this tag and adds one: "0" becomes 1, so the next request is
                // part 01 with tag "01".
                downloadPicture(url, "0");
            } else if (msg.what == START_DOWNLOAD_YSJ_PIC) {
                File file = new File(AppFilePath.getPath(31));
                if (!file.exists()) {
                    file.mkdir();
                }
                String url;
                if (AppFilePath.getPath(0).equals("CN")) {
                    url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic2_00_CN.7z";
                } else {
                    url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic2_00_EN.7z";
                }
                // Starts the separate wirePic2 chain, which follows the same numbering through
                // ysjdownloadListener.
                downloadYSJPicture(url, "0");
            }
            // Returning false lets the Handler also call its own handleMessage, which does nothing
            // here.
            return false;
        }
    });

    private Handler mmHandler;
    private BroadcastReceiver wifiReceiver;

    /**
     * The same binder object is returned to every client from onBind.
     */
    private LocalBinder mLocalBinder = new LocalBinder();

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtil.it(TAG, "onCreate ");
        // On Android 12 and above without BLUETOOTH_CONNECT, onCreate stops here, so the queues,
        // VCINAME, the receiver, the version request and the downloads are all skipped and
        // mReceiver2 stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.it(TAG, "没有 BLUETOOTH_CONNECT 权限 ");
            return;
        }
        bleReadDataQueue.clear();
        bleWriteDataQueue.clear();
        // Trimmed so stray spaces in the stored name do not break the name comparison in the scan
        // callbacks.
        VCINAME = PreferencesUtil.getSerPreferences(this).trim();
        DoConnectSuccess = false;
        // Resets the device manager at the same time as DoConnectSuccess, so both agree that no
        // connect is pending before any scan starts.
        DeviceControlManager.instance().disconnectDevice();
        LogUtil.i(TAG, "BlueToothName : " + VCINAME);
        // LINK_TYPE 4 searches two ways: classic discovery through mReceiver2 here, and LE
        // scanning started in onBind. Whichever sees VCINAME first connects, and DoConnectSuccess
        // stops the other from connecting as well.
        if (Config.LINK_TYPE == 4) {
            mLeProxy = LeProxy.getInstance();
            mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            // enable() returns before the adapter is on, so the discovery below can fail. Once
            // onBind has registered mReceiver__BLE4_2_state_changed, STATE_ON restarts both
            // searches.
            if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled())
                mBluetoothAdapter.enable();
            // Handles three actions: DISCOVERY_STARTED does nothing, FOUND may connect, and
            // DISCOVERY_FINISHED restarts discovery while no link exists.
            mReceiver2 = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                            && ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    String action = intent.getAction();
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {

                    } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                        BluetoothDevice dev = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                        if (dev != null && dev.getName() != null) {
                            // Names are compared ignoring case, so a device advertised as "abc"
                            // matches a stored "ABC".
                            if (dev.getName().equalsIgnoreCase(VCINAME)) {
                                LogUtil.i(TAG, "1 ConnectServer.DoConnectSuccess == " + ConnectServer.DoConnectSuccess);
                                if (!ConnectServer.DoConnectSuccess) {
                                    // Only a true return marks the connect as issued; on false the
                                    // next FOUND event for the device tries again.
                                    boolean bconnect = mLeProxy.connect(dev.getAddress(), false);
                                    if (bconnect) {
                                        ConnectServer.DoConnectSuccess = true;
                                        VCIMACADDR = RunEnvironmentSetting.BLE4_2_ADDR = dev.getAddress();
                                    }
                                }
                            }
                        }
                    } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                        // Discovery ends on its own after a scan period, so restarting it here
                        // keeps the search going until bluetoothConnection turns true.
                        if (!RunEnvironmentSetting.bluetoothConnection) {
                            mScanning2 = mBluetoothAdapter.startDiscovery();
                        }
                    }
                }
            };
            // One receiver is registered under three filters; a single unregisterReceiver call in
            // onDestroy removes all three.
            IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
            registerReceiver(mReceiver2, filter);
            IntentFilter filter2 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
            registerReceiver(mReceiver2, filter2);
            IntentFilter filter3 = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
            registerReceiver(mReceiver2, filter3);
            // Discovery starts at once only when no link exists yet.
            if (!RunEnvironmentSetting.bluetoothConnection) {
                if (mBluetoothAdapter != null) {
                    mScanning2 = mBluetoothAdapter.startDiscovery();
                }
            }
        }
        // The version request and deletePICFile return early without a serial number, but the two
        // downloads still start 10 s and 12 s later, two seconds apart.
        getAllVehicleVersion();
        handler.sendEmptyMessageDelayed(START_DOWNLOAD_PIC, 1000 * 10);
        handler.sendEmptyMessageDelayed(START_DOWNLOAD_YSJ_PIC, 1000 * 12);
        deletePICFile();
    }

    /**
     * Returns the same service instance as LocalBinder; onBind hands out LocalBinder, not this
     * class.
     */
    public class mBinder extends Binder {
        public ConnectServer getServer() {
            return ConnectServer.this;
        }
    }

    public class LocalBinder extends Binder {
        public ConnectServer getService() {
            return ConnectServer.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtil.i(TAG, "onStartCommand ");
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // For LINK_TYPE 3 this block runs and the else branch below also runs, so that link type
        // gets both the DeviceControlManager binding and an NBlueToothManager.
        if (Config.LINK_TYPE == 3 || Config.LINK_TYPE == 4) {
            // The BLE links' data reach ReadByteDataStream through DeviceControlManager.
            DeviceControlManager.instance().registerReceiver(this).bindBleService(this);
        }
        // LINK_TYPE 1 connects over Wi-Fi at once; mStatus is still null there, so connectToDev
        // does not return early.
        if (Config.LINK_TYPE == 1) {
            connectToDev();
        } else if (Config.LINK_TYPE == 4) {
            // LE scanning starts only when no link exists; the receivers are registered in either
            // case so later link events are still seen.
            if (!RunEnvironmentSetting.bluetoothConnection)
                scanLeDevice(true);
            registerBroadcastReceiver_BLE4_2();
        } else {
            // NORMAL is set before any connect, so the CONNECTED guard in connectToDev does not
            // block the first attempt.
            mStatus = STATUS.NORMAL;
            registerBroadcastReceiver();
            blueToothManager = new NBlueToothManager(this);
            // Messages from the manager reach MyHandler on the thread that runs onBind.
            mmHandler = new MyHandler(this, blueToothManager);
            blueToothManager.setHandler(mmHandler);
            // Without a stored name no attempt is made; the bluetooth.START broadcast reloads
            // VCINAME and connects later.
            if (VCINAME.length() > 0) {
                connectToDev();
            }
        }
        return mLocalBinder;
    }

    /**
     * The thread only builds the path and starts the task, and FileDownloader then runs the
     * download and reports to downloadListener. The millisecond time keeps file names unique, and
     * the tag carries the part number.
     */
    public void downloadPicture(final String url, final String tag) {
        LogUtil.dt("debug", "开始下载： " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String savePath = AppFilePath.getPath(31) + File.separator + System.currentTimeMillis() + ".7z";
                FileDownloader.getImpl().create(url).setListener(downloadListener).setPath(savePath).setTag(tag).start();
            }
        }).start();
    }

    /**
     * Same as downloadPicture, but the file name gets a "YSJ" prefix and events go to
     * ysjdownloadListener, so the two chains never mix.
     */
    public void downloadYSJPicture(final String url, final String tag) {
        LogUtil.dt("debug", "开始下载： " + url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                String savePath = AppFilePath.getPath(31) + File.separator + "YSJ" + System.currentTimeMillis() + ".7z";
                FileDownloader.getImpl().create(url).setListener(ysjdownloadListener).setPath(savePath).setTag(tag).start();
            }
        }).start();
    }

    /**
     * Deletes files in the picture directory whose names end in "7z.temp". It is started in
     * onCreate, seconds before the delayed downloads, so it normally sees only files from earlier
     * runs.
     */
    private void deletePICFile() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sn = PreferencesUtil.getSerPreferences(FlApplication.sInstance);
                if (TextUtils.isEmpty(sn)) {
                    return;
                }
                File pathFile = new File(AppFilePath.getPath(31));
                if (!pathFile.exists()) {
                    pathFile.mkdir();
                }
                // listFiles returns null on an I/O error, which the check below handles by
                // returning.
                if (pathFile.exists() && pathFile.isDirectory()) {
                    File[] files = pathFile.listFiles();
                    if (files == null) {
                        return;
                    }
                    for (File file : files) {
                        if (file.isFile() && file.getName().endsWith("7z.temp")) {
                            file.delete();
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Only completed does anything. Any error, pause or failed unzip ends the chain, because no
     * other callback requests another part.
     */
    private FileDownloadListener downloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void blockComplete(BaseDownloadTask baseDownloadTask) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int totalRetryingTimes) {
            super.retry(task, ex, retryingTimes, totalRetryingTimes);
        }

        @Override
        protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtil.dt("debug", "下载完成： " + task.getTargetFilePath());
            // Unpack the archive, then fetch the next numbered one
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // A false result from unZipPicFile also ends the chain, so a broken archive
                    // stops all later parts.
                    if (AppFileUtil.unZipPicFile(task.getTargetFilePath(), AppFilePath.getPath(31))) {
                        String toCount = (String) task.getTag();
                        LogUtil.it("debug", "解压成功: PIC_" + task.getTag());
                        // Example: tag "0" gives 1, so count is "01"; tag "09" gives 10, so count
                        // is "10" with no padding.
                        int nowCount = Integer.parseInt((String) task.getTag()) + 1;
                        String count = "";
                        if (nowCount < 10) {
                            count = "0" + nowCount;
                        } else {
                            count = "" + nowCount;
                        }
                        String url;
                        if (AppFilePath.getPath(0).equals("CN")) {
                            url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic_" + count + "_CN.7z";
                        } else {
                            url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic_" + count + "_EN.7z";
                        }
                        // The new tag uses the same two-digit padding as count, so the next
                        // completion parses it and moves one further.
                        downloadPicture(url, nowCount < 10 ? "0" + nowCount + "" : nowCount + "");
                    }
                }
            }).start();

        }

        @Override
        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {
        }
    };

    /**
     * The same chain logic as downloadListener, but for wirePic2 archives. Both chains unpack into
     * the same directory and run on their own.
     */
    private FileDownloadListener ysjdownloadListener = new FileDownloadListener() {
        @Override
        protected void pending(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void progress(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void blockComplete(BaseDownloadTask baseDownloadTask) {

        }

        @Override
        protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int totalRetryingTimes) {
            super.retry(task, ex, retryingTimes, totalRetryingTimes);
        }

        @Override
        protected void paused(BaseDownloadTask baseDownloadTask, int i, int i1) {
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            LogUtil.dt("debug", "下载完成： " + task.getTargetFilePath());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    if (AppFileUtil.unZipPicFile(task.getTargetFilePath(), AppFilePath.getPath(31))) {
                        LogUtil.it("debug", "解压成功: YSJ_PIC_" + task.getTag());
                        // Example: tag "01" gives 2, so the next request is wirePic2_02 with tag
                        // "02".
                        int nowCount = Integer.parseInt((String) task.getTag()) + 1;
                        String count = "";
                        if (nowCount < 10) {
                            count = "0" + nowCount;
                        } else {
                            count = "" + nowCount;
                        }
                        String url;
                        if (AppFilePath.getPath(0).equals("CN")) {
                            url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic2_" + count + "_CN.7z";
                        } else {
                            url = "http://files.example:8989/down/" + "mPgYfGXUujsa?fname=/wirePic2_" + count + "_EN.7z";
                        }
                        // Like the other chain, it stops at the first error or failed unzip.
                        downloadYSJPicture(url, nowCount < 10 ? "0" + nowCount + "" : nowCount + "");
                    }
                }
            }).start();
        }

        @Override
        protected void error(BaseDownloadTask baseDownloadTask, Throwable throwable) {
        }

        @Override
        protected void warn(BaseDownloadTask baseDownloadTask) {
        }
    };

    /**
     * Static, with only a weak reference to the service, so pending messages do not hold the
     * service in memory. It ignores all messages when LINK_TYPE is 1.
     */
    static class MyHandler extends Handler {
        private WeakReference<ConnectServer> context;
        private NBlueToothManager blueToothManager;

        MyHandler(ConnectServer service, NBlueToothManager manager) {
            context = new WeakReference<>(service);
            blueToothManager = manager;
        }

        @Override
        public void handleMessage(Message msg) {

            if (Config.LINK_TYPE == 1) {

            } else {
                switch (msg.what) {
                    case BTCONNECTED:
                        // While mStatus stays CONNECTED, connectToDev returns at once; the ACL
                        // disconnect and adapter turning-off paths reset it.
                        mStatus = STATUS.CONNECTED;
                        RunEnvironmentSetting.bluetoothConnection = true;
                        Intent it = new Intent();
                        it.setAction("com.SoldeLor.nl100.action.bluetoothConnected");
                        context.get().sendBroadcast(it);
                        break;
                    case BTREDISCOVER:
                        // Resets the manager before the new attempt so connectToDev starts from a
                        // cleared manager.
                        blueToothManager.reSet();
                        RunEnvironmentSetting.bluetoothConnection = false;
                        Intent it2 = new Intent();
                        it2.setAction("com.SoldeLor.nl100.action.bluetoothDisconnect");
                        context.get().sendBroadcast(it2);
                        context.get().connectToDev();
                        break;
                    // connectToDev posts this message itself when no paired device matches.
                    // Together they form a retry loop every timeout ms until getPairedDev finds
                    // the device.
                    case PAIRSUCCEED:
                        blueToothManager.reSet();
                        context.get().connectToDev();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Starts or stops the legacy LE scan. If the adapter is missing or off, nothing starts and
     * mScanning stays false, so a later call (for example on STATE_ON) can start it.
     */
    private void scanLeDevice(final boolean enable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S
                && ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (enable) {
            if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled())
                return;
            if (mScanning)
                return;
            mScanning = true;
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        } else {
            if (mBluetoothAdapter != null) mBluetoothAdapter.stopLeScan(mLeScanCallback);
            mScanning = false;
        }
    }

    /**
     * Uses the same match-and-connect logic as the FOUND branch of mReceiver2. Scanning continues
     * after the connect until GATT_CONNECTED stops it, and DoConnectSuccess blocks repeat connects
     * meanwhile.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (device.getName() != null) {
                // Both names are upper-cased, so the match ignores case like the equalsIgnoreCase
                // check in mReceiver2.
                if (device.getName().toUpperCase().equals(VCINAME.toUpperCase())) {
                    if (!DoConnectSuccess) {
                        boolean bconnect = mLeProxy.connect(device.getAddress(), false);
                        if (bconnect) {
                            DoConnectSuccess = true;
                            VCIMACADDR = RunEnvironmentSetting.BLE4_2_ADDR = device.getAddress();
                        }
                    }
                }
            }
        }
    };

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtil.i(TAG, "ConnectServer onUnbind!");
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "ConnectServer onDestroy!");
        if (mmHandler != null) mmHandler.removeCallbacksAndMessages(null);
        handler.removeCallbacksAndMessages(null);
        FileDownloader.getImpl().unBindServiceIfIdle();
        if (Config.LINK_TYPE == 3 || Config.LINK_TYPE == 4) {
            // Mirrors the registerReceiver and bindBleService calls that onBind makes for the same
            // link types.
            DeviceControlManager.instance().unregisterReceiver(this).unbindBleService(this);
        }
        if (Config.LINK_TYPE == 1) {
            if (wifiReceiver != null) unregisterReceiver(wifiReceiver);
        } else if (Config.LINK_TYPE == 4) {
            // This receiver was registered through LocalBroadcastManager, so it must be
            // unregistered there rather than with unregisterReceiver.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mmReceiver_BLE4_2);
            unregisterReceiver(startConnectBt);
            // onCreate makes this receiver only when the Bluetooth permission was granted.
            if (mReceiver2 != null) unregisterReceiver(mReceiver2);
            // Each unregister call here matches a registration made in onBind for LINK_TYPE 4; the
            // else branch below matches registerBroadcastReceiver.
            unregisterReceiver(mReceiver__BLE4_2_state_changed);
        } else {
            unregisterReceiver(mmReceiver);
        }
    }

    /**
     * Uses Wi-Fi for LINK_TYPE 1 and the paired-device lookup otherwise. The lookup branch needs
     * blueToothManager and mmHandler, which only onBind's fallback branch creates.
     */
    public void connectToDev() {
        if (mStatus == STATUS.CONNECTED) {
            LogUtil.dt(TAG, "mStatus == STATUS.CONNECTED");
            return;
        }
        if (Config.LINK_TYPE == 1) {
            if (!TextUtils.isEmpty(VCINAME)) {
                // WifiSendReceive.createInstance runs on a new thread, so connectToDev returns at
                // once.
                new Thread(WifiSendReceive::createInstance).start();
            }
        } else {
            bluetoothdev = blueToothManager.getPairedDev(VCINAME);
            if (bluetoothdev != null) {
                // Removes any pending PAIRSUCCEED retry before connecting, so a retry cannot start
                // a second attempt.
                mmHandler.removeMessages(PAIRSUCCEED);
                blueToothManager.Connect(bluetoothdev);
            } else {
                mmHandler.sendEmptyMessageDelayed(PAIRSUCCEED, timeout);
            }
        }
    }

    @Override
    public boolean stopService(Intent name) {
        // Overrides the Context method, so stopping any service through this object first stops
        // the manager's connection.
        blueToothManager.stopConnect();
        return super.stopService(name);
    }

    /**
     * Listens for system ACL and adapter events plus the app's bluetooth.START action; all of them
     * go to mmReceiver.
     */
    private void registerBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction("com.TD.gn.bluetooth.START");
        registerReceiver(mmReceiver, filter);
    }

    /**
     * LeProxy events arrive as in-process local broadcasts. The register action and adapter state
     * arrive as normal broadcasts through the two registrations called at the end.
     */
    private void registerBroadcastReceiver_BLE4_2() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".LeProxy.ACTION_GATT_CONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_TIMEOUT");
        intentFilter.addAction(".LeProxy.ACTION_GATT_DISCONNECTED");
        intentFilter.addAction(".LeProxy.ACTION_CONNECT_ERROR");
        intentFilter.addAction(".LeProxy.ACTION_DATA_AVAILABLE2");
        LocalBroadcastManager.getInstance(this).registerReceiver(
                mmReceiver_BLE4_2, intentFilter);
        registerBroadcastReceiverStartConnectBt();
        registerBroadcastReceiver_BLE4_2_state_changed();
    }

    private void registerBroadcastReceiver_BLE4_2_state_changed() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(mReceiver__BLE4_2_state_changed, intentFilter);
    }

    private void registerBroadcastReceiverStartConnectBt() {
        final IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SoldeLor.nl100.action.bluetoothRegister");
        registerReceiver(startConnectBt, intentFilter);
    }

    /**
     * Receiver for the classic Bluetooth path; it keeps mStatus and the manager in step with
     * system events and reconnects after losses.
     */
    private final BroadcastReceiver mmReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            String arg1 = intent.getAction();

            // No device is checked, so any ACL disconnect triggers a reset and reconnect. mStatus
            // is set to UNCONNECTED before connectToDev so its CONNECTED guard does not block the
            // reconnect.
            if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(arg1)) {
                RunEnvironmentSetting.bluetoothConnection = false;
                Intent it = new Intent();
                it.setAction("com.SoldeLor.nl100.action.bluetoothDisconnect");
                sendBroadcast(it);
                LogUtil.i(TAG, "bluetooth is disconnection!");
                blueToothManager.reSet();
                mStatus = STATUS.UNCONNECTED;
                connectToDev();
            } else if (arg1.equals("com.TD.gn.bluetooth.START")) {
                // Reloads the name from preferences, so a device chosen after onBind is used by
                // this attempt.
                VCINAME = PreferencesUtil.getSerPreferences(context).trim();
                if (VCINAME != null) {
                    VCINAME = VCINAME.trim();
                }
                LogUtil.i("BlueBird", "start connect to bluetooth." + "VCINAME: " + VCINAME);
                connectToDev();
            } else if (arg1.equals(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
                LogUtil.i(TAG, "BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED");
            } else if (arg1.equals(BluetoothDevice.ACTION_ACL_CONNECTED)) {
                LogUtil.it(TAG, "BluetoothDevice.ACTION_ACL_CONNECTED");
                // Removing the callback before posting it means several ACL_CONNECTED events
                // within two seconds lead to one resetRun, two seconds after the last.
                if (IsDiagnoseEvent == 1) {
                    LogUtil.it(TAG, "Reset bluetooth!");
                    mmHandler.removeCallbacks(resetRun);
                    mmHandler.postDelayed(resetRun, 2000);
                }
            } else if (arg1.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Turning off stops the connection and marks UNCONNECTED. Turning on calls
                // connectToDev, which may not find the paired device yet and then falls into the
                // PAIRSUCCEED retry loop.
                if (state == BluetoothAdapter.STATE_TURNING_OFF) {
                    LogUtil.it(TAG, "BluetoothAdapter state turning off");
                    blueToothManager.stopConnect();
                    RunEnvironmentSetting.bluetoothConnection = false;
                    Intent it = new Intent();
                    it.setAction("com.SoldeLor.nl100.action.bluetoothDisconnect");
                    sendBroadcast(it);
                    blueToothManager.reSet();
                    mStatus = STATUS.UNCONNECTED;
                } else if (state == BluetoothAdapter.STATE_TURNING_ON) {
                    LogUtil.it(TAG, "BluetoothAdapter state turning on");
                    connectToDev();
                }
            }
        }
    };

    /**
     * Reacts to adapter state for LINK_TYPE 4: STATE_OFF stops both searches and STATE_ON restarts
     * both. The TURNING states only log, apart from clearing bluetoothConnection at TURNING_OFF.
     */
    private final BroadcastReceiver mReceiver__BLE4_2_state_changed = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            final String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                switch (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    case BluetoothAdapter.STATE_OFF:
                        LogUtil.d(TAG, "STATE_OFF 手机蓝牙关闭");
                        RunEnvironmentSetting.bluetoothConnection = false;
                        scanLeDevice(false);
                        // mScanning2 now holds cancelDiscovery's result, not a discovery state.
                        if (mBluetoothAdapter != null) mScanning2 = mBluetoothAdapter.cancelDiscovery();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        LogUtil.d(TAG, "STATE_TURNING_OFF 手机蓝牙正在关闭");
                        RunEnvironmentSetting.bluetoothConnection = false;
                        break;
                    case BluetoothAdapter.STATE_ON:
                        LogUtil.d(TAG, "STATE_ON 手机蓝牙开启");
                        // This restarts scanning without checking bluetoothConnection, which was
                        // cleared when the adapter went off.
                        scanLeDevice(true);
                        if (mBluetoothAdapter != null) mScanning2 = mBluetoothAdapter.startDiscovery();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        LogUtil.d(TAG, "STATE_TURNING_ON 手机蓝牙正在开启");
                        break;
                }
            }
        }
    };

    /**
     * Triggered by the app's bluetoothRegister broadcast. It reloads VCINAME so the scan callbacks
     * match a newly chosen device, and starts the searches only while no link exists.
     */
    private final BroadcastReceiver startConnectBt = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            String action = intent.getAction();
            if (action.equals("com.SoldeLor.nl100.action.bluetoothRegister")) {
                VCINAME = PreferencesUtil.getSerPreferences(context).trim();
                if (VCINAME != null) {
                    VCINAME = VCINAME.trim();
                }
                if (!RunEnvironmentSetting.bluetoothConnection) {
                    // scanLeDevice returns early if an LE scan is already running, so repeated
                    // broadcasts do not stack scans.
                    scanLeDevice(true);
                    if (!mScanning2 && mBluetoothAdapter != null) {
                        mScanning2 = mBluetoothAdapter.startDiscovery();
                    }
                }
                LogUtil.dt(TAG, "start connect to bluetooth.VCINAME: " + VCINAME);
            }
        }
    };

    /**
     * Turns LeProxy's local broadcasts into app-wide connected, disconnected and data broadcasts;
     * it ignores everything unless LINK_TYPE is 4.
     */
    private final BroadcastReceiver mmReceiver_BLE4_2 = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (ActivityCompat.checkSelfPermission(FlApplication.sInstance, Manifest.permission.BLUETOOTH_CONNECT) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
            }
            if (Config.LINK_TYPE != 4) {
                return;
            }
            final String action = intent.getAction();
            if (".LeProxy.ACTION_GATT_CONNECTED".equals(action)) {
                // The LE scan stops on connect. Classic discovery is not cancelled, but mReceiver2
                // no longer restarts it once bluetoothConnection is true.
                scanLeDevice(false);
                LogUtil.dt(TAG, "BLE 4.2 connect success");
                RunEnvironmentSetting.bluetoothConnection = true;
                Intent it = new Intent();
                it.setAction("com.SoldeLor.nl100.action.bluetoothConnected");
                sendBroadcast(it);
            } else if (".LeProxy.ACTION_CONNECT_TIMEOUT".equals(action)
                    || ".LeProxy.ACTION_CONNECT_ERROR".equals(action)) {
                // Timeout and error are handled the same way: scan again, reset the device manager
                // and clear DoConnectSuccess so the next matching scan result can connect.
                scanLeDevice(true);
                DeviceControlManager.instance().disconnectDevice();
                DoConnectSuccess = false;
                LogUtil.dt(TAG, "BLE 4.2 connect error");
                RunEnvironmentSetting.bluetoothConnection = false;
                Intent it = new Intent();
                it.setAction("com.SoldeLor.nl100.action.bluetoothDisconnect");
                sendBroadcast(it);
                // isProtocolChecked is cleared on every failed or lost link.
                if (FlApplication.isProtocolChecked) {
                    FlApplication.isProtocolChecked = false;
                }
            } else if (".LeProxy.ACTION_GATT_DISCONNECTED".equals(action)) {
                LogUtil.dt(TAG, "BLE 4.2 Disconnected");
                scanLeDevice(true);
                DeviceControlManager.instance().disconnectDevice();
                DoConnectSuccess = false;
                RunEnvironmentSetting.bluetoothConnection = false;
                Intent it = new Intent();
                it.setAction("com.SoldeLor.nl100.action.bluetoothDisconnect");

                sendBroadcast(it);
                if (FlApplication.isProtocolChecked) {
                    FlApplication.isProtocolChecked = false;
                }
                // Besides the LE scan, classic discovery is restarted here so mReceiver2 can also
                // find the device again.
                if (!RunEnvironmentSetting.bluetoothConnection && mBluetoothAdapter != null)
                    mScanning2 = mBluetoothAdapter.startDiscovery();
            } else if (".LeProxy.ACTION_DATA_AVAILABLE2".equals(action)) {
                LogUtil.dt(TAG, "BLE 4.2 ACTION_DATA_AVAILABLE ACTION_DATA_AVAILABLE");
                // The payload, UUID and address are copied unchanged into a Bundle under the
                // "bundle" extra, using LeProxy's own key names, and sent as the data_available
                // broadcast.
                final byte[] value = intent.getByteArrayExtra(".LeProxy.EXTRA_DATA");
                String uuid = intent.getStringExtra(".LeProxy.EXTRA_UUID");
                final String address = intent.getStringExtra(".LeProxy.EXTRA_ADDRESS");
                Intent it = new Intent();
                it.setAction("com.SoldeLor.nl100.action.data_available");
                Bundle msgBundle = new Bundle();
                msgBundle.putString(".LeProxy.EXTRA_ADDRESS", address);
                msgBundle.putString(".LeProxy.EXTRA_UUID", uuid);
                msgBundle.putByteArray(".LeProxy.EXTRA_DATA", value);
                it.putExtra("bundle", msgBundle);
                sendBroadcast(it);
            }
        }
    };

    /**
     * True when a paired device named VCINAME exists. It works before onBind by using a temporary
     * NBlueToothManager when none has been created.
     */
    public boolean isPaird() {
        NBlueToothManager blueToothManager;
        if (this.blueToothManager != null) {
            blueToothManager = this.blueToothManager;
        } else {
            blueToothManager = new NBlueToothManager(this);
        }
        BluetoothDevice bluetoothDevice = blueToothManager.getPairedDev(VCINAME);
        if (bluetoothDevice == null) {
            return false;
        }
        return true;
    }

    /**
     * Runs on mmHandler's thread two seconds after an ACL connection while IsDiagnoseEvent is 1;
     * that thread is busy until both CommData calls return.
     */
    Runnable resetRun = new Runnable() {

        @Override
        public void run() {
            // Sends the reset command to the device and reads its reply
            CommData com = CommData.getInstance();
            byte[] cmd = {0x00, (byte) 0xfe, 0x08};
            com.Write(cmd, cmd.length);
            byte[] respon = new byte[10];
            com.Read(respon, null);
        }
    };

    public static void resetBTWifi() {
    }

    /**
     * Requests the software list for this serial number, software state and language code.
     * Failures are ignored, so vehicleVerMap keeps its earlier contents.
     */
    private void getAllVehicleVersion() {
        String sn = PreferencesUtil.getSerPreferences(this);
        if (TextUtils.isEmpty(sn)) {
            return;
        }
        String languageCode = AppFilePath.getPath(0);
        Map<String, String> params = new HashMap<String, String>();
        params.put("serialNumber", sn);
        params.put("softState", Config.VERSION_TYPE + "");
        params.put("languageCode", languageCode);

        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants.URL_APP_LIST).create();
        client.requestGet(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onFailure(String error) {

            }

            @Override
            public void onSuccess(String data) {
                SoftResponse response = new Gson().fromJson(data, SoftResponse.class);
                if (response.getCode() == 200) {
                    // The map is cleared only after a 200 response, so a non-200 reply leaves the
                    // previous versions in place.
                    vehicleVerMap.clear();
                    List<SoftResponse.DataBean> dataBeanList = response.getData();
                    for (int i = 0; i < dataBeanList.size(); i++) {
                        List<SoftResponse.DataBean.SoftwareBean> softList = dataBeanList.get(i).getSoftware();
                        for (int j = 0; j < softList.size(); j++) {
                            SoftResponse.DataBean.SoftwareBean softwareBean = softList.get(j);
                            String softWarePath = softwareBean.getLanguagePath();
                            double softVersion = softwareBean.getLanguageVersion();
                            // The serial is read again from preferences for each entry; for serial
                            // "S1" and software code "V1" the key is "S1#V1".
                            vehicleVerMap.put(PreferencesUtil.getSerPreferences(ConnectServer.this) + "#" + softwareBean.getSoftwareCode(), softVersion);
                        }
                    }
                    LogUtil.dt("debug", "总共发现 <" + vehicleVerMap.size() + "> 个车型的版本");
                    // Sent after the map is fully rebuilt, so receivers see the whole version
                    // list.
                    sendBroadcast(new Intent("com.SoldeLor.nl100.action.vehicleVerUpdate"));
                }
            }
        });
    }

    /**
     * Public static flag for other classes; it starts false and this class only declares it.
     */
    public static boolean fuzhuDataFlag = false;
}
