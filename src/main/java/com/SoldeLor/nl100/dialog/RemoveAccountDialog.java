/*
 * Dialog that confirms account removal by checking the entered account and password with the
 * server. login() validates the input locally and posts it to the account login endpoint. On a 200
 * response it wipes local preferences and the app's files, records the account in a '#'-separated
 * list of removed accounts, and returns to MainActivity. The context must be both a BaseActivity
 * and a SettingActivity, because the success path casts it to each.
 */
package com.SoldeLor.nl100.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BaseActivity;
import com.SoldeLor.nl100.activity.MainActivity;
import com.SoldeLor.nl100.activity.SettingActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class RemoveAccountDialog extends Dialog {
    private Context mContext;
    private EditText mEtAccount;
    private EditText mEtPwd;

    public RemoveAccountDialog(Context context) {
        super(context, R.style.customDialog);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_remove_account);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtPwd = (EditText) findViewById(R.id.et_password);

        findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
    }

    /**
     * The checks run in a fixed order and stop at the first failure, each with its own toast:
     * empty account, empty password, then an account that is neither an email address nor a phone
     * number. Both fields are trimmed first, so input made only of whitespace counts as empty.
     */
    private void login() {
        final String account = mEtAccount.getText().toString().trim();
        final String password = mEtPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(mContext, R.string.remove_account2);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.showToast(mContext, R.string.please_enter_password);
            return;
        }
        if (!CommUtils.isEmail(account) && !CommUtils.isPhoneNumber(account)) {
            ToastUtil.showToast(mContext, R.string.phone_email_format_error);
            return;
        }
        // Request body: the two credentials plus fixed clientType and status values.
        Map<String, String> map = new HashMap<>();
        map.put("account", account);
        map.put("password", password);
        map.put("clientType", "app");
        map.put("status", "1");

        HttpClient httpClient;
        httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_ACCOUNT_LOGIN)
                .create();
        httpClient.requestPost(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String result) {
                //回调成功
                LogUtil.dt("dong", "服务器成功返回： " + result);
                LoginResponse mLoginResponse = new Gson().fromJson(result, LoginResponse.class);
                // Only code 200 counts as success; any other code, together with the server
                // message, goes to StringUtils.getPromptForMultiLanguage.
                if (mLoginResponse.getCode() == 200) {

                    BaseActivity activity = (BaseActivity) mContext;
                    if (activity != null) {
                        activity.showDialog();
                    }
                    // Read before the prefs are cleared: the list of removed accounts lives there.
                    String removeAccount = PreferencesUtil.getRemoveAccount(mContext);
                    //清除所有偏好设置信息
                    SharedPreferences preferences = PreferencesUtil.getPrefer(mContext);
                    SharedPreferences.Editor editor = preferences.edit();
                    // clear() followed by apply() empties the in-memory preferences at once and
                    // writes the change to disk asynchronously.
                    editor.clear();
                    editor.apply();
                    //humzor sp
                    SharedPreferences sp = mContext.getSharedPreferences("humzor", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor1 = sp.edit();
                    editor1.clear();
                    editor1.apply();
                    //删除文件夹下所有文件
                    FileUtils.DeleteFile(new File(AppFilePath.getPath(2)));
                    //删除账号成功
                    RemoveAccountDialog.this.dismiss();
                    // The list is one string joined by '#'. For example, stored "A#B" with account
                    // "C" becomes "A#B#C". Account "B" is already listed, so the value stays as it
                    // is. An empty stored value becomes just "C".
                    if (!StringUtils.isEmpty(removeAccount)) {
                        String[] splitRemoveAccount = removeAccount.split("#");
                        ArrayList<String> removeAccountArray = new ArrayList<>(Arrays.asList(splitRemoveAccount));
                        if (!removeAccountArray.contains(account)) {
                            PreferencesUtil.setRemoveAccount(mContext, removeAccount + "#" + account);
                        }
                    } else {
                        PreferencesUtil.setRemoveAccount(mContext, account);
                    }

                    ToastUtil.showToast(mContext, R.string.remove_account_success);

                    //跳转到首页
                    Intent intent = new Intent(mContext, MainActivity.class);
                    // If MainActivity is already in the task, every activity above it is closed
                    // instead of being stacked on; the settings screen is then finished
                    // explicitly.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    mContext.startActivity(intent);
                    ((SettingActivity) mContext).finish();
                } else {
                    //登录失败
                    StringUtils.getPromptForMultiLanguage(mContext, mLoginResponse.getCode(), mLoginResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String msg) {
                LogUtil.dt("dong", "onFailure: " + msg);
                // Any transport failure shows the generic network hint, and the dialog stays open
                // so the user can try again.
                ToastUtil.showToast(mContext, R.string.network_connection_hint);
            }
        });


    }
}
