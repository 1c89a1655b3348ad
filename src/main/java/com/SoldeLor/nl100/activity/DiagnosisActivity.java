/*
 * Shows one step of a diagnose dialogue that a UserReset describes: optional explanation text, an
 * input field and a commit button, with the title and icon taken from the application's
 * DiagnosisInfoBean. On commit, or with 255 on back, it broadcasts the selection, the answer text
 * and origin 141 to the diagnose service receiver. A registered receiver replaces the static
 * userReset when a new one is broadcast; the code does not redraw the views when that happens.
 * Device bytes that arrive are turned into hex and passed to the base class's interrupt together
 * with this activity.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.DiagnosisInfoBean;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.UserReset;
import com.ble.api.DataUtil;

public class DiagnosisActivity extends BaseActivity implements View.OnClickListener, DiagnoseInter {

    private TextView mTvContent;
    private ImageView mIvIcon, mIvCommit;
    private EditText mEt;

    /**
     * Static, so it outlives the activity. It is set from the start intent and again on each reset
     * broadcast.
     */
    private static UserReset userReset;
    private String strInput = "";
    /**
     * Sent as SELECT_BUTTON. It starts at 0, and both back paths set it to 255, where it then
     * stays.
     */
    private int preBunt;

    private BroadcastReceiver ResetReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.SoldeLor.alonevehicle.ActivityUserReset.RECEIVER".equals(intent.getAction())) {
                Bundle bundle = intent.getExtras();
                userReset = (UserReset) bundle.getSerializable("GUIPARAM");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis);

        initView();
        registerBroadcastReceiver();
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        // Incoming bytes become a hex string for the base class's interrupt handling.
        String str = DataUtil.byteArrayToHex(data);
        super.interrupt(this, str);
    }

    private void initView() {
        mTvContent = (TextView) findViewById(R.id.tv_content_diagnosis_activity);
        mIvIcon = (ImageView) findViewById(R.id.iv_icon_diagnosis_activity);
        mEt = (EditText) findViewById(R.id.et_diagnosis_activity);

        Bundle bundle = getIntent().getExtras();
        // The start intent must carry extras with a UserReset under GUIPARAM, since its fields are
        // read straight after.
        userReset = (UserReset) bundle.getSerializable("GUIPARAM");

        DiagnosisInfoBean diagnosisInfoBean = FlApplication.sInstance.getDiagnosisInfoBean();

        String title;
        title = diagnosisInfoBean.getTitle();
        int imageRes = diagnosisInfoBean.getImgRes();

        if (userReset.bExplain) {
            mTvContent.setVisibility(View.VISIBLE);
            mTvContent.setText(userReset.strExplain);
        } else {
            mTvContent.setVisibility(View.GONE);
        }

        mTitle.tvTitle.setText(title);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Neither back path calls finish here; both only report 255 to the diagnose
                // service.
                preBunt = 255;
                sendDataToDiagnose();
            }
        });

        mIvIcon.setImageResource(imageRes);
        mIvCommit = (ImageView) findViewById(R.id.iv_commit_diagnosis_activity);
        mIvCommit.setOnClickListener(this);

        mEt.setVisibility(userReset.bInputEdit ? View.VISIBLE : View.GONE);
        mIvCommit.setVisibility(userReset.bButton ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onBackPressed() {
        preBunt = 255;
        sendDataToDiagnose();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_commit_diagnosis_activity) {
            // The input text is read only on commit. Back sends the last committed text, or "" if
            // nothing was committed.
            strInput = mEt.getText().toString();
            sendDataToDiagnose();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Makes this activity the current context in RunEnvironmentSetting. onPause sets the same
        // value.
        RunEnvironmentSetting.mContext = this;
    }

    @Override
    protected void onPause() {
        super.onPause();
        RunEnvironmentSetting.mContext = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration done in onCreate.
        unregisterReceiver(ResetReceiver);
    }

    public void sendDataToDiagnose() {
        Bundle bundle = new Bundle();
        bundle.putInt("SELECT_BUTTON", preBunt);
        bundle.putString("ANSWER", strInput);

        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        // Origin tag 141 goes in the same bundle as SELECT_BUTTON and ANSWER.
        bundle.putInt("where_are_you_from", 141);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    private void registerBroadcastReceiver() {
        IntentFilter it = new IntentFilter();
        it.addAction("com.SoldeLor.alonevehicle.ActivityUserReset.RECEIVER");
        // This flag overload exists from API 33. RECEIVER_NOT_EXPORTED limits delivery to
        // broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(ResetReceiver, it, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(ResetReceiver, it);
        }
    }

}
