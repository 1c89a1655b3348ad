/*
 * Runs a vehicle diagnosis session as an Android service that sits between a Diagnose engine and
 * the app's screens. In onStartCommand it creates a main-thread Handler and a shared CommData
 * object. It passes both to Diagnose and then starts it. The engine posts JSON requests to the
 * handler, which dispatches on Key_function: it shows message boxes, relays raw bytes to the
 * vehicle interface through ReadByteDataStream on a CommECUThread, stores settings, or passes the
 * message to the current ControllerState. Answers go back through resultToDiagnose, which writes
 * into CommData and wakes threads waiting on its monitor. Broadcasts with the service's receiver
 * action are forwarded to the current ControllerState.
 */
package com.SoldeLor.nl100.controller;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.FeedbackActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.activity.SplashActivity;
import com.SoldeLor.nl100.activity.StoreActivity;
import com.SoldeLor.nl100.bean.CommData;
import com.SoldeLor.nl100.bean.CommWithECUData;
import com.SoldeLor.nl100.bluetooth.ReadByteDataStream;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.config.StaticClass;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.DiagnoseEntity;
import com.SoldeLor.nl100.entity.Entity;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.TD.Model.Diagnose;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Controller extends Service {

    /**
     * The Class CommECUThread.
     */
    class CommECUThread extends Thread {
        /**
         * Calls realRun again and again until it reports a finished exchange, then sends the
         * stored result bytes to the diagnose side. There is no pause between attempts, so a reply
         * that does not match leads straight to another read, and for link type 1 another write.
         */
        public void run() {
            while (!realRun()) {
            }
            resultToDiagnose(result);
        }

        /**
         * Real run.
         *
         * @return true, if successful
         */
        boolean realRun() {
            // Returns true when the exchange is over. That happens either when the read failed and
            // result became a single zero byte, or when byte 6 of the reply equals byte 6 of the
            // request. A reply of six bytes or fewer counts as a mismatch.
            boolean bMatchResponse = true;
            // 发送数据
            if (Config.LINK_TYPE == 1) {
                // With link type 1 the request is written on every attempt. For any other link
                // type the function-131 branch writes it once before this thread starts, so here
                // the thread only reads.
                mSendAndReceive.WriteToECU();
            }

            // 接收数据
            int nLength = mSendAndReceive.ReadForResult();
            LogUtil.i("blueTag", "Read from ECU length " + nLength);
            // A length of zero or less ends the loop with result {0}. For example, a length of -1
            // gives a one-byte array holding 0.
            if (nLength <= 0) {
                byte[] btError = {0};
                result = new byte[1];
                System.arraycopy(btError, 0, result, 0, 1);
                return true;
            } else {
                result = new byte[nLength];
                // Copies the bytes out of the shared static buffer, so result keeps its own bytes
                // even if a later read reuses the buffer.
                System.arraycopy(ReadByteDataStream.buffer, 0, result, 0, nLength);
            }

            // Example: with writeToECU[6] = 0x22, a 10-byte reply whose byte 6 is 0x22 matches and
            // ends the loop. A 6-byte reply never matches, however its bytes look.
            if (result.length <= 6 || result[6] != mSendAndReceive.writeToECU[6])
                bMatchResponse = false;

            return bMatchResponse;
        }
    }

    private static final String TAG = "Controller";

    /**
     * Receives broadcasts and every handler message that no branch of inboxHandlerMsg handles
     * itself. It is first set to OriginalState in onStartCommand and replaced through changeState.
     */
    private ControllerState controllerState;
    /**
     * Created in onStartCommand with inboxHandler and data, so it can post requests and receive
     * replies.
     */
    private Diagnose diagnose = null;// car diagnose object;
    private Handler outboxHander = null;
    /**
     * Handler on the thread that ran onStartCommand, which is the main thread for a service, so
     * its callbacks may build dialogs.
     */
    private Handler inboxHandler = null;

    /**
     * The box currently shown for function 60 or 62. CancelMessage dismisses it and clears it.
     */
    private CustomDialog msgBox = null;
    /**
     * The diagnosis-starting dialog. It is dismissed when the first message that gets past the
     * 555, 20000 and 10000 checks arrives.
     */
    private CustomDialog msgEnterDiagnose = null;
    /**
     * Kept in a field so repeated 555 messages do not stack several error dialogs.
     */
    private CustomDialog errDialog;
    /**
     * Shared with Diagnose and used as the lock and signal object in resultToDiagnose. Because it
     * is final, the monitor object never changes.
     */
    private final CommData data = new CommData();
    private CommWithECUData ecuData = new CommWithECUData();
    /**
     * Set by the function-131 branch from Key_packetID and key_diagnoseToEcu.
     */
    private JSONArray jsonArray = null;
    private int packetID = -1;
    private boolean bstart = false;
    private Context context = null;
    // bluetooth
    private List<String> BTNameList = null;
    private List<BluetoothDevice> BTDeviceList = null;
    private BluetoothAdapter bluetoothAdapter = null;
    @SuppressWarnings("unused")
    private BluetoothDevice BtDevice = null;
    private ReadByteDataStream mSendAndReceive = null;

    private int servicePid = -10;

    // resources string
    private Resources resources = null;
    private String strOK = null;
    private String strCancel = null;
    private String strYes = null;
    private String strNo = null;
    private String strRetry = null;
    private String strIgnore = null;
    private String strAbort = null;
    private String strPrev = null;
    private String strNext = null;
    private String strFinish = null;

    /**
     * Reply codes for the left, center and right dialog buttons. parse sets them for each button
     * layout, and dlgListener sends the one matching the pressed view.
     */
    private int button1 = 0;
    private int button2 = 0;
    private int button3 = 0;

    /**
     * The latest ECU reply. CommECUThread.realRun writes it, and run then passes it on.
     */
    private byte[] result = null;
    /**
     * Set when the user presses the center button of a function-62 box. The next function-62 reply
     * with index > 0 uses it up.
     */
    private boolean isNewMsgBoxCancel = false;
    /**
     * JSON text of the last function-60 request, used to spot an identical repeat. It is cleared
     * whenever another kind of function arrives.
     */
    private String strPreObject = null;
    /**
     * Same repeat check as strPreObject, but for function-62 requests.
     */
    private String strPreNewObject = null;
    /**
     * Builds the five-byte answer to a function-60 box, {0, 5, 60, 0, code}, where code depends on
     * which button was pressed. Example: for an OK/Cancel box, pressing the left button sends
     * button1 = 1, giving {0, 5, 60, 0, 1}.
     */
    private View.OnClickListener dlgListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            byte[] data = new byte[5];
            data[0] = 0;
            data[1] = 5;
            data[2] = 60;
            data[3] = 0;

            // A view id outside the three handled ones leaves the last byte at 0.
            switch (v.getId()) {
                case R.id.btn_common_dialog_double_left:
                    // The mask keeps the low 8 bits. All codes parse assigns, 1 to 11, fit in one
                    // byte without change.
                    data[4] = (byte) (button1 & 0x0ff);
                    break;
                case R.id.btn_common_dialog_double_conter:
                    data[4] = (byte) (button2 & 0x0ff);
                    break;
                case R.id.btn_common_dialog_double_right:
                    data[4] = (byte) (button3 & 0x0ff);
                    break;
            }

            // The answer goes out before the box is closed. A diagnose thread waiting on data can
            // therefore resume while the dismiss is still running.
            resultToDiagnose(data);

            CancelMessage();
            //restore Dia_Type for OBD
            if (FlApplication.Dia_Type == 3) {
                FlApplication.Dia_Type = 0;
                RunEnvironmentSetting.OBDIITYPE = 0;
                stopSelf();
            }
        }
    };

    static private ActivityManager manager;
    /**
     * Handed out by onBind, so clients in the same process can call getController.
     */
    private final IBinder mBinder = new ControllerBinder();

    static {
        // Loads the native NDasFrame library once, when the class is first initialized, before any
        // instance exists.
        System.loadLibrary("NDasFrame");
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registBroadcastReceiver();
        initSound();
        context = this;
    }

    SoundPool mSoundPool;
    int mSoundId;

    private void initSound() {
        // A pool with a single stream on the system audio stream. load returns an id at once while
        // the sound decodes in the background.
        mSoundPool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 0);
        mSoundId = mSoundPool.load(this, R.raw.shine, 1);
    }
    /***
     * Startup service
     ***/
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // From API 26 on, the service goes to the foreground with a notification before any dialog
        // or diagnosis work starts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createNotificationChannel();
        }

        // The starting dialog is shown on the context in RunEnvironmentSetting.mContext, and only
        // when that is set.
        if (RunEnvironmentSetting.mContext != null) {
            msgEnterDiagnose = new CustomDialog(RunEnvironmentSetting.mContext);
            msgEnterDiagnose.show();
            msgEnterDiagnose.setCancelable(false);
            msgEnterDiagnose.setHintText(getString(R.string.diagnosis_starting));
        }
        // A later start command keeps the existing state instead of going back to OriginalState.
        if (controllerState == null)
            controllerState = new OriginalState(this);
        // initialize string resources
        {
            // Button labels are cached once per start, so parse can use them without resource
            // lookups.
            strOK = getString(R.string.str_button_ok);
            strCancel = getString(R.string.str_button_cancel);

            strYes = getString(R.string.yes);
            strNo = getString(R.string.no);

            strRetry = getString(R.string.str_button_retry);
            strIgnore = getString(R.string.str_button_ignore);
            strAbort = getString(R.string.str_button_abort);

            strPrev = getString(R.string.str_button_previous);
            strNext = getString(R.string.str_button_next);
            strFinish = getString(R.string.str_button_finish);
        }

        // Must be created before diagnose, which receives this handler in its constructor.
        inboxHandler = new Handler(inboxHandlerMsg);
        diagnose = new Diagnose(inboxHandler, data);
        // A placeholder box on the service context. Both parse and parseMsgBox replace it with a
        // box on RunEnvironmentSetting.mContext.
        msgBox = new CustomDialog(this);
        BTNameList = new ArrayList<String>();
        BTDeviceList = new ArrayList<BluetoothDevice>();
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Starts only after the strings, handler and lists are ready, because the handler
        // callbacks read them.
        startDiagnose();

        // The recovery flag is false while the service runs. onDestroy sets it back to true once
        // the receiver has been unregistered.
        PreferencesUtil.setRecoveryServicePreferences(this, false);

        // Returns the default Service result for this start request.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogUtil.dt("dong", "服务Controller onDestroy() ######退出######");
        // Closes any open dialog so none outlives the service.
        CancelMessage();
        if (mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
        // unregisterReceiver throws for a receiver that is not registered. Any such exception is
        // swallowed, and the recovery flag is then not set.
        try {
            if (diagReceiver != null) {
                unregisterReceiver(diagReceiver);
                PreferencesUtil.setRecoveryServicePreferences(this, true);
            }
        } catch (Exception e) {

        }

    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    /**
     * Starts the Diagnose object, so it is only usable after onStartCommand has created it.
     */
    public void startDiagnose() {
        diagnose.start();
    }

    /**
     * Plays the sound only in run mode 0, tells the screens through a broadcast that diagnosis
     * ended, then stops the service, which leads to onDestroy.
     */
    public void exitDiagnose() {
        if(SettingActivity.TYPE_RUN_MODE == 0)
            mSoundPool.play(mSoundId, 1, 1, 0, 0, 1);
        LogUtil.dt("dong", "#########退出诊断##########");
        Intent intent = new Intent();
        intent.setAction("com.SoldeLor.nl100.action.exitDiagnose");
        context.sendBroadcast(intent);
        stopSelf();// end controller service.
    }

    /**
     * From here on, broadcasts and unhandled handler messages go to the new state.
     */
    public final void changeState(ControllerState state) {
        this.controllerState = state;
    }

    /**
     * A null intent is dropped without a broadcast.
     */
    public final void notifyToUI(Intent intent) {
        if (intent != null) {
            this.sendBroadcast(intent);
        }
    }

    /**
     * Removes any queued message with what 255 from the inbox queue.
     */
    public final void clearMessageHandler() {
        if (inboxHandler.hasMessages(255)) {
            inboxHandler.removeMessages(255);
        }
    }

    /**
     * Sends a normal broadcast with Loop fixed at 0, the answer code and the GUI payload.
     */
    public final void notifyToUI(String action, int answer, Serializable obj) {
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putInt("Loop", 0);
        bundle.putInt("ANSWER", answer);
        bundle.putSerializable("GUIPARAM", obj);
        intent.putExtras(bundle);
        notifyToUI(intent);
    }

    /**
     * Uses an ordered broadcast instead, so receivers get it one by one in priority order and can
     * stop it.
     */
    public final void notifyToUI(String action, int answer, Serializable obj,
                                 int loop) {
        Intent intent = new Intent(action);
        Bundle bundle = new Bundle();
        bundle.putInt("Loop", loop);
        bundle.putInt("ANSWER", answer);
        bundle.putSerializable("GUIPARAM", obj);
        intent.putExtras(bundle);
        sendOrderedBroadcast(intent, null);
    }

    /**
     * Opens an activity by action. The payload and a NEWDIAGNOSEFLAG of 0 are added only when ent
     * is not null.
     */
    public final void changeActivity(String action, Entity ent) {
        Intent intent = new Intent();
        //在activity外启动 activity 一定要加FLAG_ACTIVITY_NEW_TASK
        //添加这一句表示对于所有要启动的Activity都加载到一个新的栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        if (ent != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("GUIPARAM", ent);
            intent.putExtras(bundle);
            int newDiagnoseFlag = 0;
            intent.putExtra(StaticClass.NEWDIAGNOSEFLAG, newDiagnoseFlag);
        }
        this.startActivity(intent);
    }

    /**
     * Starts an activity by action with caller-chosen flags. FLAG_ACTIVITY_NEW_TASK must be among
     * them, because the start comes from a service.
     */
    public final void startActivityForFlag(String action, int flag) {
        Intent intent = new Intent();
        intent.addFlags(flag);
        intent.setAction(action);
        startActivity(intent);
    }

    /**
     * Same as changeActivity, but takes any Serializable payload.
     */
    public final void changeNewActivity(String action, Serializable obj) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(action);
        if (obj != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("GUIPARAM", obj);
            intent.putExtras(bundle);
            int newDiagnoseFlag = 0;
            intent.putExtra(StaticClass.NEWDIAGNOSEFLAG, newDiagnoseFlag);
        }
        this.startActivity(intent);
    }

    /**
     * The flag goes in as a char extra, so the receiving activity must read it with getCharExtra.
     * Unlike the other variants, it is set even when ent is null.
     */
    public final void changeActivity(String action, DiagnoseEntity ent,
                                     char newDiagnoseFlag) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(StaticClass.NEWDIAGNOSEFLAG, newDiagnoseFlag);
        intent.setAction(action);
        if (ent != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("GUIPARAM", ent);
            intent.putExtras(bundle);
        }
        this.startActivity(intent);
    }

    /**
     * Posts the message to outboxHander.
     */
    public final void sendCommandToModel(Message msg) {
        outboxHander.sendMessage(msg);
    }

    /**
     * Called from the main thread and from CommECUThread. Holding the data monitor is needed for
     * notify, which otherwise throws IllegalMonitorStateException. Failures are logged and not
     * rethrown.
     */
    public final void resultToDiagnose(byte[] result) {
        synchronized (data) {
            try {
                data.sendData(result);
                data.notify();
            } catch (Exception e) {
                LogUtil.dt("FPFP", "send_e:" + e);
            }
        }
    }

    // Receiver
    private BroadcastReceiver diagReceiver = new BroadcastReceiver() {
        // Forwards every received intent. The filter admits only the action registered in
        // registBroadcastReceiver.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            realReceive(context, intent);
        }
    };

    /**
     * Reads controllerState at the moment of each broadcast, so a state change affects the very
     * next broadcast.
     */
    private void realReceive(Context context, Intent intent) {
        controllerState.receiveBroadcast(intent);
    }

    private void registBroadcastReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        registerReceiver(diagReceiver, intentFilter);
    }

    /**
     * Returns the running service instance itself, so it only works for clients in the same
     * process.
     */
    public class ControllerBinder extends Binder {
        public Controller getController() {
            return Controller.this;
        }
    }

    /**
     * Button-layout flags compared in parse. The values written as 0x016, 0x017 and 0x019 are
     * hexadecimal, so a flag of 22 selects adsMB_NextCancel.
     */
    public interface dialogListener {
        int adsMB_OK = 0x01;
        int adsMB_Cancel = 0x02;

        // BN_NoButton
        int adsMB_NoButton = 0x00;
        // BN_OK + BN_Cancel
        int adsMB_OKCancel = 0x03;
        // BN_Yes + BN_No
        int adsMB_YesNo = 0x04;
        // BN_Yes + BN_No + BN_Cancel
        int adsMB_YesNoCancel = 0x05;
        // BN_Retry + BN_Cancel
        int adsMB_RetryCancel = 0x06;
        // BN_Abort + BN_Retry + BN_Ignore
        int adsMB_AbortRetryIgnore = 0x07;

        // BN_Ignore + BN_Abort
        int adsMB_IgnoreAbort = 0x08;
        // BN_OK + BN_Return
        int adsMB_OK_Return = 0x09;

        // BN_Next + BN_Cancel
        int adsMB_NextCancel = 0x016;
        // BN_Pervious + BN_Next + BN_Cancel
        int adsMB_PrevNextCancel = 0x017;

        // BN_Pervious + BN_Finish
        int adsMB_PrevFinish = 0x019;

        /**
         * Print and Help are bits that parse clears before the switch. Example: 0x41 & ~0x40 &
         * ~0x80 gives 0x01, which is adsMB_OK.
         */
        int adsMB_Print = 0x040;
        int adsMB_OK_Print = 0x41;
        int adsMB_Help = 0x80;

        // button number
        int BTN_NEXT = 0;
        int BTN_OK = 1;
        int BTN_CANCEL = 2;
    }

    /**
     * Handles messages with what 555, 20000, 10000 and 240 first. It then reads Key_function from
     * the JSON in msg.obj and dispatches on it. The return value is the branch's ret, which is
     * false unless a branch sets it.
     */
    private Handler.Callback inboxHandlerMsg = new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            boolean ret = false;
            JSONObject obj = (JSONObject) msg.obj;

            if(obj != null){
                LogUtil.it("SendFlag tag_debug","obtainMessage, obj= " + obj);
            }

            LogUtil.it("SendFlag tag_debug","obtainMessage, what=" +msg.what);
            // Shows one error dialog that cannot be cancelled. Its button restarts SplashActivity
            // in a cleared task and kills this process.
            if (msg.what == 555) {
                if (RunEnvironmentSetting.mContext != null) {
                    if (errDialog != null && errDialog.isShowing()) {
                        return true;
                    }
                    errDialog = new CustomDialog(RunEnvironmentSetting.mContext);
                    errDialog.show();
                    errDialog.setCancelable(false);
                    errDialog.setCanceledOnTouchOutside(false);
                    errDialog.setHintText(getString(R.string.toast_vci_abnormal));

                    errDialog.setCenterButton(
                            R.string.dialog_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(
                                            RunEnvironmentSetting.mContext,
                                            SplashActivity.class)
                                            .setFlags(
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK
                                                            | Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(intent);
                                    // Ends the whole current process, including this service and
                                    // any running diagnosis.
                                    android.os.Process.killProcess(android.os.Process.myPid());
                                }
                            });

                }
                return true;
            } else if (msg.what == 20000) {
                CancelMessage();
                if (RunEnvironmentSetting.mContext != null) {
                    final CustomDialog dialog = new CustomDialog(
                            RunEnvironmentSetting.mContext);
                    dialog.show();
                    dialog.setHintText(getString(R.string.unknownerror_please_contact_the_manufacturer));

                    dialog.setLeftButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(
                            R.string.dialog_ok,
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    startActivity(new Intent(RunEnvironmentSetting.mContext, FeedbackActivity.class)
                                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                    dialog.dismiss();
                                }
                            });

                }
                return true;
            } else if (msg.what == 10000) {
                CancelMessage();
                if (RunEnvironmentSetting.mContext != null) {

                    final CustomDialog dialog = new CustomDialog(
                            RunEnvironmentSetting.mContext);
                    dialog.show();
                    dialog.setHintText(getString(R.string.the_model_again));
                    dialog.setLeftButton(R.string.no, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.setRightButton(
                            R.string.dialog_ok,

                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String vehiclePath = AppFilePath.getPath(5) + File.separator + RunEnvironmentSetting.diagnoseVehicleName;
                                    File fileVehicle = new File(vehiclePath);
                                    if (fileVehicle.exists()) {
                                        FileUtils.DeleteFile(fileVehicle);
                                    }

                                    Intent mIntent = new Intent(RunEnvironmentSetting.mContext, StoreActivity.class);
                                    mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    startActivity(mIntent);
                                    dialog.dismiss();
                                }
                            });

                }
                return true;
            }


            // Any message reaching this point also closes the diagnosis-starting dialog.
            JSONObject json_obj = (JSONObject) msg.obj;
            if (msgEnterDiagnose != null) {
                msgEnterDiagnose.dismiss();
                msgEnterDiagnose = null;
            }

            // A failed-launch notice. Its OK button resets Dia_Type to 0.
            if (msg.what == 240 && RunEnvironmentSetting.mContext != null) {
                final CustomDialog mBoxLaunchSo = new CustomDialog(
                        RunEnvironmentSetting.mContext);
                mBoxLaunchSo.show();
                mBoxLaunchSo.setHintText(R.string.failed_launch_diagnose);
                mBoxLaunchSo.setCenterButton(R.string.str_button_ok,
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FlApplication.Dia_Type = 0;
                                mBoxLaunchSo.dismiss();
                            }
                        });
                return true;
            }

            if (json_obj.length() < 0)
                return ret;

            // A missing Key_function leaves -2, which matches no branch, so the message goes to
            // controllerState.
            int func = -2;
            try {
                func = json_obj.getInt("Key_function");
            } catch (JSONException je) {
                je.printStackTrace();
            }
            // A function-60 request that is identical in text to the previous one and has button
            // flag 0 gets the answer {0, 5, 60, 0, 0} at once, without redrawing the box.
            if (60 == func) {
                strPreNewObject = null;
                int temp = 0;
                try {
                    temp = json_obj.getInt("Key_messagebuttonflag");
                } catch (JSONException je) {
                    je.printStackTrace();
                }

                if (strPreObject != null && strPreObject.equals(json_obj.toString())
                        && temp == 0) {
                    LogUtil.i("tag_debug", " aaa");
                    byte[] data = new byte[5];
                    data[0] = 0;
                    data[1] = 5;
                    data[2] = 60;
                    data[3] = 0;
                    data[4] = 0;

                    try {
                        // This short sleep, and the 300 ms sleeps below, run on the handler's
                        // thread and hold up other queued messages.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    resultToDiagnose(data);

                    return true;
                }
                LogUtil.i("tag_debug", " bbb");
                // Remembered for the next check. parse clears it again when the button flag is not
                // 0.
                strPreObject = json_obj.toString();

                CancelMessage();
                try{
                    // An exception inside parse is logged, and ret stays false.
                    ret = parse(json_obj);
                }catch (Exception e){
                    LogUtil.dt("FFLL3","e:"+e);
                }
            } else if (62 == func) {
                ret = parseMsgBox(json_obj);
            } else if (252 == func) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                try {
                    RunEnvironmentSetting.DiagnosisLogPath = json_obj.getString("Key_logfilePath");
                    LogUtil.it("tag_debug","set diagnosis log path :" + RunEnvironmentSetting.DiagnosisLogPath);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                byte[] data = new byte[5];
                data[0] = 0;
                data[1] = 5;
                resultToDiagnose(data);
                LogUtil.it("tag_debug","set diagnosis log path end");
            } else if (131 == func) {
                // Without a connection, the engine gets the answer {0, 5, 0, 0, 0} at once, and no
                // ECU exchange starts. The toast appears only for link type 4.
                if (!RunEnvironmentSetting.bluetoothConnection) {
                    if (Config.LINK_TYPE == 4)
                        ToastUtil.showToast(context, R.string.toast_no_conn_vci);
                    byte[] data = new byte[5];
                    data[0] = 0;
                    data[1] = 5;
                    resultToDiagnose(data);
                    return false;
                }
                try {
                    packetID = json_obj.getInt("Key_packetID");
                    jsonArray = json_obj.getJSONArray("key_diagnoseToEcu");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mSendAndReceive = ReadByteDataStream.getReadByteDataStream();
                // The request is cut to the buffer size. Example: 12 JSON entries with a larger
                // buffer give lengthToECU = 12. Each entry is cast to byte, so 0x1A2 becomes 0xA2.
                ReadByteDataStream.lengthToECU = Math.min(jsonArray.length(), ReadByteDataStream.writeToECU.length);
                for (int i = 0; i < ReadByteDataStream.lengthToECU; ++i) {
                    try {
                        ReadByteDataStream.writeToECU[i] = (byte) jsonArray.getInt(i);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (Config.LINK_TYPE != 1)
                    mSendAndReceive.WriteToECU();
                // The reply reaches the engine later, from the thread through resultToDiagnose, so
                // this branch returns false.
                new CommECUThread().start();
            } else if (132 == func)
                new CommECUThread().start();
            else if (150 == func) {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                byte[] data = new byte[5];
                data[0] = 0;
                data[1] = 5;
                resultToDiagnose(data);
            } else if (230 == func) {
                try {
                    RunEnvironmentSetting.WaitCommPacketMaxTime = json_obj.getInt("Key_WaitCommPacketMaxTime");
                    LogUtil.i("WaitCommPacketMaxTime:" + RunEnvironmentSetting.WaitCommPacketMaxTime);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (MenuState.FUNC_MENU == func) {
                strPreNewObject = null;
                CancelMessage();
                strPreObject = null;
                changeState(new MenuState(Controller.this));
                ret = controllerState.handleMessage(msg);
            } else {
                strPreNewObject = null;
                CancelMessage();
                strPreObject = null;
                ret = controllerState.handleMessage(msg);
            }

            return ret;
        }
    };

    /**
     * Handles function 62. An identical repeat is answered without redrawing. Otherwise a box is
     * shown from the first data entry and its first button. The answer {0, 5, 62, button2, last}
     * goes out at once. last is -1 (0xFF) unless index > 0 and the center button was pressed
     * since; then last is 0 and the flag is cleared.
     */
    @SuppressWarnings("unused")
    private boolean parseMsgBox(JSONObject obj) {
        boolean ret = true;
        String title = null;
        String content = null;
        String ok_button = null;
        int type = 0;
        int iHeadChange = 0;
        int index = 0;
        byte[] data = new byte[5];
        Context mContext = getApplicationContext();

        if (strPreNewObject != null && strPreNewObject.equals(obj.toString())) {
            LogUtil.i("tag_debug", " new aaa");
            // title
            try {
                title = obj.getString("Key_title");
                JSONArray dataArray = obj.getJSONArray("datas");
                JSONObject dataJsonObject = dataArray.getJSONObject(0);
                JSONArray button = dataJsonObject.getJSONArray("buttons");
                ok_button = button.getJSONObject(0).getString("content");
                type = button.getJSONObject(0).getInt("status");
                iHeadChange = dataJsonObject.getInt("img");
                content = dataJsonObject.getString("message");
                index = dataJsonObject.getInt("index");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            data[0] = 0;
            data[1] = 5;
            data[2] = 62;
            // On a repeat, button2 still holds whatever the last layout set, which is 0 after a
            // full pass of this method.
            data[3] = (byte) (button2 & 0x0ff);
            data[4] = -1;

            // Example: with index 0 the last byte is always -1. With index 2 after a press it is
            // 0.
            if (index == 0) {
                data[4] = -1;
            } else {
                if (index > 0 && isNewMsgBoxCancel) {
                    data[4] = 0;
                    isNewMsgBoxCancel = false;
                }
            }

            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resultToDiagnose(data);
            return true;
        }
        LogUtil.i("tag_debug", " new bbb");
        strPreNewObject = obj.toString();

        CancelMessage();
        // The new box uses RunEnvironmentSetting.mContext rather than the service, like the other
        // dialogs in this class.
        msgBox = new CustomDialog(RunEnvironmentSetting.mContext);
        msgBox.show();

        /*
         * jsonContaint："{"Key_result":1,"Key_function":62,"Key_title":"解释单元
		 * 1","datas":[{"message":"检测单元中，请稍后...","index":0,"img":1,"buttons":
		 * [{"index":0,"content":"取消","status":0}]}]}"
		 */
        // title, then message content; a missing title skips the content
        try {
            title = obj.getString("Key_title");
            JSONArray dataArray = obj.getJSONArray("datas");
            JSONObject dataJsonObject = dataArray.getJSONObject(0);
            JSONArray button = dataJsonObject.getJSONArray("buttons");
            ok_button = button.getJSONObject(0).getString("content");
            type = button.getJSONObject(0).getInt("status");
            iHeadChange = dataJsonObject.getInt("img");
            content = dataJsonObject.getString("message");
            index = dataJsonObject.getInt("index");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        msgBox.setTitleName(title);
        msgBox.setHintText(content);

        // An img value of 1 adds the progress animation.
        if (iHeadChange == 1) {
            msgBox.showProcessAnim();
        }
        // The button is enabled only when the first button's status is 1.
        msgBox.getDoubleCenterBtn().setEnabled(type == 1 ? true : false);
        msgBox.setCancelable(false);

        // Pressing the button sends nothing by itself. It marks the press and clears the repeat
        // key, so the next function-62 request takes the full path and reports 0.
        msgBox.setCenterButton(ok_button, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNewMsgBoxCancel = true;
                strPreNewObject = null;
            }
        });
        // Reset so a freshly drawn box always answers with 0 in byte 3.
        button2 = 0;
        data[0] = 0;
        data[1] = 5;
        data[2] = 62;
        data[3] = (byte) (button2 & 0x0ff);
        data[4] = -1;

        if (index == 0) {
            data[4] = -1;
        } else {
            if (index > 0 && isNewMsgBoxCancel) {
                data[4] = 0;
                isNewMsgBoxCancel = false;
            }

        }
        resultToDiagnose(data);
        return ret;
    }

    /**
     * Draws a function-60 box from Key_messageboxcontent and sets up its buttons from
     * Key_messagebuttonflag. Only the no-button layout answers at once. All other layouts answer
     * later through dlgListener.
     */
    private boolean parse(JSONObject obj) {
        msgBox = new CustomDialog(RunEnvironmentSetting.mContext);
        msgBox.show();
        int flags = -110;
        String content = null;
        try {
            content = obj.getString("Key_messageboxcontent");// 提示框内容
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msgBox.setHintText(content);
        try {
            flags = obj.getInt("Key_messagebuttonflag");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Only boxes with flag 0 stay eligible for the automatic repeat answer in the handler.
        if (flags != 0) {
            strPreObject = null;
        }
        flags &= ~dialogListener.adsMB_Print;
        flags &= ~dialogListener.adsMB_Help;

        switch (flags) {
            // With no buttons, the box stays on screen and the engine gets {0, 5, 60, 0, 0} at
            // once.
            case dialogListener.adsMB_NoButton:
                msgBox.setCancelable(false);
                byte[] data = new byte[5];
                data[0] = 0;
                data[1] = 5;
                data[2] = 60;
                data[3] = 0;
                data[4] = 0;

                resultToDiagnose(data);
                break;
            case dialogListener.adsMB_OK:
                msgBox.setCenterButton(strOK, dlgListener);
                msgBox.setCancelable(false);
                // Single-button layouts use the center slot, so dlgListener sends button2.
                button2 = dialogListener.adsMB_OK;
                break;
            case dialogListener.adsMB_Cancel:
                msgBox.setCenterButton(strCancel, dlgListener);
                msgBox.setCancelable(false);
                button2 = dialogListener.adsMB_Cancel;
                break;
            case dialogListener.adsMB_OKCancel:
                msgBox.setLeftRightButton(strOK, strCancel, dlgListener);
                msgBox.setCancelable(false);
                button1 = dialogListener.adsMB_OK;
                button3 = dialogListener.adsMB_Cancel;
                break;
            case dialogListener.adsMB_YesNo:
                msgBox.setLeftRightButton(strYes, strNo, dlgListener);
                msgBox.setCancelable(false);
                // Left and right slots map to button1 and button3. Codes set earlier for unused
                // slots stay in place, but those buttons are not shown.
                button1 = 3;
                button3 = 4;
                break;
            case dialogListener.adsMB_YesNoCancel:
                msgBox.setLeftCenterRightButton(strYes, strNo, strCancel, dlgListener);
                msgBox.setCancelable(false);
                button1 = 3;
                button2 = 4;
                button3 = 2;
                break;
            case dialogListener.adsMB_RetryCancel:
                msgBox.setLeftRightButton(strRetry, strCancel, dlgListener);
                msgBox.setCancelable(false);
                button1 = 5;
                button3 = 2;
                break;
            case dialogListener.adsMB_AbortRetryIgnore:
                msgBox.setLeftCenterRightButton(strAbort, strRetry, strIgnore, dlgListener);
                msgBox.setCancelable(false);
                button1 = 7;
                button2 = 5;
                button3 = 6;
                break;
            case dialogListener.adsMB_IgnoreAbort:
                msgBox.setLeftRightButton(strIgnore, strAbort, dlgListener);
                msgBox.setCancelable(false);
                button1 = 6;
                button3 = 7;

                break;
            case dialogListener.adsMB_NextCancel:
                msgBox.setLeftRightButton(strNext, strCancel, dlgListener);
                msgBox.setCancelable(false);
                button1 = 9;
                button3 = 2;
                break;
            case dialogListener.adsMB_PrevNextCancel:
                msgBox.setLeftCenterRightButton(strPrev, strNext, strCancel, dlgListener);
                msgBox.setCancelable(false);
                button1 = 8;
                button2 = 9;
                button3 = 2;
                break;
            case dialogListener.adsMB_PrevFinish:
                msgBox.setLeftRightButton(strPrev, strFinish, dlgListener);
                msgBox.setCancelable(false);
                button1 = 8;
                button3 = 10;
                break;
            // Shows Yes and No labels, but answers 1 for the left button and 11 for the right.
            case dialogListener.adsMB_OK_Return:
                msgBox.setLeftRightButton(strYes, strNo, dlgListener);
                msgBox.setCancelable(false);
                button1 = dialogListener.adsMB_OK;
                button3 = 11;
                break;
            // An unlisted flag, such as 0x0A, leaves a box with only text and sends no answer.
            default:
                break;
        }
        return true;
    }

    /**
     * Cancel message.
     */
    private void CancelMessage() {
        // Dismisses both dialogs and sets them to null, so later calls, for example from
        // onDestroy, skip them.
        if (msgBox != null) {
            msgBox.dismiss();
            msgBox = null;
        }

        if (msgEnterDiagnose != null) {
            msgEnterDiagnose.dismiss();
            msgEnterDiagnose = null;
        }
    }

    /**
     * Builds the notification that runs the service in the foreground. From API 26 on it first
     * registers a low-importance channel.
     */
    private void createNotificationChannel() {
        Notification.Builder builder = new Notification.Builder(getApplicationContext()); //获取一个Notification构造器
        Notification notification = null;

        builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.app_logo))  //设置下拉列表中的图标(大图标)
                .setSmallIcon(R.mipmap.app_logo) // 设置状态栏内的小图标
                .setContentText(getResources().getString(R.string.app_is_runing))//设置上下文内容
                .setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHINNEL_ID = "das2";
            builder.setChannelId(CHINNEL_ID);
            NotificationChannel notificationChannel = new NotificationChannel(CHINNEL_ID, "das2", NotificationManager.IMPORTANCE_LOW);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // This runs on every start command. Creating a channel whose id already exists does
            // not add a second channel.
            notificationManager.createNotificationChannel(notificationChannel);
        }
        notification = builder.build();
        // From API 26 on, the channel's settings govern sound, so this default mainly matters on
        // older systems.
        notification.defaults = Notification.DEFAULT_SOUND;
        // Moves the service to the foreground with notification id 112. This makes the system less
        // likely to stop it during diagnosis.
        startForeground(112, notification);  //将此通知放到通知栏的"Ongoing"即"正在运行"组中
    }
}
