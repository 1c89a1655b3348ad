/*
 * Resets an account password in two steps. getCode() asks the server to send a verification code
 * to the account's email or phone, and commit() sends that code with the new password. After a
 * code is sent, the activity's own Handler runs a countdown on the get-code button. Each message's
 * what value carries the seconds left, and onDestroy drops any pending step.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class FindPasswordActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {
    /**
     * Handler bound to this activity's handleMessage; it only carries countdown ticks.
     */
    private Handler mHandler;
    /**
     * 账号（邮箱或手机号）
     */
    private EditText mEtAccount;
    /**
     * 验证码
     */
    private EditText mEtCode;
    /**
     * 新密码
     */
    private EditText mEtPsd;
    /**
     * 确认密码
     */
    private EditText mEtPsdSecond;
    /**
     * 获取验证码按钮
     */
    private Button mBtnGetCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_psd);
        initView();
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initView() {
        // Created with this activity as the callback, so every message sent through it reaches
        // handleMessage.
        mHandler = new Handler(this);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtCode = (EditText) findViewById(R.id.et_auth_code);
        mEtPsd = (EditText) findViewById(R.id.et_password);
        mEtPsdSecond = (EditText) findViewById(R.id.et_second_password);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_commit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_commit:
                commit();
                break;
        }
    }

    public void getCode() {
        String account = mEtAccount.getText().toString();
        // Any account that isn't an email is treated as a phone number and checked below.
        String type = CommUtils.isEmail(account) ? "1" : "2";
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.phone_or_email_cannot_be_empty));
            return;
        }

        // Only the phone branch is format-checked; email input has already passed isEmail.
        if (type.equals("2") && !CommUtils.isPhoneNumber(account)) {
            ToastUtil.showToast(this, getString(R.string.phone_email_format_error));
            return;
        }
        showDialog();
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        // 1是邮箱方式,2为短信方式
        map.put("type", type);
        String languagePath = AppFilePath.getPath(0);
        // len is 2 when AppFilePath.getPath(0) is CN or TW, and 1 for any other value.
        map.put("len", (languagePath.equals("CN") || languagePath.equals("TW")) ? "2" : "1");
        map.put("codeType", "2");
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_CODE)
                .create();
        client.requestGet(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                BaseResponse response = (new Gson()).fromJson(json, BaseResponse.class);
                if (response.getCode() == 200) {
                    ToastUtil.showToast(FindPasswordActivity.this, R.string.email_send_success);
                    LogUtil.dt("dong", "成功: " + response.getMessage());
                    // The button stays unclickable until the countdown reaches zero.
                    mBtnGetCode.setClickable(false);
                    // Starts the countdown at 180; handleMessage takes it from there.
                    mHandler.sendEmptyMessage(180);
                } else {
                    LogUtil.dt("dong", "失败: " + response.getCode() + "   " + response.getMessage());
                    StringUtils.getPromptForMultiLanguage(FindPasswordActivity.this, response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(FindPasswordActivity.this, R.string.email_send_failed);
                LogUtil.dt("dong", "onFailure: " + error);
            }
        });
    }

    private void commit() {
        // Both password fields are trimmed before the checks, while the account and code are sent
        // as typed.
        String newPsd = mEtPsd.getText().toString().trim();
        String newPsd2 = mEtPsdSecond.getText().toString().trim();
        String account = mEtAccount.getText().toString();
        String code = mEtCode.getText().toString();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.account_is_empty));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, getString(R.string.auth_code_is_empty));
            return;
        }
        if (TextUtils.isEmpty(newPsd)) {
            ToastUtil.showToast(this, getString(R.string.password_is_empty));
            return;
        }
        if (TextUtils.isEmpty(newPsd2)) {
            ToastUtil.showToast(this, getString(R.string.password_is_empty));
            return;
        }
        // The two passwords must match exactly after trimming.
        if (!newPsd.equals(newPsd2)) {
            ToastUtil.showToast(this, getString(R.string.password_were_inconsistent));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("newPassword", newPsd);
        map.put("vcode", code);
        map.put("status", "1");
        // The progress dialog opens only after all checks pass.
        showDialog();
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_FIND_PASSWORD)
                .create();
        client.requestPost(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                BaseResponse response = (new Gson()).fromJson(json, BaseResponse.class);
                if (response.getCode() == 200) {
                    ToastUtil.showToast(FindPasswordActivity.this, getString(R.string.set_password_success));
                    finish();
                } else {
                    StringUtils.getPromptForMultiLanguage(FindPasswordActivity.this, response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(FindPasswordActivity.this, R.string.network_connection_hint);
            }
        });
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Each tick shows the seconds left and posts the next value one second later, so 180
        // reaches 0 after about 180 seconds. At 0 the button is made clickable again and gets its
        // original text back.
        if (msg.what > 0) {
            mBtnGetCode.setText(getString(R.string.reacquire_after, msg.what));
            mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
        } else {
            mBtnGetCode.setClickable(true);
            mBtnGetCode.setText(R.string.get_auth_code);
        }
        // Returning false lets the Handler's own handleMessage also run.
        return false;
    }

}
