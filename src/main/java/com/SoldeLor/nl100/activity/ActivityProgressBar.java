/*
 * Runs a progress screen for a diagnosis step driven by broadcasts. onCreate reads a ProgressBar
 * from the GUIPARAM extra, shows its title path, prompt and percent, and broadcasts a first reply
 * with code 255 to the diagnose service receiver. Each later progress broadcast updates the ring
 * and its text, then replies with code 2 once the back icon, title back or system back has been
 * pressed, and with 255 otherwise. Back never closes the screen; it only sets the flag read on the
 * next update.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.ProgressBar;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.view.RoundProgressBar;
import com.ble.api.DataUtil;

public class ActivityProgressBar extends BaseActivity implements DiagnoseInter {
    /**
     * Set by any back action and never cleared here, so once it is set every later progress reply
     * carries code 2.
     */
    private boolean onCancelKeyIsPress = false;
    private ProgressBar param;
    /**
     * Bundle key that carries the reply code to the diagnose service.
     */
    private String strKey = "strKeyValue";
    /**
     * Guards registBroadcastReceiver so the receiver is registered at most once.
     */
    private boolean receiverRegistered = false;

    HorizontalScrollView mHorizontalScrollView;
    TextView mTitleNameTv;
    TextView mShowWidetTv;
    ImageView mBackIv;
    RoundProgressBar mProgressBarClv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_progressbar);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_widget_progress_title);
        mTitleNameTv = (TextView) findViewById(R.id.tv_widget_progress_title_name);
        mShowWidetTv = (TextView) findViewById(R.id.tv_show_info);
        mBackIv = (ImageView) findViewById(R.id.iv_progressbar_back);
        mProgressBarClv = (RoundProgressBar) findViewById(R.id.clv_dia_circle_progress);
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        initData();
        initListener();
        registBroadcastReceiver();
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] datas) {
        super.onDataAvailable(datas);
        super.interrupt(this, DataUtil.byteArrayToHex(datas));
    }

    private void initData() {
        // The launching intent must carry extras with a ProgressBar under GUIPARAM; missing extras
        // or a missing value throw here.
        param = (ProgressBar) this.getIntent().getExtras().getSerializable("GUIPARAM");
        String title = param.title;
        setTitlePath(title);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!TextUtils.isEmpty(param.prompt)) {
                    mShowWidetTv.setText(param.prompt);
                }
                mProgressBarClv.setProgress(param.percent);
                mProgressBarClv.setText(param.percent + "%");
            }
        });

        // The first reply also carries REQUEST 1014, which later progress replies leave out.
        Bundle bundle = new Bundle();
        bundle.putInt("REQUEST", 1014);
        bundle.putInt("WIDGETTYPE", 1015);
        bundle.putInt(strKey, 255);
        sendDataToDiagnose(bundle);
    }

    private void initListener() {
        mBackIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelKeyIsPress = true;
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Only records the request; the cancel reaches the service with the reply to the next progress
     * broadcast.
     */
    private void backPressed() {
        onCancelKeyIsPress = true;
    }

    private void setTitlePath(String name) {
        MenuListPath.getInstance().addMenu(this, name);
        mTitleNameTv.setText(name);
        // Posting lets the scroll run after the new title is laid out, so the end of the path is
        // in view.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /**
     * Waits 50 ms on the calling thread before each broadcast, and tags every bundle with
     * where_are_you_from 1014.
     */
    private void sendDataToDiagnose(Bundle bundle) {
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        bundle.putInt("where_are_you_from", 1014);
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    public BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.SoldeLor.nl100.ActivityProgressBar.RECEIVER".equals(action)) {
                final ProgressBar progressBar = (ProgressBar) intent.getExtras().getSerializable(
                        "GUIPARAM");
                int position = progressBar.percent;
                LogUtil.it("tag_debug  finalPosition", "finalPosition=" + position);
                // Caps the shown value at 100: 130 shows as 100 and 42 stays 42, while values
                // below 0 pass through unchanged.
                final int finalPosition = position >= 100 ? 100 : position;
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (!TextUtils.isEmpty(progressBar.prompt)) {
                            mShowWidetTv.setText(progressBar.prompt);
                        }

                        mProgressBarClv.setProgress(finalPosition);
                        mProgressBarClv.setText(finalPosition + "%");

                    }
                });
                // A reply is sent for every progress broadcast received, after the UI update has
                // been queued.
                if (onCancelKeyIsPress) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("WIDGETTYPE", 1015);
                    bundle.putInt(strKey, 2);
                    sendDataToDiagnose(bundle);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putInt("WIDGETTYPE", 1015);
                    bundle.putInt(strKey, 255);
                    sendDataToDiagnose(bundle);
                }
            }
        }
    };

    private void registBroadcastReceiver() {
        if (receiverRegistered) {
            return;
        }
        receiverRegistered = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SoldeLor.nl100.ActivityProgressBar.RECEIVER");
        // Not exported, so only broadcasts from this app reach it. Requested from onCreate,
        // onResume and onNewIntent but registered only once, and onDestroy unregisters it once.
        ContextCompat.registerReceiver(this, menuReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current context again whenever it returns to the foreground.
        RunEnvironmentSetting.mContext = this;
        registBroadcastReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(menuReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // An intent flagged fromHome keeps the current state. Any other intent replaces it, and
        // since setIntent ran first, initData reads the new GUIPARAM and sends another 255 reply.
        boolean flag = intent.getBooleanExtra("fromHome", false);
        if (!flag) {
            initData();
            initListener();
            registBroadcastReceiver();
        }
    }
}
