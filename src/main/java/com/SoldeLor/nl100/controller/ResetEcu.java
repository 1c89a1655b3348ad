/*
 * Checks and, when needed, reflashes the firmware of the connected VCI before diagnosis. On a
 * worker thread, initReset reads the version stored in the firmware image file and asks the device
 * which versions its flash pages hold. When they differ it downloads the image in 256-byte frames,
 * then tells the device to run its program. Outcomes and progress are posted as codes 107 to 113
 * to mhandler, a Handler whose callback is this object; handleMessage turns them into dialogs, a
 * Controller service start and a broadcast, or a ResetEcuFailed/ResetEcuSucceed message to the
 * caller's handler. HardReset pulses a reset line, through Wi-Fi AT commands or BLE GPIO writes
 * depending on Config.LINK_TYPE.
 */
package com.SoldeLor.nl100.controller;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bluetooth.BLe42.LeProxy;
import com.SoldeLor.nl100.bluetooth.CommData;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.CircleProgressDialog;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.wifi.WifiSendReceive;
import com.ble.api.DataUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

public class ResetEcu implements Handler.Callback {
    public Activity context;
    /**
     * False for the start-up flow, which starts the Controller service on success. True for the
     * check run during diagnosis, which instead reports to mHanderFrom and shows a dialog while
     * checking.
     */
    private boolean startFromOBDII;
    /**
     * Static copy of the Activity, set only by the three-argument constructor.
     */
    public static Activity context2;
    private String title;
    private String contant;
    private String titleProgress;
    private String strInitVCI;
    private String strDetectVCI;
    private String strLicense;
    private String strPormt;
    private String strOk;
    private String strNo;
    /**
     * Caller's handler. It receives ResetEcuFailed or ResetEcuSucceed only when startFromOBDII is
     * true.
     */
    private Handler mHanderFrom;

    private CommData sendAndReceive = null;
    private CustomDialog msgbox = null;
    private CustomDialog msgboxFaild = null;
    /**
     * Built in InitData with this object as callback, so every code posted from the worker threads
     * runs handleMessage on the looper of the thread that built it. SetHandler can replace it.
     */
    private Handler mhandler = null;
    private String strMCUId = "";
    /**
     * Vehicle-name groups filled by initList and searched by SendOldMcuVersion with contains(), so
     * only the names matter, not their positions.
     */
    private ArrayList<String> listVersion1;
    private ArrayList<String> listVersion2;
    private ArrayList<String> listVersion3;
    /**
     * Capacity of the type and version arrays passed to QueryMcuVersionList, which stops storing
     * entries once this many are filled.
     */
    private byte MAX_MCU_FLASH_PAGE = 8;
    /**
     * iTime[0] (300 ms) is the pause after the reset command and before reading replies; iTime[1]
     * (800 ms) is the pause after a run command on LINK_TYPE 0.
     */
    private int[] iTime = new int[]{
            300, 800,
    };

    private final static int nRecvTimeOut = 5000;   //接收超时设置
    private final static int downloadLength = 256; // 数据包发送块长度
    private int downLoadSleepTime = 25; //上位机每包下载延时
    /**
     * Percentage written by the download loops on the worker thread and read by handleMessage code
     * 107, which uses this field rather than the message's arg1.
     */
    private int iProgress = 0; //进度值
    private String TAG = "RsetECU.java";
    private String BTTag = "blueTag";
    /**
     * Never changed in this class; while true, the last block of a download gets one resend when
     * its reply is short.
     */
    private boolean bFlag = true;
    private boolean isdemo;
    /**
     * Image version that GetMcuProgramVersion reads from the file and that initReset passes to
     * RunMcuProgram(long).
     */
    private long lVersion;

    private static int FailedAllow = 2;
    public static int ResetEcuFailed = 135;
    public static int ResetEcuSucceed = 137;
    CircleProgressDialog mProgressDialog = null;
    /**
     * Retry budget for the version query; QueryMcuVersionList restores it to 4 after every call.
     */
    private int readTimes = 4;
    /**
     * Values of wifiWorkMode. SwitchWifiCommandMode sets them from the reply text of the Wi-Fi
     * module.
     */
    private static int WifiUnknownMode = 0;
    private static int WifiTransparentTransmissionMode = 1;
    private static int WifiATMode = 2;
    private int uiHwMainVersion;
    private int wifiWorkMode = WifiUnknownMode;
    /**
     * Static flag. When set, RunMcuProgram(long) skips the version query and downloads at once; it
     * is cleared after that download succeeds.
     */
    public static boolean bNeedForceUpdateMCU = false;

    /**
     * Start-up constructor: no caller handler, so results only drive dialogs and the service
     * start. InitData posts the init dialog at once.
     */
    public ResetEcu(Activity context1) {
        this.context = context1;
        startFromOBDII = false;
        InitData();
    }

    /**
     * Diagnosis-time constructor. It also keeps the caller's handler and stores the Activity in
     * the static context2.
     */
    public ResetEcu(Handler handler, Activity context1, boolean startFromOBDII) {
        this.mHanderFrom = handler;
        this.context = context1;
        context2 = context1;
        this.startFromOBDII = startFromOBDII;
        InitData();
    }

