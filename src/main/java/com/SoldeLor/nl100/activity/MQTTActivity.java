package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.service.IGetMessageCallBack;
import com.SoldeLor.nl100.service.MQTTService;
import com.SoldeLor.nl100.service.MQTTServiceConnection;

/**
 * Remote assistance screen. It starts and binds MQTTService, shows every status text and message
 * the service reports, and publishes the typed text through the service.
 */
public class MQTTActivity extends BaseActivity implements IGetMessageCallBack, View.OnClickListener {
    private ScrollView mSvMessage;
    private TextView mTvMessage;
    private EditText mEtMessage;
    private MQTTServiceConnection mServiceConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mqtt);
        initView();

        mServiceConnection = new MQTTServiceConnection();
        // Set before binding, so the connection hands it to the service as soon as it is bound.
        mServiceConnection.setIGetMessageCallBack(this);
        Intent intent = new Intent(this, MQTTService.class);
        startService(intent);
        bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.storemqtt_remote_assistance);
        mSvMessage = (ScrollView) findViewById(R.id.sv_mqtt_message);
        mTvMessage = (TextView) findViewById(R.id.tv_mqtt_message);
        mEtMessage = (EditText) findViewById(R.id.et_mqtt_message);
        findViewById(R.id.btn_mqtt_send).setOnClickListener(this);
    }

    /**
     * Appends one line and scrolls to it.
     */
    @Override
    public void setMessage(final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTvMessage.append(message + "\n");
                mSvMessage.post(new Runnable() {
                    @Override
                    public void run() {
                        mSvMessage.fullScroll(View.FOCUS_DOWN);
                    }
                });
            }
        });
    }

    /**
     * Sends nothing until the service is bound or while the text is empty.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_mqtt_send:
                String message = mEtMessage.getText().toString();
                MQTTService service = mServiceConnection.getMqttService();
                if (service != null && !TextUtils.isEmpty(message)) {
                    service.publish(message);
                    mEtMessage.setText("");
                }
                break;
            default:
                break;
        }
    }

    /**
     * The service keeps running; it only stops reporting to this screen.
     */
    @Override
    protected void onDestroy() {
        MQTTService service = mServiceConnection.getMqttService();
        if (service != null) {
            service.setIGetMessageCallBack(null);
        }
        unbindService(mServiceConnection);
        super.onDestroy();
    }
}
