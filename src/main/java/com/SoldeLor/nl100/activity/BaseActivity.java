package com.SoldeLor.nl100.activity;

import android.app.Activity;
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
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bluetooth.ConnectServer;
import com.SoldeLor.nl100.config.StaticClass;
import com.SoldeLor.nl100.dialog.FeedbackDialog;
import com.SoldeLor.nl100.dialog.LoadingDialog;
import com.SoldeLor.nl100.utils.AppLanguageUtils;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.wifi.WifiController;

/**
 * Base of the app's screens: a title bar above the content (mTitle, with tvTitle, ivBack and the
 * screenshot buttons ivScreenshot and ivFeedback), a loading dialog, the stored language, and the
 * data that the VCI sends unasked (onDataAvailable). Every screen is registered with FlApplication
 * while it lives.
 */
public class BaseActivity extends AppCompatActivity {

    public static final String ACTION_DATA_AVAILABLE = "com.SoldeLor.nl100.action.data_available";
    public static final String ACTION_DIAGNOSE_RECEIVER = "com.SoldeLor.nl100.DiagnoseService.RECEIVER";

    protected TitleBar mTitle;
    protected boolean isMainActivity;
    protected boolean isClickBottomButton;
    protected LoadingDialog mLoadingDialog;
    protected Handler handler = new Handler(Looper.getMainLooper());

    private final BroadcastReceiver mDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Bundle bundle = intent.getBundleExtra("bundle");
            byte[] data = bundle == null ? null : bundle.getByteArray(".LeProxy.EXTRA_DATA");
            if (data != null) {
                onDataAvailable(data);
            }
        }
    };
    private BroadcastReceiver mWifiReceiver;
    private ServiceConnection mConnectServerConnection;

    /**
     * The title bar that BaseActivity puts above each screen's layout.
     */
    public static class TitleBar extends LinearLayout {
        public TextView tvTitle;
        public ImageView ivBack;
        public ImageView ivScreenshot;
        public ImageView ivFeedback;

        public TitleBar(Context context) {
            super(context);
            LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
            tvTitle = findViewById(R.id.tv_title);
            ivBack = findViewById(R.id.iv_back);
            ivScreenshot = findViewById(R.id.iv_screenshot);
            ivFeedback = findViewById(R.id.iv_feedback);
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase,
                PreferencesUtil.getLanguagePreferences(newBase)));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (FlApplication.sInstance != null) {
            FlApplication.sInstance.addActivity(this);
        }
        ContextCompat.registerReceiver(this, mDataReceiver, new IntentFilter(ACTION_DATA_AVAILABLE),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void setContentView(int layoutResID) {
        setContentView(LayoutInflater.from(this).inflate(layoutResID, new FrameLayout(this), false));
    }

    @Override
    public void setContentView(View view) {
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mTitle = new TitleBar(this);
        // The screen's label (the app's name when the manifest gives none), until the screen sets its own title.
        mTitle.tvTitle.setText(getTitle());
        mTitle.ivBack.setOnClickListener(v -> onBackPressed());
        mTitle.ivScreenshot.setOnClickListener(v -> saveScreenshot());
        mTitle.ivFeedback.setOnClickListener(v -> showScreenshotFeedback());
        root.addView(mTitle, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        super.setContentView(root);
    }

    @Override
    protected void onDestroy() {
        dismissDialog();
        unregisterReceiver(mDataReceiver);
        if (mWifiReceiver != null) {
            unregisterReceiver(mWifiReceiver);
            mWifiReceiver = null;
        }
        if (mConnectServerConnection != null) {
            unbindService(mConnectServerConnection);
            mConnectServerConnection = null;
        }
        if (FlApplication.sInstance != null) {
            FlApplication.sInstance.removeActivity(this);
        }
        super.onDestroy();
    }

    protected void registerExported(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    public void showDialog() {
        showDialog(true);
    }

    public void showDialog(boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mLoadingDialog == null) {
            mLoadingDialog = new LoadingDialog(this);
        }
        mLoadingDialog.setCancelable(cancelable);
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
    }

    public void dismissDialog() {
        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
            mLoadingDialog.dismiss();
        }
    }

    /**
     * Saves a screenshot of this screen in the image folder, where Data management lists it.
     */
    public void saveScreenshot() {
        if (FileUtils.saveImage(getWindow().getDecorView(), this)) {
            ToastUtil.showToast(this, getString(R.string.save_image_suc));
        }
    }

    /**
     * Takes a screenshot of this screen and offers to send it as feedback; the dialog deletes the
     * screenshot when it closes.
     */
    public void showScreenshotFeedback() {
        new FeedbackDialog(this, FileUtils.getImage(getWindow().getDecorView())).show();
    }

    /**
     * Data that the VCI sent without being asked (a key of the VCI, for example).
     */
    protected void onDataAvailable(byte[] data) {
    }

    /**
     * Logs the data that the VCI sent while the screen runs a diagnosis.
     */
    public void interrupt(Activity activity, String hex) {
        LogUtil.dt(activity.getClass().getSimpleName(), "VCI data: " + hex);
    }

    /**
     * Hands a screen's answer to the diagnosis session.
     */
    public void sendDataToDiagnose(int whereFrom, Bundle bundle) {
        Intent intent = new Intent(ACTION_DIAGNOSE_RECEIVER);
        bundle.putInt("where_are_you_from", whereFrom);
        intent.putExtras(bundle);
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Binds the connection service (ConnectServer), which opens the link to the VCI of the saved
     * serial, for as long as this screen lives.
     */
    public void bindConnectServer() {
        if (mConnectServerConnection != null) {
            return;
        }
        mConnectServerConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        bindService(new Intent(this, ConnectServer.class), mConnectServerConnection, BIND_AUTO_CREATE);
    }

    /**
     * Joins the VCI's Wi-Fi network.
     */
    public void connectwifiten(String ssid, String password, WifiController.WifiCipherType type) {
        new WifiController(this).connect(ssid, password, type);
    }

    public void disConnectWifi() {
        new WifiController(this).disconnect();
    }

    /**
     * Listens for the Wi-Fi network to come up, so that the VCI link opens once it is joined.
     */
    public void initConnectBroadcast() {
        if (mWifiReceiver != null) {
            return;
        }
        mWifiReceiver = WifiController.connectReceiver();
        registerExported(mWifiReceiver, WifiController.connectFilter());
    }

    /**
     * Stops the screen recording, if one runs. Returns whether one was stopped.
     */
    public boolean isStopScreenRecordingService() {
        if (StaticClass.screenIntent == null) {
            return false;
        }
        stopService(StaticClass.screenIntent);
        StaticClass.screenIntent = null;
        return true;
    }
}
