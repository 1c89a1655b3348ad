/*
 * Shows the sign-in screen and sends the entered credentials to one of two login endpoints. The
 * endpoint depends on whether the account text looks like an email or phone number, or is treated
 * as a device serial number. onCreate settles the language before initView, because initView uses
 * it to show or hide the privacy-consent checkbox. For "CN", onClick later blocks login, register,
 * password reset and skip while that box is unchecked. Login is also gated on Bluetooth and
 * location checks, a camera scan can fill both fields, and each successful login persists its
 * token and credentials before moving on.
 */
package com.SoldeLor.nl100.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.LoginResponse;
import com.SoldeLor.nl100.net.response.LoginResponse2;
import com.SoldeLor.nl100.utils.AppLanguageUtils;
import com.SoldeLor.nl100.utils.ApplyPermissionsUtil;
import com.SoldeLor.nl100.utils.CheckRequestLocation;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PermissionUtils;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.ResUtil;
import com.SoldeLor.nl100.utils.StateBarTranslucentUtils;
import com.SoldeLor.nl100.utils.StringUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the click listener for most of its own views, so onClick dispatches on the view id.
 */
public class LoginActivity extends Activity implements View.OnClickListener {

    /**
     * Request code for the scanner screen; onActivityResult matches it to split the scanned text
     * into account and password.
     */
    public final static int REQ_CODE = 0x404;
    /**
     * Starts false, matching the masked transformation set in initView; each tap on the eye icon
     * flips it.
     */
    private boolean mShowPsd;
    private ViewPager mVp;
    private EditText mEtAccount, mEtPassword;
    private ImageView mIvShowPsd;
    private Button btn_cancle, btn_ok, btn_register, btn_next;
    private TextView textView_next, textView_content, tv_protocal;
    private CheckBox mCheckox;
    private LinearLayout ly_yinshi;
    /**
     * Either the saved language preference or the device country code in upper case; every check
     * compares it case-insensitively with "CN".
     */
    private String language;

    /**
     * Starts the screen with no extras or flags, so it always opens with the saved credentials
     * from initData.
     */
    public static void actStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StateBarTranslucentUtils.setStateBarTranslucent(this);
        StateBarTranslucentUtils.setStateBarColor(this, R.color.dy_white);
        StateBarTranslucentUtils.setStatusBarLightMode(getWindow());
        setContentView(R.layout.activity_login);
        // With no saved preference, falls back to the current configuration's country, so a device
        // locale of zh_CN yields "CN".
        if (FlApplication.sInstance != null) {
            language = PreferencesUtil.getLanguagePreferences(FlApplication.sInstance);
            if (TextUtils.isEmpty(language)) {
                Locale locale = ResUtil.getResources().getConfiguration().locale;
                language = locale.getCountry().toUpperCase();
            }
        }
        // initView must run after language is set because it reads it, and initData must follow
        // initView because it writes into the fields found there.
        initView();
        initData();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Prefills the last account and password, which login and serialNumberLogin store only after a
     * successful server reply.
     */
    private void initData() {
        String account = PreferencesUtil.getAccountPreferences(this);
        String pass = PreferencesUtil.getPassPreferences(this);

        mEtAccount.setText(account);
        mEtPassword.setText(pass);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the saved language before anything is inflated, so every
        // string resource on this screen loads in that language.
        super.attachBaseContext(AppLanguageUtils.attachBaseContext(newBase, PreferencesUtil.getLanguagePreferences(newBase)));
    }