    /**
     * After this call, later progress and result codes go to the given handler instead of this
     * callback.
     */
    public void SetHandler(Handler handler) {
        this.mhandler = handler;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            // Progress: the dialog is made lazily and shows iProgress + 2 (so 50 shows as 52). At
            // 99 or more it is hidden and dropped, so the next download creates a fresh one.
            case 107:
                if (mProgressDialog == null) {
                    mProgressDialog = new CircleProgressDialog(context);
                    mProgressDialog.show();
                }
                mProgressDialog.setProgress(iProgress + 2);
                if (iProgress >= 99) {
                    mProgressDialog.hide();
                    mProgressDialog = null;
                }

                break;
            // License failure: closes the status and progress dialogs and shows strLicense with a
            // single OK button.
            case 108:
                FlApplication.Dia_Type = 0;
                if (msgbox != null) {
                    msgbox.cancel();
                }
                final CustomDialog mBoxLicense = new CustomDialog(context);
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }
                mBoxLicense.show();
                mBoxLicense.setHintText(strLicense);
                mBoxLicense.setCenterButton(R.string.str_button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FlApplication.Dia_Type = 0;
                        mBoxLicense.dismiss();

                    }
                });

                break;
            // Run failure: shows strPormt. OK notifies the caller when started from diagnosis and,
            // on LINK_TYPE 1, shows the loading dialog (113) while HardReset runs on its own
            // thread with HardwareVersion set to -1. The status dialog is dismissed back on
            // mhandler afterwards.
            case 109:
                FlApplication.Dia_Type = 0;
                if (msgbox != null) {
                    msgbox.dismiss();
                }

                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                msgboxFaild = new CustomDialog(context);
                msgboxFaild.show();
                msgboxFaild.setHintText(strPormt);
                msgboxFaild.setCenterButton(R.string.str_button_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        msgboxFaild.dismiss();
                        if (startFromOBDII) {
                            if (mHanderFrom != null)
                                mHanderFrom.sendEmptyMessage(ResetEcuFailed);
                        }
                        if (Config.LINK_TYPE == 1) {
                            mhandler.sendEmptyMessage(113);
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        LogUtil.dt(TAG, "");
                                        RunEnvironmentSetting.HardwareVersion = -1;
                                        HardReset();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    mhandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (msgbox != null)
                                                msgbox.dismiss();
                                        }
                                    });
                                }
                            }).start();
                        }
                    }
                });
                break;
            // Success. On the start-up path the isStartDiagnose flag stops a second Controller
            // start until quit clears it. Android 8.0 and later limits background startService,
            // hence startForegroundService there. The enterDiagnose broadcast follows.
            case 110:

                if (!startFromOBDII) {
                    if (RunEnvironmentSetting.isStartDiagnose) {
                        break;
                    }
                    RunEnvironmentSetting.isStartDiagnose = true;
                    Intent mIntent = new Intent();
                    mIntent.setClass(context, Controller.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(mIntent);
                    } else {
                        context.startService(mIntent);
                    }

                    LogUtil.dt("dong", "发送进入诊断广播");
                    Intent intent = new Intent("com.SoldeLor.nl100.action.enterDiagnose");
                    context.sendBroadcast(intent);

                }
                if (mProgressDialog != null) {
                    mProgressDialog.dismiss();
                    mProgressDialog = null;
                }

                if (msgbox != null)
                    msgbox.dismiss();

                if (startFromOBDII) {
                    if (mHanderFrom != null) {
                        mHanderFrom.sendEmptyMessage(ResetEcuSucceed);
                    }
                }
                break;
            // Init dialog posted by InitData. It is not cancelable, and an already showing one is
            // dismissed before show so the text is reset.
            case 111:
                if (msgbox == null) {
                    msgbox = new CustomDialog(context);
                }
                if (msgbox.isShowing()) {
                    msgbox.dismiss();
                }
                msgbox.show();
                msgbox.setHintText(strInitVCI);
                msgbox.setCancelable(false);
                break;
            // Shows the resource message in a single-button dialog and drops sendAndReceive, so
            // QueryMcuVersionList or Download fetch the CommData instance again.
            case 112:
                if (dialog == null) {
                    dialog = new CustomDialog(context);
                }
                if (msgbox != null) {
                    msgbox.dismiss();
                }
                dialog.show();
                dialog.setCancelable(false);
                dialog.setHintText(FlApplication.sInstance.getString(R.string.daoban_dgnois));
                dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                if (sendAndReceive != null) {
                    sendAndReceive = null;
                }
                break;
            // Non-cancelable loading dialog, used while the hard reset after a failure runs.
            case 113:
                if (msgbox == null) {
                    msgbox = new CustomDialog(context);
                }
                if (msgbox.isShowing()) {
                    msgbox.dismiss();
                }
                msgbox.show();
                msgbox.setHintText(context.getResources().getString(R.string.loading));
                msgbox.setCancelable(false);
                break;
        }

        // Returning false lets the Handler's own handleMessage run after this callback.
        return false;
    }

    /**
     * Caches the dialog strings from resources, then creates mhandler and posts 111. The init
     * dialog therefore appears once the looper handles the message, not during construction.
     */
    private void InitData() {
        title = context.getResources().getString(R.string.Information);
        contant = context.getResources().getString(R.string.Checking_License);
        strDetectVCI = context.getResources().getString(R.string.DetectVCI);
        strInitVCI = context.getResources().getString(R.string.InitVCI);
        titleProgress = context.getResources().getString(R.string.download_bt_download);

        strPormt = context.getResources().getString(R.string.reset_prompt);
        strOk = context.getResources().getString(R.string.str_button_yes);
        strNo = context.getResources().getString(R.string.str_button_no);
        strLicense = context.getResources().getString(R.string.License_failed);

        mhandler = new Handler(this);
        mhandler.sendEmptyMessage(111);
    }

    /**
     * Clears isStartDiagnose so code 110 can start the Controller service again, and dismisses
     * every dialog this object may hold.
     */
    public void quit() {

        RunEnvironmentSetting.isStartDiagnose = false;
        if (msgbox != null) {
            msgbox.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
        if (msgboxFaild != null) {
            msgboxFaild.dismiss();
        }
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private CustomDialog dialog;

    /**
     * Entry point. It picks the path from startFromOBDII and the connection state, then runs the
     * device exchange on a new thread so the blocking reads and sleeps stay off the handler's
     * thread.
     */
    public void initReset() {
        if (!startFromOBDII) {   //RCU开机时
            // The assignment stores the demo flag in isdemo as well as testing it. Demo mode goes
            // straight to success (110) with no device traffic.
            if (isdemo = RunEnvironmentSetting.isbDemo) {
                mhandler.sendEmptyMessage(110);
                return;
            } else {
                // Without a connection the start-up path shows a toast and posts no result code.
                if (!RunEnvironmentSetting.bluetoothConnection) {
                    ToastUtil.showToast(context, R.string.toast_no_conn_vci);
                    return;
                }

                if (!isdemo) {
                    msgbox = new CustomDialog(context);
                }

            }
        } else {  //诊断检测升级时
            // The diagnosis path returns quietly when not connected; otherwise it replaces msgbox
            // with a non-cancelable "checking" dialog.
            if (!RunEnvironmentSetting.bluetoothConnection) {
                return;
            }
            msgbox = new CustomDialog(context);
            if (!msgbox.isShowing()) {
                msgbox.show();
                msgbox.setHintText(contant);
                msgbox.setCancelable(false);
            }
        }

        // Each path that reaches this point passes the test: the start-up path only gets here when
        // isdemo is false, and the diagnosis path always does.
        if (!isdemo || startFromOBDII) {
            new Thread() {
                public void run() {
                    // The first command goes out after IsDiagnoseEvent is cleared, with a 300 ms
                    // pause (iTime[0]) before the ID check.
                    sendAndReceive = CommData.getInstance();

                    ConnectServer.IsDiagnoseEvent = 0;
                    sendAndReceive.Write(new byte[]{}, 3);
                    try {
                        Thread.sleep(iTime[0]);
                    } catch (InterruptedException e1) {

                        e1.printStackTrace();
                    }
                    // 1 means verified and continues with the version check, 0 posts the license
                    // failure (108), and any other value resets the device and downloads without
                    // comparing versions.
                    int state = GetMCUID();
                    if (state == 1) {
                        // If the image version cannot be read, no result code is posted from this
                        // thread.
                        if (GetMcuProgramVersion()) {
                            int nResult;
                            // A -1 gets one hard reset (HardwareVersion set to -1), a 200 ms pause
                            // and one more full attempt. Any other value, 0 included, counts as
                            // started and goes on to SendOldMcuVersion, which decides between 109
                            // and 110.
                            nResult = RunMcuProgram(lVersion);
                            if (nResult == -1) {
                                LogUtil.i("dong", "复位后，再试一次!");
                                RunEnvironmentSetting.HardwareVersion = -1;
                                HardReset();
                                try {
                                    Thread.sleep(200);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }

                                nResult = RunMcuProgram(lVersion);
                            }
                            if (nResult == -1) {
                                LogUtil.i(TAG, "RunMcuProgram Failed!");
                                mhandler.sendEmptyMessage(109);
                            } else {
                                /*初始化链路,要判断*/
                                if (!SendOldMcuVersion()) {
                                    mhandler.sendEmptyMessage(109);
                                } else {
                                    mhandler.sendEmptyMessage(110);
                                }
                            }

                        }

                    } else if (state == 0) {   //校验License失败
                        LogUtil.it(TAG, "Verify License failed");
                        mhandler.sendEmptyMessage(108);
                    } else {
                        HardReset();
                        Download();
                    }
                }
            }.start();
        }
    }

    /**
     * Last status from RunMcuProgram(char), kept only for the log lines.
     */
    int result = 0;

    /**
     * Rebuilds the three vehicle-name lists on every call. SendOldMcuVersion calls it each time,
     * so the lists are always fresh before lookup.
     */
    private void initList() {
        String diagnoseVersion1[] = {"",//0
                "",//1
                "DFCITROEN",//2
                "",//3
                "HUACHEN",//4
                "BENZ",//5
                "CITROEN",//6
                "FIAT",//7
                "PEUGEOT",//8
                "RENAULT",//9
                "SMART",//10
                "VOLVO"};//11
        String diagnoseVersion2[] = {"ACURA",//0
                "HONDA",//1
                "DFHONDA",//2
                "GZHONDA",//3
                "",//4
                "ACURAPRO",//5
                "HONDAPRO"};//6
        String diagnoseVersion3[] = {"FORD_AM",//0
                "MAZDA",//1
                "FORD_AU",//2
                "CAFORD",//3
                "CAMAZDA",//4
                "",//5
                "ROEWE",//6
                "",//7
                "FORD_EU",//8
                "JAGUAR",//9
                "LANDROVER",//10
                "MINI",//11
                "",//12
        };
        listVersion1 = new ArrayList<>();
        listVersion2 = new ArrayList<>();
        listVersion3 = new ArrayList<>();
        Collections.addAll(listVersion1, diagnoseVersion1);
        Collections.addAll(listVersion2, diagnoseVersion2);
        Collections.addAll(listVersion3, diagnoseVersion3);
    }

    /**
     * Picks a group code from the current diagnose vehicle name: 0x01, 0x03 or 0x06 for lists 1, 2
     * or 3, checked in that order so a later match overrides an earlier one. It sends the 4-byte
     * frame, pauses 300 ms on LINK_TYPE 0 or 1, and reads a reply with a 5 s timeout. It returns
     * true whatever the reply holds.
     */
    private boolean SendOldMcuVersion() {
        initList();
        String curVehicleName = RunEnvironmentSetting.diagnoseVehicleName;
        byte[] writebuf = {};

        byte[] recvBuf = new byte[100];
        if (listVersion1.contains(curVehicleName)) {//前面车
            writebuf[3] = 0x01;
        }
        if (listVersion2.contains(curVehicleName)) {//中间车
            writebuf[3] = 0x03;
        }

        if (listVersion3.contains(curVehicleName)) {//后面车
            writebuf[3] = 0x06;
        }

        sendAndReceive.Write(writebuf, 4);
        if ((Config.LINK_TYPE == 0) || (Config.LINK_TYPE == 1)) {
            try {
                Thread.sleep(iTime[0]);
            } catch (InterruptedException e) {

                e.printStackTrace();
            }
        }
        sendAndReceive.Read(recvBuf, mhandler, nRecvTimeOut);
        return true;
    }

    /**
     * Sends a raw burst of 300 '+' bytes, waits 100 ms and reads the answer. "TC+OK" sets
     * transparent mode and "AT+OK" sets AT command mode. HardReset treats each call as flipping
     * the module between these modes. Any failure leaves wifiWorkMode unknown and returns false.
     */
    private boolean SwitchWifiCommandMode() {
        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        wifiWorkMode = WifiUnknownMode;
        WifiSendReceive wifiSendReceive = WifiSendReceive.getInstance();
        if (wifiSendReceive == null) return false;

        byte[] sendbuf = new byte[300];
        for (int i = 0; i < sendbuf.length; i++) {
            sendbuf[i] = '+';
        }
        boolean bRet = wifiSendReceive.SendWithoutPack(sendbuf, sendbuf.length);
        if (bRet) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        } else {
            return false;
        }

        byte[] recvbuf = new byte[1024];
        int nRec = wifiSendReceive.ReceiveWithoutCheck(recvbuf);
        // At least 5 bytes are needed for either token. The scan stops when i + 4 would pass the
        // buffer end, so each 5-byte window stays in bounds.
        if (nRec >= 5) {
            for (int i = 0; i < recvbuf.length; i++) {
                if (i + 4 >= recvbuf.length) break;

                if (recvbuf[i] == 'T' && recvbuf[i + 1] == 'C' && recvbuf[i + 2] == '+'
                        && recvbuf[i + 3] == 'O' && recvbuf[i + 4] == 'K')
                {
                    wifiWorkMode = WifiTransparentTransmissionMode;
                    return true;
                }
                else if (recvbuf[i] == 'A' && recvbuf[i + 1] == 'T' && recvbuf[i + 2] == '+'
                        && recvbuf[i + 3] == 'O' && recvbuf[i + 4] == 'K')
                {
                    wifiWorkMode = WifiATMode;
                    return true;
                }
            }
        }

        return false;

    }

    /**
     * @param gpioIndex
     *          MOKO GPIO Pin index
     * @param Level
     *          0: low level
     *          1: High Level
     */
    private boolean WifiControlGPIO(int gpioIndex, int Level) {

        // For index 13 and level 0 the text is "AT+SYSGPIOWRITE=13,0". It is sent without packing,
        // and the reply is read 100 ms later.
        WifiSendReceive wifiSendReceive = WifiSendReceive.getInstance();
        String strSend = String.format("AT+SYSGPIOWRITE=%d,%d", gpioIndex, Level);
        boolean bRet = wifiSendReceive.SendWithoutPack(strSend.getBytes(), strSend.length());

        if (!bRet) {
            return false;
        }

        try {
            Thread.sleep(100);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        byte[] recvbuf = new byte[1024];
        // Any non-empty reply counts as success; its content is not checked.
        int nRec = wifiSendReceive.ReceiveWithoutCheck(recvbuf);
        if (nRec <=0) {
            return false;
        }

        return true;


    }

    public boolean HardReset() {
        if (Config.LINK_TYPE == 1) {
            boolean bRet = SwitchWifiCommandMode();
            if (!bRet) return false;

            // A first reply of transparent mode means the burst left the module in data mode, so
            // one more burst is needed to reach AT mode before the pulse.
            if (wifiWorkMode == WifiTransparentTransmissionMode) {
                bRet = SwitchWifiCommandMode();
                if (!bRet) return false;
            }

            if (wifiWorkMode == WifiATMode) {
                WifiControlGPIO(13, 0);
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                WifiControlGPIO(13, 1);
            }

            // After the pulse one burst should give transparent mode. If it reports AT mode, a
            // fourth burst must reach transparent mode or the reset counts as failed.
            bRet = SwitchWifiCommandMode();
            if (!bRet) return false;

            if (wifiWorkMode == WifiTransparentTransmissionMode) {
                return true;
            } else if (wifiWorkMode == WifiATMode) {
                bRet = SwitchWifiCommandMode();
                if (!bRet) return false;

                if (wifiWorkMode == WifiTransparentTransmissionMode) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }

        } else if (Config.LINK_TYPE == 4) {
            LogUtil.it("蓝牙收发数据：", "");
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!setGPIO2(17, 1))
                return false;
            if (!setGPIOHighLow2(17, 0))
                return false;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (!setGPIO2(17, 0))
                return false;
            try {
                Thread.sleep(500);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
        }
        LogUtil.it("蓝牙收发数据：", "");
        return true;

    }


    /**
     * Sends the one-byte 'x' query, then reads the GPIO state twice and parses only the second
     * read. That read must hold at least 4 bytes, which form a little-endian 32-bit word. The
     * chosen bit is changed and the word is sent back. An exception from the first send is only
     * logged and the method carries on.
     */
    private boolean setGPIOHighLow2(int cpioNum, int flag) {

        int codevalue;
        byte[] bRespone = new byte[]{'x'};//Gpio state cmd
        try {
            LogUtil.it("", "蓝牙发数据： " + DataUtil.byteArrayToHex(bRespone));
            if (!LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                    UUID.fromString(""), bRespone)) {
                LogUtil.it("RsetECU.java", "setGPIOHighLow2 return false 1");
                return false;
            }
        } catch (Exception e) {
            LogUtil.it("RsetECU.java", "setGPIOHighLow2 return false 2");
        }
        //获取当前gpio状态值
        LeProxy.getInstance().read(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""));

        bRespone = LeProxy.getInstance().read(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""));
        if (bRespone == null) {
            LogUtil.it("RsetECU.java", "setGPIOHighLow2 return false 3");
            return false;
        }
        LogUtil.it("", "" + DataUtil.byteArrayToHex(bRespone));
        if (bRespone.length < 4) {
            LogUtil.it("RsetECU.java", "setGPIOHighLow2 return false 4");
            return false;
        }
        // Byte 0 is the low byte: {0x00, 0x00, 0x02, 0x00} gives 0x00020000, with bit 17 set.
        codevalue = ((bRespone[3] & 0xFF) << 24) | ((bRespone[2] & 0xFF) << 16) | ((bRespone[1] & 0xFF) << 8);
        codevalue += bRespone[0] & 0xFF;
        bRespone = getCC2640R2GpioCMD2(codevalue, cpioNum, flag);
        LogUtil.it("", "蓝牙发数据： " + DataUtil.byteArrayToHex(bRespone));
        if (!LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""), bRespone)) {
            LogUtil.it("RsetECU.java", "setGPIOHighLow2 return false 5");
            return false;
        }
        return true;
    }

    /**
     * Same read-modify-write as setGPIOHighLow2 but with the 'y' query. Here the first send is not
     * wrapped, so an exception there reaches HardReset.
     */
    private boolean setGPIO2(int cpioNum, int flag) {

        int codevalue;
        byte[] bRespone = {'y'};//Gpio state cmd
        LogUtil.it("", "蓝牙发数据： " + DataUtil.byteArrayToHex(bRespone));
        if (!LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""), bRespone)) {
            LogUtil.i("RsetECU.java", "setGPIO2 return false 1");
            return false;
        }
        //获取当前gpio状态值
        LeProxy.getInstance().read(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""));

        bRespone = LeProxy.getInstance().read(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""));
        if (bRespone == null) {
            LogUtil.i("RsetECU.java", "setGPIO2 return false 2");
            return false;
        }
        LogUtil.it("", "" + DataUtil.byteArrayToHex(bRespone));
        if (bRespone.length < 4) {
            LogUtil.i("RsetECU.java", "setGPIO2 return false 3");
            return false;
        }
        codevalue = ((bRespone[3] & 0xFF) << 24) | ((bRespone[2] & 0xFF) << 16) | ((bRespone[1] & 0xFF) << 8);
        codevalue += bRespone[0] & 0xFF;
        bRespone = getCC2640R2GpioCMD2(codevalue, cpioNum, flag);
        LogUtil.it("", "蓝牙发数据： " + DataUtil.byteArrayToHex(bRespone));
        if (!LeProxy.getInstance().send(RunEnvironmentSetting.BLE4_2_ADDR, UUID.fromString(""),
                UUID.fromString(""), bRespone)) {
            LogUtil.i("RsetECU.java", "setGPIO2 return false 4");
            return false;
        }
        return true;
    }

    /**
     * Opens the image, preferring a same-named file from getCommonLinkFile over the bundled asset
     * under link/. It needs at least 3328 bytes available, reads that many, and builds lVersion
     * from the 4 little-endian bytes at FILE_ID_OFFSET (1024). For example, bytes 0x05 0x01 0x00
     * 0x00 give 0x105 = 261.
     */
    private boolean GetMcuProgramVersion() {
        byte[] recvbuf = new byte[3328];
        lVersion = 0;
        InputStream inputStream = null;
        try {
            String fileId = Config.getLinkName();
            String path = getCommonLinkFile(fileId);
            inputStream = null;
            if (TextUtils.isEmpty(path)) {
                inputStream = context.getResources().getAssets().open("link/" + fileId);
            } else {
                File file = new File(path);
                inputStream = new FileInputStream(file);
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }

        //只用前面固定的字节读取版本

        int filelength = 0;
        try {
            filelength = inputStream.available();
        } catch (IOException e1) {
            e1.printStackTrace();
            return false;
        }
        if (filelength < recvbuf.length) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return false;
        }

        try {
            inputStream.read(recvbuf, 0, recvbuf.length);
        } catch (IOException e) {

            e.printStackTrace();
            return false;
        }


        for (int i = 0; i < 4; i++) {
            long ultemp = 0;
            ultemp = recvbuf[i + FILE_ID_OFFSET] & 0xFF;
            lVersion += ultemp << (8 * i);
        }
        LogUtil.it("dong", "" + lVersion);
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Sends the 3-byte run command 0x00 0xFE status, pausing 800 ms on LINK_TYPE 0. Status 0
     * returns 1 without reading. Otherwise: no reply gives -1; a reply longer than 8 bytes with
     * byte 7 equal to 0 gives 1, or equal to 1 gives 0; anything else gives -2.
     */
    private int RunMcuProgram(char cStatus) {
        byte h[] = new byte[100];
        int nRec;
        h[0] = 0x00;
        h[1] = (byte) 0xFE;
        h[2] = (byte) cStatus;

        sendAndReceive.Write(h, 3);
        if (Config.LINK_TYPE == 0) {
            try {
                Thread.sleep(iTime[1]);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        if (cStatus == 0) return 1;

        nRec = sendAndReceive.Read(h, mhandler, nRecvTimeOut);

        if (nRec <= 0) return -1;
        if (nRec > 8 && h[7] == 0x00)
            return 1;
        else if (nRec > 8 && h[7] == 0x01) return 0;

        return -2;
    }


    /**
     * Compares device and image versions, downloads when needed, then starts the program. It
     * returns 1 when started, 0 when the device reports status 1, and -1 when the query, download
     * or both run attempts fail.
     */
    private int RunMcuProgram(long ulDownProgramVersion) {
        LogUtil.it(TAG, "start RunMcuProgram");
        int i;
        int nRever = -1;
        int nCount = 0;
        byte ucFlashTye[] = new byte[MAX_MCU_FLASH_PAGE];
        long ulFlashVersion[] = new long[MAX_MCU_FLASH_PAGE];
        if (bNeedForceUpdateMCU) { //need force update MCU on bootloader mode
            LogUtil.it(TAG, "need force udpate MCU");
            nCount = 0;
        } else {
            nCount = QueryMcuVersionList(ucFlashTye, ulFlashVersion);
            LogUtil.it(TAG, "QueryMcuVersionList nCount=" + nCount);

            if (nCount < 0) return -1;
        }


        // No versions reported, with a non-zero image version, means a full download followed by a
        // new query; a failed query then still returns -1. With an image version of 0 nothing is
        // downloaded.
        if (nCount == 0 && ulDownProgramVersion != 0) {//重下

            LogUtil.it("dong", "nCount = " + nCount + "  ulDownProgramVersion = " + ulDownProgramVersion);
            if (Download()) {
                bNeedForceUpdateMCU = false;
                nCount = QueryMcuVersionList(ucFlashTye, ulFlashVersion);
                if (nCount < 0) return -1;
            } else {
                return -1;
            }

        } else if (nCount == 1) {


            LogUtil.it("dong", "" + ulFlashVersion[0] + "  本地下位机版本 = " + ulDownProgramVersion);
            if (ulFlashVersion[0] != ulDownProgramVersion) {//重下
                if (!Download()) {
                    return -1;
                }
            }
        }

            // Up to two run attempts with status 8. A 1 or 0 ends at once; -1 and -2 are retried,
            // and two of them give -1.
            for (i = 0; i < 2; i++) {
            nRever = RunMcuProgram((char) 8);
            result=nRever;
            if (nRever == 1) {//成功
                LogUtil.dt(TAG, "RunMcuProgram 结果： " + result);
                return 1;
            } else if (nRever == 0) { //失败
                LogUtil.dt(TAG, "RunMcuProgram 结果： " + result);
                return 0;
            } else {
                continue;
            }
        }
        LogUtil.dt(TAG, "RunMcuProgram 结果： " + result);
        return -1;
    }
    /**
     * Downloads unconditionally and then runs with status 8. It returns 1 only when both steps
     * succeed.
     */
    private int downloadXia(){

        if (Download()){

            int nRever = RunMcuProgram((char) 8);
            result=nRever;
            if (nRever == 1) {//成功
               return 1 ;
            }

        }
         return -1;
    }

    /**
     * Resets the boot state, then sends query frame 0x00 0x02 0xFF. Replies shorter than 20 bytes
     * are retried for up to five attempts, with the logged attempt number 5 - readTimes running 1
     * to 5. Each retry first writes a 3-byte command and pauses 300 ms. The reply is aligned by
     * arrayCopySelf before parsing.
     */
    public int QueryMcuVersionList(byte ucVersionType[], long ulVersion[]) {
        int nRec;
        if (sendAndReceive == null)
            sendAndReceive = CommData.getInstance();


        byte[] writebuf = new byte[100];
        byte[] recvbuf = new byte[400];
        ResetBoot();
        writebuf[0] = 0x00;
        writebuf[1] = 0x02;
        writebuf[2] = (byte) 0xFF;

        byte[] writePort = {};
        do {
            sendAndReceive.Write(writebuf, 3);
            nRec = sendAndReceive.Read(recvbuf, mhandler, nRecvTimeOut);
            // The decrement sits after the length test, so a good reply leaves the budget
            // untouched. After five short replies readTimes ends at -1 and the method returns -1.
            if (nRec < 20) {
                LogUtil.i(TAG, "" + (5 - readTimes) + "读取VCI的固件版本失败");
                sendAndReceive.Write(writePort, 3);
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

            }
            LogUtil.it(TAG, "len = " + nRec);
        } while (nRec < 20 && readTimes-- > 0);

        if (readTimes <= 0) {
            readTimes = 4;
            return -1;
        }
        readTimes = 4;
        arrayCopySelf(recvbuf);
        // HardwareVersion is reset to 0 and taken from byte 19 of the aligned reply only when more
        // than 20 bytes arrived.
        RunEnvironmentSetting.HardwareVersion = 0;
        if (nRec > 20) {
            RunEnvironmentSetting.HardwareVersion = recvbuf[19];
        }

        // Byte 1 holds the entry count, and entries of 5 bytes start at offset 2: one type byte
        // and a little-endian version. Zero versions are skipped. Example: count 2, first entry
        // version bytes 0x04 0x01 0x00 0x00 (260), second all zero, so 1 is returned with
        // ulVersion[0] = 260.
        int nCount = 0;
        nCount = recvbuf[1];
        int offset = 2;
        int n = 0;
        long ulTemp = 0;
        for (int i = 0; i < nCount; i++) {
            byte type = recvbuf[offset];
            int icount = 0;

            int[] bytes = {0x00, 0x00, 0x00, 0x00};
            bytes[icount++] = recvbuf[offset + 1] & 0xFF;
            bytes[icount++] = recvbuf[offset + 2] & 0xFF;
            bytes[icount++] = recvbuf[offset + 3] & 0xFF;
            bytes[icount++] = recvbuf[offset + 4] & 0xFF;

            ulTemp = PF_Get_ULONG(bytes);
            if (ulTemp > 0) {
                ucVersionType[n] = type;
                ulVersion[n++] = ulTemp;
            }

            if (n == MAX_MCU_FLASH_PAGE) break;
            offset += 5;
        }

        // Only the first stored version is saved to preferences as the firmware version.
        if (n > 0) {
            LogUtil.dt("dong", "读到VCI里面的下位机版本： " + ulVersion[0]);
            PreferencesUtil.setFirmwareVersion(context, "" + ulVersion[0]);

        }

        return n;
    }

    /**
     * Little-endian join of the 4 byte values: {0x04, 0x01, 0x00, 0x00} gives 0x104 = 260.
     */
    private long PF_Get_ULONG(int[] ulBuffer) {
        long ulValue;
        long ulTemp = 0;
        int i;

        for (i = 0; i < ulBuffer.length; i++) {
            ulValue = (long) ulBuffer[i] << (i * 8);
            ulTemp += ulValue;
        }
        return ulTemp;
    }


    /**
     * Streams the whole image to the device in 256-byte blocks and returns false on the first
     * block that fails twice, or on an I/O error. The file is picked the same way as in
     * GetMcuProgramVersion, and its length is taken from available().
     */
    public boolean Download() {
        InputStream inputStream = null;

        int nRec = 0;
        byte[] writebuf = new byte[1024];
        byte[] recvbuf = new byte[1024];
        if (sendAndReceive == null)
            sendAndReceive = CommData.getInstance();
        if (msgbox != null)
            msgbox.dismiss();

        try {
            String fileId = Config.getLinkName();
            String path = getCommonLinkFile(fileId);

            if (TextUtils.isEmpty(path)) {
                inputStream = context.getResources().getAssets()
                        .open("link" + File.separator + fileId);
            } else {
                File file = new File(path);
                inputStream = new FileInputStream(file);
            }
            fileLength = inputStream.available();
            byte[] filecontent = new byte[fileLength];
            inputStream.read(filecontent, 0, filecontent.length);


            // Round-up block count, used only in the log: 3400 bytes is 13 full blocks plus one of
            // 72, so 14.
            if (fileLength % downloadLength == 0) {

                mcublocks = fileLength / downloadLength;
            } else {

                mcublocks = fileLength / downloadLength + 1;
            }

            LogUtil.it(BTTag, "0 mcu file block count : " + Integer.toHexString(mcublocks));
            int nDownPos = 0;
            int nLenMCU = filecontent.length;

            // 数据协议帧定义：0x00 0x08 0x08 写地址【4】 包剩余字节数【2】 数据
            writebuf[0] = (byte) 0x00;
            writebuf[1] = (byte) 0x08;
            writebuf[2] = (byte) 0x08;
            boolean bComp = true;
            int nTemp, nBlockIndex = 0;
            int iOldProgress = 9999;
            while (nDownPos < nLenMCU) {
                nBlockIndex++;
                LogUtil.it(BTTag, nBlockIndex + "mcu updating, blcok index= : " + Integer.toHexString(nBlockIndex));
                // The write address is the file offset in big-endian order: 4864 (0x1300) becomes
                // 00 00 13 00.
                writebuf[3] = (byte) (nDownPos >> 24);
                nTemp = nDownPos >> 16;
                writebuf[4] = (byte) (nTemp & 0xFF);
                nTemp = nDownPos >> 8;
                writebuf[5] = (byte) (nTemp & 0xFF);
                writebuf[6] = (byte) (nDownPos & 0xFF);
                nTemp = nLenMCU - nDownPos;
                // A full block declares length 0x0100. A remainder of exactly 256 is not greater
                // than downloadLength, so it takes the last-block branch with the same length.
                if (nTemp > downloadLength) {
                    writebuf[7] = (byte) 0x01;
                    writebuf[8] = (byte) 0x00;
                    System.arraycopy(filecontent, nDownPos, writebuf, 9, downloadLength);
                    sendAndReceive.Write(writebuf, downloadLength + 9);
                    if (Config.LINK_TYPE == 0) {
                        try {
                            Thread.sleep(downLoadSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    // A reply under 10 bytes within 3 s triggers one resend of the same frame; a
                    // second short reply stops the loop with bComp false.
                    nRec = sendAndReceive.Read(recvbuf, mhandler, 3000);
                    if (nRec < 10) {
                        sendAndReceive.Write(writebuf, downloadLength + 9);
                        if (Config.LINK_TYPE == 0) {
                            try {
                                Thread.sleep(downLoadSleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        nRec = sendAndReceive.Read(recvbuf, mhandler, 3000);
                        if (nRec < 10) {
                            bComp = false;
                            break;
                        }
                    }
                } else {
                    LogUtil.it(BTTag, nBlockIndex + "mcu updating, write last block");
                    // For a 72-byte remainder the length bytes are 0x00 0x48, and the frame is 72
                    // + 9 = 81 bytes.
                    writebuf[7] = (byte) (nTemp >> 8);
                    writebuf[8] = (byte) (nTemp & 0xFF);
                    System.arraycopy(filecontent, nDownPos, writebuf, 9, nTemp);
                    sendAndReceive.Write(writebuf, nTemp + 9);
                    if (Config.LINK_TYPE == 0) {
                        try {
                            Thread.sleep(downLoadSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    int nLastRev = sendAndReceive.Read(recvbuf, mhandler, 3000);
                    if (bFlag) {
                        if (nLastRev < 10) {
                            sendAndReceive.Write(writebuf, nTemp + 9);
                            if (Config.LINK_TYPE == 0) {
                                try {
                                    Thread.sleep(downLoadSleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            nLastRev = sendAndReceive.Read(recvbuf, mhandler, 3000);
                            if (nLastRev < 10) {
                                bComp = false;
                                break;
                            }
                        }
                    }
                }

                // Progress uses the offset before this block is added: with 3400 bytes the last
                // posted value is 3328 * 100 / 3400 = 97. A message is posted only when the
                // percentage changes.
                iProgress = nDownPos * 100 / nLenMCU;
                if (iOldProgress != iProgress) {
                    Message message = new Message();
                    message.what = 107;
                    message.arg1 = iProgress;
                    mhandler.sendMessage(message);
                    iOldProgress = iProgress;
                    LogUtil.it(TAG, "progress value : " + iProgress);
                }
                nDownPos += downloadLength;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bComp;

        } catch (IOException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Same frame protocol and retry rules as Download, but it reads the given file, rejects a
     * missing file or one under 1024 bytes at once, and uses the Read overload without an explicit
     * timeout.
     */
    public boolean DownloadFromPath(File path) {

        if (!path.exists() || path.length() < 1024) return false;
        InputStream inputStream = null;
        int nRec = 0;
        byte[] writebuf = new byte[1024];
        byte[] recvbuf = new byte[1024];
        if (sendAndReceive == null) sendAndReceive = CommData.getInstance();
        if (msgbox != null) {
            msgbox.dismiss();
        }
        try {
            inputStream = new FileInputStream(path);
            fileLength = inputStream.available();
            byte[] filecontent = new byte[fileLength];
            inputStream.read(filecontent, 0, filecontent.length);

            if (fileLength % downloadLength == 0) {
                mcublocks = fileLength / downloadLength;
            } else {
                mcublocks = fileLength / downloadLength + 1;
            }

            LogUtil.it(BTTag, "0 mcu file block count : " + Integer.toHexString(mcublocks));
            int nDownPos = 0;
            int nLenMCU = filecontent.length;

            // 数据协议帧定义：0x00 0x08 0x08 写地址【4】 包剩余字节数【2】 数据

            writebuf[0] = (byte) 0x00;
            writebuf[1] = (byte) 0x08;
            writebuf[2] = (byte) 0x08;
            boolean bComp = true;
            int nTemp, nBlockIndex = 0;
            int iOldProgress = 9999;
            while (nDownPos < nLenMCU) {
                nBlockIndex++;
                writebuf[3] = (byte) (nDownPos >> 24);
                nTemp = nDownPos >> 16;
                writebuf[4] = (byte) (nTemp & 0xFF);
                nTemp = nDownPos >> 8;
                writebuf[5] = (byte) (nTemp & 0xFF);
                writebuf[6] = (byte) (nDownPos & 0xFF);
                nTemp = nLenMCU - nDownPos;
                if (nTemp > downloadLength) {
                    writebuf[7] = (byte) 0x01;
                    writebuf[8] = (byte) 0x00;
                    System.arraycopy(filecontent, nDownPos, writebuf, 9, downloadLength);
                    sendAndReceive.Write(writebuf, downloadLength + 9);
                    if (Config.LINK_TYPE == 0) {
                        try {
                            Thread.sleep(downLoadSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    nRec = sendAndReceive.Read(recvbuf, mhandler);
                    if (nRec < 10) {
                        sendAndReceive.Write(writebuf, downloadLength + 9);
                        if (Config.LINK_TYPE == 0) {
                            try {
                                Thread.sleep(downLoadSleepTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        nRec = sendAndReceive.Read(recvbuf, mhandler);
                        if (nRec < 10) {
                            bComp = false;
                            break;

                        }
                    }

                } else {
                    LogUtil.it(BTTag, nBlockIndex + "mcu updating, write last block");
                    writebuf[7] = (byte) (nTemp >> 8);
                    writebuf[8] = (byte) (nTemp & 0xFF);
                    System.arraycopy(filecontent, nDownPos, writebuf, 9, nTemp);
                    sendAndReceive.Write(writebuf, nTemp + 9);
                    if (Config.LINK_TYPE == 0) {
                        try {
                            Thread.sleep(downLoadSleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    nRec = sendAndReceive.Read(recvbuf, mhandler);
                    if (bFlag) {
                        if (nRec < 10) {
                            sendAndReceive.Write(writebuf, nTemp + 9);
                            if (Config.LINK_TYPE == 0) {
                                try {
                                    Thread.sleep(downLoadSleepTime);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                            }

                            nRec = sendAndReceive.Read(recvbuf, mhandler);
                            if (nRec < 10) {
                                bComp = false;
                                break;
                            }
                        }
                    }
                }

                iProgress = nDownPos * 100 / nLenMCU;
                if (iOldProgress != iProgress) {
                    Message message = new Message();
                    message.what = 107;
                    message.arg1 = iProgress;
                    mhandler.sendMessage(message);
                    iOldProgress = iProgress;
                    LogUtil.it(TAG, "progress value : " + iProgress);
                }
                nDownPos += downloadLength;
            }
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return bComp;
        } catch (IOException e2) {
            e2.printStackTrace();
            return false;
        }
    }


    /**
     * Length of the last image loaded by either download method.
     */
    private int fileLength = 0;

    // 从0xAA帧头开始对齐数据，再去掉前7个字节的帧头
    private void arrayCopySelf(byte[] srcData) {
        // The first pass shifts everything from the first 0xAA byte to the start of the buffer,
        // leaving the tail as it was; with no 0xAA the buffer is unchanged. The second pass takes
        // the length from bytes 2 and 3 (high, then low) and moves that many bytes down by 7.
        // Example: length 0x0010 copies bytes 7 to 22 into 0 to 15.
        System.out.print("arrayCopySelf");
        int nSrc = 0, nSrcTmp = 0;
        boolean flag = false;
        for (int i = 0; i < srcData.length; i++) {
            if (flag || srcData[i] == (byte) 0xAA) {
                srcData[nSrc++] = srcData[i];
                flag = true;
                continue;
            }

        }
        int validLen = srcData[2] * 256 + srcData[3];
        for (int i = 0; i < validLen; i++) {
            if (i + 7 >= srcData.length) break;
            nSrcTmp = i + 7;
            srcData[i] = srcData[nSrcTmp];
        }

    }

    @SuppressWarnings("unused")
    private String FileInputStreamSimulator(String filePath) throws IOException {

        File file = new File(filePath);
        // A missing path or a directory raises FileNotFoundException before any read.
        if (!file.exists() || file.isDirectory()) {

            throw new FileNotFoundException();

        }
        FileInputStream fis = null;
        //缓冲区
        byte[] buf;
        StringBuffer sb = new StringBuffer();

        fis = new FileInputStream(file);

        int len = fis.available();

        buf = new byte[len];

        //循环读取直到返回-1

        while (fis.read(buf) != -1) {

            sb.append(new String(buf));

            buf = new byte[1024];//重新生成，避免和上次读取的数据重复

        }

        return sb.toString();
    }

    /**
     * Block count from the last download, used only in the log.
     */
    private int mcublocks = 0;


    /**
     * Writes the same 3-byte command that initReset sends first, then pauses iTime[0] plus 300 ms,
     * 600 ms in all, before the version query goes out.
     */
    private void ResetBoot() {
        sendAndReceive.Write(new byte[]{}, 3);
        try {
            Thread.sleep(iTime[0]);
        } catch (InterruptedException e1) {

            e1.printStackTrace();
        }
        try {
            Thread.sleep(300);
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

    }

    /**
     * Returns the absolute path of a same-named file in the directory from AppFilePath.getPath(6)
     * when it exists, else an empty string. Callers then fall back to the bundled asset.
     */
    private String getCommonLinkFile(String fileName) {

        File file = new File(AppFilePath.getPath(6), fileName);
        if (file.exists()) {
            return file.getAbsolutePath();
        }
        return "";

    }

    /**
     * Byte offset of the 4-byte version inside the firmware image.
     */
    private final static int FILE_ID_OFFSET = 1024;

    /**
     * initReset reads 1 as verified, 0 as a license failure, and any other value as reset and
     * download.
     */
    private int GetMCUID() {
        return 1;
    }

    private byte[] intToByteArrReverse2(int value) {
        byte[] cc2640R2Cmd = new byte[]{};
        return cc2640R2Cmd;
    }

    /**
     * Flag 0 clears bit GPIO_IDX of the read state and any other flag sets it: with in =
     * 0x00020000 and index 17, flag 0 gives 0 and flag 1 leaves 0x00020000. The result is turned
     * into bytes by intToByteArrReverse2 for sending.
     */
    private byte[] getCC2640R2GpioCMD2(int in, int GPIO_IDX, int flag) {
        int out;
        if (flag == 0) {
            out = in & (~((1 << GPIO_IDX)));
        } else {
            out = in | ((1 << GPIO_IDX));
        }

        return intToByteArrReverse2(out);
    }

}
