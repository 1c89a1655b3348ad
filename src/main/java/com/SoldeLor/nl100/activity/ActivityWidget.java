/*
 * Runs a text-input prompt for the diagnose service. The prompt arrives as an Input under
 * GUIPARAM, first in the launching intent and later through onNewIntent or a broadcast, and each
 * one sets the title path, prompt text and default value. The OK button sends the typed text with
 * code 1, and back sends code 2 with no text; both go as WIDGETTYPE 1016 broadcasts to the service
 * receiver. OK is disabled after one press until a new prompt arrives, and back sends at most one
 * reply until onNewIntent re-arms it.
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
import com.SoldeLor.nl100.entity.Input;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.view.ClearEditText;
import com.ble.api.DataUtil;

public class ActivityWidget extends BaseActivity implements DiagnoseInter {
    private Input param;
    private String strKey = "strKeyValue";

    HorizontalScrollView mHorizontalScrollView;
    TextView mTitleNameTv;
    TextView mShowWidetTv;
    ClearEditText mContentCet;
    ImageView mOkBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_widget_input);
        mHorizontalScrollView = (HorizontalScrollView) findViewById(R.id.hsv_widget_input_title);
        mTitleNameTv = (TextView) findViewById(R.id.tv_widget_input_title_name);
        mShowWidetTv = (TextView) findViewById(R.id.tv_show_widet_info);
        mContentCet = (ClearEditText) findViewById(R.id.et_input_char);
        mOkBtn = (ImageView) findViewById(R.id.iv_inputui_ok);
        RunEnvironmentSetting.mContext = this;
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        // Arms backPressed so the first back sends a cancel reply.
        myBackFlag = true;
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
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent stores the new intent, so getIntent inside initData returns it.
        setIntent(intent);
        initData();
        mOkBtn.setEnabled(true);
        myBackFlag = true;
    }

    @Override
    protected void onDataAvailable(byte[] datas) {
        super.onDataAvailable(datas);
        super.interrupt(this, DataUtil.byteArrayToHex(datas));
    }

    private void initData() {
        // Requires extras with an Input under GUIPARAM; missing extras throw here.
        param = (Input) this.getIntent().getExtras().getSerializable("GUIPARAM");
        String title = param.title;
        setTitlePath(title);
        if (!TextUtils.isEmpty(param.strPrompt)) {
            mShowWidetTv.setText(param.strPrompt);
        }

        // A null or empty default clears the field, so text from an earlier prompt never stays.
        if (!TextUtils.isEmpty(param.strDefault)) {
            mContentCet.setText(param.strDefault);
        } else {
            mContentCet.setText("");
        }
    }

    private void initListener() {
        mOkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button stays disabled until a new prompt arrives, so one reply is sent.
                mOkBtn.setEnabled(false);
                String content = mContentCet.getText().toString();

                Bundle bundle = new Bundle();
                bundle.putInt("WIDGETTYPE", 1016);
                bundle.putInt(strKey, 1);
                // The text is sent as bytes in the platform default charset, which is UTF-8 on
                // Android; an empty field sends an empty array.
                bundle.putByteArray("InputResult", content.getBytes());
                sendDataToDiagnose(bundle);
            }
        });
    }

    private void sendDataToDiagnose(Bundle bundle) {
        // Sends at once, tagging the bundle with where_are_you_from 1014 like the other replies.
        bundle.putInt("where_are_you_from", 1014);
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void setTitlePath(String name) {
        MenuListPath.getInstance().addMenu(this, name);
        // The label shows param.title rather than name, but both callers pass that same title, so
        // the two match.
        mTitleNameTv.setText(param.title);
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    public BroadcastReceiver menuReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("com.SoldeLor.nl100.ActivityWidget.RECEIVER".equals(action)) {
                Bundle bundle = intent.getExtras();
                // A broadcast without extras keeps the previous prompt and shows it again; if no
                // prompt was ever set, nothing changes.
                if (bundle != null) {
                    param = (Input) bundle.getSerializable("GUIPARAM");
                }

                if (param != null) {
                    String title = param.title;
                    setTitlePath(title);

                    if (!TextUtils.isEmpty(param.strPrompt)) {
                        mShowWidetTv.setText(param.strPrompt);
                    }

                    if (!TextUtils.isEmpty(param.strDefault)) {
                        mContentCet.setText(param.strDefault);
                    } else {
                        mContentCet.setText("");
                    }

                    // A new prompt re-enables OK but leaves myBackFlag as it was, so back stays
                    // spent if it was already used.
                    mOkBtn.setEnabled(true);
                }
            }
        }
    };

    /**
     * True while a cancel reply may still be sent; backPressed clears it, and onCreate and
     * onNewIntent set it again.
     */
    private boolean myBackFlag = true;


    /**
     * Has no guard against a second registration; it is called only from onCreate, and onDestroy
     * unregisters it.
     */
    private void registBroadcastReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SoldeLor.nl100.ActivityWidget.RECEIVER");
        ContextCompat.registerReceiver(this, menuReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        RunEnvironmentSetting.mContext = this;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(menuReceiver);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * Ignores every back after the first until myBackFlag is set again, so the service gets one
     * cancel reply per arming; the screen itself is not closed here.
     */
    private void backPressed() {
        if (!myBackFlag) {
            return;
        }
        myBackFlag = false;
        Bundle bundle = new Bundle();
        bundle.putInt("WIDGETTYPE", 1016);
        bundle.putInt(strKey, 2);
        sendDataToDiagnose(bundle);
    }
}