    private void initView() {
        mVp = (ViewPager) findViewById(R.id.vp_car);
        ly_yinshi = (LinearLayout) findViewById(R.id.ly_yinshi);
        mEtAccount = (EditText) findViewById(R.id.et_account);
        mEtPassword = (EditText) findViewById(R.id.tv_password);
        mIvShowPsd = (ImageView) findViewById(R.id.iv_show_password);

        mIvShowPsd.setOnClickListener(this);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_forget_psd).setOnClickListener(this);
        findViewById(R.id.btn_skip).setOnClickListener(this);
        findViewById(R.id.iv_back2).setOnClickListener(this);
        mEtPassword.setTypeface(Typeface.DEFAULT);
        mEtPassword.setTransformationMethod(new PasswordTransformationMethod());
        // tv_more toggles this button between visible and gone on each tap.
        btn_register = (Button) findViewById(R.id.btn_register);
        findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_register.getVisibility() == View.VISIBLE) {
                    btn_register.setVisibility(View.GONE);
                } else {
                    btn_register.setVisibility(View.VISIBLE);
                }
            }
        });
        findViewById(R.id.id_iv_scanner).setOnClickListener(this);
        mCheckox = (CheckBox) findViewById(R.id.mCheckox2);
        // Stores the consent state on every change, so initView can restore the checkbox on the
        // next visit.
        mCheckox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    PreferencesUtil.setYinShiPreference(LoginActivity.this, true);
                } else {
                    PreferencesUtil.setYinShiPreference(LoginActivity.this, false);
                }
            }
        });
        tv_protocal = (TextView) findViewById(R.id.tv_protocal2);
        tv_protocal.setOnClickListener(this);

        // Only "CN" shows the consent row, the checkbox and the skip button; for other languages
        // the consent checks in onClick are skipped entirely.
        if (language.equalsIgnoreCase("CN")) {
            ly_yinshi.setVisibility(View.VISIBLE);
            mCheckox.setVisibility(View.VISIBLE);
            if (PreferencesUtil.getYinShiPreference(LoginActivity.this)) {
                mCheckox.setChecked(true);
            } else {
                mCheckox.setChecked(false);
            }
            tv_protocal.setVisibility(View.VISIBLE);
            findViewById(R.id.btn_skip).setVisibility(View.VISIBLE);
        } else {
            ly_yinshi.setVisibility(View.GONE);
            mCheckox.setVisibility(View.GONE);
            tv_protocal.setVisibility(View.GONE);
        }
    }


    /**
     * Explains the Bluetooth request in a dialog and hands OK to
     * PermissionUtils.CheckBlePermission; neither button retries the login, so the user must tap
     * login again.
     */
    private void getPermission() {
        CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setHintText(getString(R.string.check_request_location_start2));
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PermissionUtils.CheckBlePermission(LoginActivity.this);
                dialog.cancel();
            }
        });

        dialog.setRightButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    @Override
    public void onClick(View v) {
        Intent open;
        switch (v.getId()) {
            case R.id.iv_show_password:
                // The icon's selected state is set from the old flag before flipping it, so the
                // icon and the display mode change together.
                mIvShowPsd.setSelected(!mShowPsd);
                mShowPsd = !mShowPsd;
                if (mShowPsd) {
                    mEtPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                break;
            case R.id.btn_login:
                if (language.equalsIgnoreCase("CN")) {
                    if (!mCheckox.isChecked()) {
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.register_protocal_choose));
                        return;
                    }
                }
                if (!PermissionUtils.hasPermission(this, PermissionUtils.BLUETOOTH)) {
                    getPermission();
                    return;
                }
                if (!CheckRequestLocation.mCheckRequestLocation(this)) return;
                String account = mEtAccount.getText().toString().trim();
                if (CommUtils.isEmail(account)) {
                    login();
                } else if (CommUtils.isPhoneNumber(account)) {
                    login();
                } else {
                    serialNumberLogin();
                }
                break;
            case R.id.btn_register:
                if (language.equalsIgnoreCase("CN")) {
                    if (!mCheckox.isChecked()) {
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.register_protocal_choose));
                        return;
                    }
                }
                // Request code 1 is matched in onActivityResult to prefill the account returned by
                // the registration screen.
                startActivityForResult(new Intent(this, RegisterActivity.class), 1);
                break;
            case R.id.tv_forget_psd:
                if (language.equalsIgnoreCase("CN")) {
                    if (!mCheckox.isChecked()) {
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.register_protocal_choose));
                        return;
                    }
                }

                startActivity(new Intent(this, FindPasswordActivity.class));
                break;
            case R.id.id_iv_scanner:
                // Without camera permission this tap only requests it with code 200.
                // onRequestPermissionsResult reacts only to 1006, so the scanner opens on a later
                // tap once the permission has been granted.
                if (ApplyPermissionsUtil.checkHavePermissions(LoginActivity.this,
                        Manifest.permission.CAMERA) == false) {
                    ApplyPermissionsUtil.checkRequestPermissions(LoginActivity.this,
                            Manifest.permission.CAMERA, 200);
                } else {
                    open = new Intent(this, CaptureActivity.class);
                    startActivityForResult(open, REQ_CODE);
                }
                break;
            case R.id.iv_back2:
                open = new Intent(this, MainActivity.class);
                // CLEAR_TOP removes activities above an existing MainActivity, and finish removes
                // this screen too.
                startActivity(open.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                this.finish();
                break;
            case R.id.btn_skip:
                if (language.equalsIgnoreCase("CN")) {
                    if (!mCheckox.isChecked()) {
                        ToastUtil.showToast(LoginActivity.this, getString(R.string.register_protocal_choose));
                        return;
                    }
                }
                // Unlike the back icon, skip leaves this activity in place, so pressing back
                // returns to the login screen.
                open = new Intent(this, MainActivity.class);
                startActivity(open);
                break;
            case R.id.tv_protocal2:
                WebViewActivity.actStart(LoginActivity.this, "https://www.vendor.example/cn/Privacy.html", "");
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Scanned text arrives in the "vin" extra. "ABCDEFGHIJ1234" fills account "ABCDEFGHIJ" and
        // password "1234", a text of exactly 10 characters leaves the password empty, and a
        // shorter one only logs and shows a format toast.
        if (requestCode == REQ_CODE && data != null) {
            String code = data.getStringExtra("vin");
            // scanned code: first 10 characters are the account, the rest is the password
            if (!TextUtils.isEmpty(code) && code.length() >= 10) {
                String name = code.substring(0, 10);
                String pass = code.substring(10);
                mEtAccount.setText(name);
                mEtPassword.setText(pass);
            } else {
                LogUtil.dt("dong", "扫描返数据： " + code);
                ToastUtil.showToast(LoginActivity.this, getString(R.string.data_format));
            }
        } else if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            mEtAccount.setText(data.getStringExtra("account"));
        }
    }

    /**
     * Account login: checks both fields for empty input, refuses accounts on the removed list,
     * then posts the credentials and handles the reply.
     */
    private void login() {
        String account = mEtAccount.getText().toString().trim();
        String pass = mEtPassword.getText().toString().trim();

        if (TextUtils.isEmpty(account)) {
            ToastUtil.showToast(this, R.string.please_enter_your_account_number);
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToast(this, getString(R.string.please_enter_password));
            return;
        }
        String str = PreferencesUtil.getRemoveAccount(LoginActivity.this);
        if (!StringUtils.isEmpty(str)) {
            String[] list = str.split("#");
            List<String> arr = new ArrayList<>(Arrays.asList(list));
            if (arr.contains(account)) {
                ToastUtil.showToast(LoginActivity.this, R.string.please_register_again);
                return;
            }
        }

        Map<String, String> params = new HashMap<>();
        params.put("account", account);
        params.put("password", pass);
        params.put("clientType", "app");
        params.put("status", "1");
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_ACCOUNT_LOGIN)
                .create();
        httpClient.requestPost(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.dt("dong", "服务器成功返回： ");
                LoginResponse loginResponse = new Gson().fromJson(response, LoginResponse.class);
                // Code 200 marks account type 0, keeps the returned token in FlApplication.sToken,
                // saves the credentials for initData, then opens serial selection and closes this
                // screen.
                if (loginResponse.getCode() == 200) {
                    PreferencesUtil.setAccountType(LoginActivity.this, 0);
                    FlApplication.sToken = loginResponse.getData();
                    PreferencesUtil.setAccountPreferences(LoginActivity.this, account);
                    PreferencesUtil.setPassPreferences(LoginActivity.this, pass);
                    Intent intent = new Intent(LoginActivity.this, SelectSerialActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Any other server code is turned into a localized prompt from the code and
                    // message.
                    StringUtils.getPromptForMultiLanguage(LoginActivity.this, loginResponse.getCode(), loginResponse.getMessage());
                }
            }

            @Override
            public void onFailure(String response) {
                // Failures that never produced a server reply get a generic login-failed toast.
                LogUtil.dt("dong", "服务器失败返回： " + response);
                ToastUtil.showToast(LoginActivity.this, R.string.login_failed);
            }
        });
    }

    /**
     * Serial login: same empty checks as login plus a serial format check. Its reply also carries
     * the device config, token, product and link details.
     */
    private void serialNumberLogin() {
        String serialNumber = mEtAccount.getText().toString().trim();
        String pass = mEtPassword.getText().toString().trim();

        if (TextUtils.isEmpty(serialNumber)) {
            ToastUtil.showToast(this, R.string.please_enter_your_account_number);
            return;
        }
        if (TextUtils.isEmpty(pass)) {
            ToastUtil.showToast(this, getString(R.string.please_enter_password));
            return;
        }

        // A format failure here shows a different message than an empty field, so the user can
        // tell a bad serial from a missing one.
        if (!StringUtils.serialNumberFormatCheck(serialNumber)) {
            ToastUtil.showToast(this, getString(R.string.please_enter_correct_account));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("serialNum", serialNumber);
        params.put("password", pass);
        params.put("clientType", "app");
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants.URL_SERIAL_LOGIN)
                .create();
        httpClient.requestPost(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.dt("dong", "连接服务器成功：onSuccess : ");
                LoginResponse2 loginResponse2 = new Gson().fromJson(response, LoginResponse2.class);
                if (loginResponse2.getCode() == 200) {
                    // restart the app when the serial number or its config changed
                    boolean isRestartApp=false;
                    String preSerial=PreferencesUtil.getSerPreferences(LoginActivity.this);
                    String preConfig=CommCache.getConfig(LoginActivity.this);
                    // The raw config is wrapped the same way here and at saveConfig, so a config
                    // of [1,2] is stored and compared as {"Config":[1,2]}.
                    String currentConfig="{\"Config\":"+loginResponse2.getData().getConfig()+"}";
                    if(!preSerial.contentEquals(loginResponse2.getData().getSerialNum())
                    ||!preConfig.contentEquals(currentConfig)){
                        isRestartApp=true;
                    }
                    // Account type 1 marks a serial login, as opposed to 0 set by account login.
                    PreferencesUtil.setAccountType(LoginActivity.this, 1);
                    FlApplication.sToken = loginResponse2.getData().getToken();
                    // Everything is persisted before any restart decision is acted on, so a new
                    // process can reload the token, config, product and serial from storage.
                    CommCache.saveConfig(LoginActivity.this, "{\"Config\":" + loginResponse2.getData().getConfig() + "}");
                    CommCache.saveToken(LoginActivity.this, FlApplication.sToken);
                    CommCache.saveProduct(LoginActivity.this, loginResponse2.getData().getProductCode());
                    PreferencesUtil.setMcuidPreferences(LoginActivity.this, loginResponse2.getData().getMcuid());
                    PreferencesUtil.setSerPreferences(LoginActivity.this, loginResponse2.getData().getSerialNum());
                    PreferencesUtil.setProductName(LoginActivity.this, loginResponse2.getData().getProductName());
                    PreferencesUtil.setAccountPreferences(LoginActivity.this, loginResponse2.getData().getSerialNum());
                    PreferencesUtil.setPassPreferences(LoginActivity.this, pass);
                    // Keeps the serial in the shared static Config.V_VEHICLE_NAME for other
                    // screens of the running process.
                    Config.V_VEHICLE_NAME = loginResponse2.getData().getSerialNum();
                    // The serial's second character picks the link type. "AW12345" has 'W' and
                    // gives 1, and any other character gives 4.
                    if (loginResponse2.getData().getSerialNum().substring(1, 2).equalsIgnoreCase("W")) {
                        PreferencesUtil.setVCILinkType(LoginActivity.this, 1);
                    } else {
                        PreferencesUtil.setVCILinkType(LoginActivity.this, 4);
                    }

                    if(isRestartApp){
                        // Starts the splash screen in a fresh task that clears the old one, then
                        // ends the process. Static state such as the token and Config is then
                        // rebuilt from the saved values.
                        Intent intentSplash = new Intent(LoginActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intentSplash);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }else {
                        // With the serial and config unchanged, the current process goes straight
                        // to the main screen and this one closes.
                        Intent intent = new Intent(LoginActivity.this, MainActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } else {
                    StringUtils.getPromptForMultiLanguage(LoginActivity.this, loginResponse2.getCode(), loginResponse2.getMessage());
                }
            }

            @Override
            public void onFailure(String response) {
                // Serial login failures log nothing useful and show the same generic toast as
                // account login.
                LogUtil.dt("");
                ToastUtil.showToast(LoginActivity.this, R.string.login_failed);

            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to request code 1006 with the first result granted, so any denial ends the
        // chain. Each step asks for one missing permission and returns, and the next grant
        // re-enters here to check the next one.
        if (requestCode == 1006 && (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            // Android 12 and later need the three runtime Bluetooth permissions. Older versions
            // check BLUETOOTH plus coarse and fine location in that order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_SCAN)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.BLUETOOTH_SCAN}, 1006);
                    return;
                }

                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_CONNECT)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.BLUETOOTH_CONNECT}, 1006);
                    return;
                }

                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.BLUETOOTH_ADVERTISE)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.BLUETOOTH_ADVERTISE}, 1006);
                    return;
                }
            } else {
                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.BLUETOOTH)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.BLUETOOTH}, 1006);
                    return;
                }

                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION}, 1006);
                    return;
                }

                if (!PermissionUtils.hasPermission(LoginActivity.this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    PermissionUtils.requestPermission(LoginActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1006);
                    return;
                }
            }
        }
    }
}
