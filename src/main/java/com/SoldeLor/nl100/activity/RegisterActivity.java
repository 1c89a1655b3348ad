/*
 * Drives registration through three actions dispatched by onClick: picking a country, requesting a
 * code (getCode) and submitting (register). The picked country comes back through onActivityResult
 * into mCountry. getCode and register each check the form locally, show the progress dialog and
 * send one HttpClient request. That request's callback dismisses the dialog and treats only code
 * 200 as success. A sent code disables the button and starts a countdown that handleMessage
 * carries one second at a time until the button works again, and onDestroy clears any pending
 * countdown message.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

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

/**
 * Registers an email or phone account. A verification code is sent to the account first (a
 * Handler counts down before another may be requested); the code, the password and the country
 * picked with CountryActivity are then submitted. On success the account goes back to the caller
 * in the "account" extra with RESULT_OK.
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener, Handler.Callback {

    /**
     * Request code of the country picker.
     */
    private static final int REQ_COUNTRY = 1;

    /**
     * Built in initView with this activity as its Callback, so the first countdown message and
     * every delayed follow-up land in handleMessage.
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
     * Password; register trims it and the confirmation before comparing, so leading and trailing
     * spaces are ignored in both.
     */
    private EditText mEtPsd;
    /**
     * 确认密码
     */
    private EditText mEtPsdSecond;
    /**
     * 选中的国家
     */
    private TextView mTvCountry;
    /**
     * Made unclickable after a code is sent and clickable again by handleMessage when the
     * countdown reaches 0.
     */
    private Button mBtnGetCode;
    /**
     * Stays null until CountryActivity returns a result; register will not submit while it is null
     * or empty.
     */
    private String mCountry;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.register_title);
        mHandler = new Handler(this);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtCode = (EditText) findViewById(R.id.et_auth_code);
        mEtPsd = (EditText) findViewById(R.id.et_password);
        mEtPsdSecond = (EditText) findViewById(R.id.et_second_password);
        mTvCountry = (TextView) findViewById(R.id.tv_country);
        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mTvCountry.setOnClickListener(this);
        mBtnGetCode.setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_country:
                // The pick comes back through onActivityResult under REQ_COUNTRY.
                startActivityForResult(new Intent(this, CountryActivity.class), REQ_COUNTRY);
                break;
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_register:
                register();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or missing data leaves the previous country in place; a result without
        // a "country" extra sets mCountry to null, which register then rejects.
        if (requestCode == REQ_COUNTRY && resultCode == RESULT_OK && data != null) {
            mCountry = data.getStringExtra("country");
            mTvCountry.setText(mCountry);
        }
    }

    /**
     * Asks the server to send a register code (codeType 1) by email ("type" 1) or SMS ("type" 2).
     */
    private void getCode() {
        String account = mEtAccount.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.phone_or_email_cannot_be_empty));
            return;
        }
        // An email address gives type "1"; anything else is treated as a phone number and must
        // pass isPhoneNumber, otherwise the format toast is shown and no request is sent.
        String type = CommUtils.isEmail(account) ? "1" : "2";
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
        // len is "2" when AppFilePath.getPath(0) is "CN" or "TW", otherwise "1"; for example "DE"
        // sends "1".
        map.put("len", (languagePath.equals("CN") || languagePath.equals("TW")) ? "2" : "1");
        // 1 is a register code, 2 a password reset code
        map.put("codeType", "1");
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_GET_CODE)
                .create();
        client.requestGet(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                BaseResponse response = new Gson().fromJson(json, BaseResponse.class);
                // Only code 200 counts as sent; any other code hands the server's code and message
                // to StringUtils.getPromptForMultiLanguage and leaves the button clickable.
                if (response.getCode() == 200) {
                    ToastUtil.showToast(RegisterActivity.this, R.string.email_send_success);
                    mBtnGetCode.setClickable(false);
                    // Starts the countdown at 180 seconds; handleMessage lowers it by one each
                    // second.
                    mHandler.sendEmptyMessage(180);
                } else {
                    StringUtils.getPromptForMultiLanguage(RegisterActivity.this, response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                // On a transport failure the button stays clickable, so the user can retry at
                // once.
                ToastUtil.showToast(RegisterActivity.this, R.string.email_send_failed);
                LogUtil.dt("dong", "onFailure: " + error);
            }
        });
    }

    private void register() {
        // Final so the success callback can return it as the "account" extra.
        final String account = mEtAccount.getText().toString().trim();
        String code = mEtCode.getText().toString().trim();
        String psd = mEtPsd.getText().toString().trim();
        String psd2 = mEtPsdSecond.getText().toString().trim();
        // Checks run in this order, and the first one to fail shows its toast and returns: empty
        // account, bad email or phone format, empty code, an empty password field, mismatched
        // passwords, no country.
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, getString(R.string.account_is_empty));
            return;
        }
        if (!CommUtils.isEmail(account) && !CommUtils.isPhoneNumber(account)) {
            ToastUtil.showToast(this, getString(R.string.phone_email_format_error));
            return;
        }
        if (TextUtils.isEmpty(code)) {
            ToastUtil.showToast(this, getString(R.string.auth_code_is_empty));
            return;
        }
        if (TextUtils.isEmpty(psd) || TextUtils.isEmpty(psd2)) {
            ToastUtil.showToast(this, getString(R.string.password_is_empty));
            return;
        }
        if (!psd.equals(psd2)) {
            ToastUtil.showToast(this, getString(R.string.password_were_inconsistent));
            return;
        }
        if (TextUtils.isEmpty(mCountry)) {
            ToastUtil.showToast(this, getString(R.string.register_choose_country));
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", psd);
        map.put("vcode", code);
        map.put("country", mCountry);
        // status and clientType are fixed values sent with every registration.
        map.put("status", "1");
        map.put("clientType", "app");
        showDialog();
        HttpClient client = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_REGISTER)
                .create();
        client.requestPost(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                dismissDialog();
                BaseResponse response = new Gson().fromJson(json, BaseResponse.class);
                if (response.getCode() == 200) {
                    ToastUtil.showToast(RegisterActivity.this, getString(R.string.register_success));
                    // Hands the typed account back to the caller, then closes the screen.
                    setResult(RESULT_OK, new Intent().putExtra("account", account));
                    finish();
                } else {
                    StringUtils.getPromptForMultiLanguage(RegisterActivity.this, response.getCode(), response.getMessage());
                }
            }

            @Override
            public void onFailure(String error) {
                dismissDialog();
                ToastUtil.showToast(RegisterActivity.this, R.string.network_connection_hint);
                LogUtil.dt("dong", "onFailure: " + error);
            }
        });
    }

    /**
     * msg.what is the number of seconds left before another code may be requested; 0 re-enables
     * the button.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // Worked example from 3: shows 3 and posts 2 after 1000 ms, then 1, then 0, which restores
        // the label and clickability; starting from 180, the button stays locked for about three
        // minutes.
        if (msg.what > 0) {
            mBtnGetCode.setText(getString(R.string.reacquire_after, msg.what));
            mHandler.sendEmptyMessageDelayed(msg.what - 1, 1000);
        } else {
            mBtnGetCode.setClickable(true);
            mBtnGetCode.setText(R.string.get_auth_code);
        }
        // Returning false lets the Handler's own handleMessage run as well; the plain Handler
        // built in initView does nothing there.
        return false;
    }

    @Override
    protected void onDestroy() {
        // Drops the pending countdown message, so it cannot reach the views after the activity is
        // gone.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
