/*
 * Shows the languages the server reports for this device's serial number and lets the user pick
 * one, which restarts the app. initData posts the stored serial number to the language-list
 * endpoint. On success the parsed list is saved in preferences, stamped with that serial number,
 * and handed to initData2. On failure a cached list is reused only when its stamped serial number
 * matches the current one. initData2 turns codes into display entries through getLanguageData,
 * marks the saved language, and binds an adapter whose click asks for confirmation, stores the
 * code and relaunches SplashActivity after killing the process.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.LanguageAdapter;
import com.SoldeLor.nl100.bean.Language;
import com.SoldeLor.nl100.bean.LanguageListBean;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.SoldeLor.nl100.utils.StringUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LanguageActivity extends BaseActivity {

    private static final String TAG = "LanguageActivity";
    private ListView mLv;
    private LanguageAdapter mAdapter;
    /**
     * The same list instance is given to every adapter; initData2 clears and refills it on each
     * load instead of replacing it.
     */
    private List<Language> mData = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initView();
        initData();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.language);
        mLv = (ListView) findViewById(R.id.lv_language_activity);
    }

    private void initData() {
        showDialog();
        // Only with link type 1 and the Bluetooth flag set: Wi-Fi is disconnected and the flag
        // cleared, then the calling thread pauses 200 ms before the request is built.
        if (Config.LINK_TYPE == 1 && RunEnvironmentSetting.bluetoothConnection){
            disConnectWifi();
            RunEnvironmentSetting.bluetoothConnection = false;
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        HttpClient languageHttpClient = new HttpClient.Builder().setUrl(SdkConstants.PRODUCT_LANGUAGELIST).create();
        Map<String, String> map = new HashMap<String, String>();
        // The serial number from preferences is the only request parameter, and it also keys the
        // cached list checked in onFailure.
        map.put("serialNumber", PreferencesUtil.getSerPreferences(this));
        languageHttpClient.requestPost(map);
        languageHttpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                LogUtil.dt("dong","语言支持列表："+response);
                dismissDialog();
                // A Gson parse exception is swallowed and leaves the bean null, so a malformed
                // body takes the same login-prompt branch as a non-200 code.
                LanguageListBean languageListBean = null;
                try {
                    languageListBean = new Gson().fromJson(response, LanguageListBean.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (languageListBean != null && languageListBean.getCode() == 200) {
                    // Stamping the current serial number onto the bean before caching lets
                    // onFailure reject a cached list that was fetched for another device.
                    languageListBean.setSerialNumber(PreferencesUtil.getSerPreferences(LanguageActivity.this));
                    String json = new Gson().toJson(languageListBean);
                    PreferencesUtil.setSupportLanguageList(LanguageActivity.this, json);
                    initData2(languageListBean);
                } else {
                    // Cancel only closes the prompt and leaves the list empty; OK finishes every
                    // activity through the application instance and opens LoginActivity.
                    final CustomDialog customDialog = new CustomDialog(LanguageActivity.this);
                    customDialog.show();
                    customDialog.setHintText(getString(R.string.whether_to_login));
                    customDialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            customDialog.dismiss();
                        }
                    });
                    customDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FlApplication.sInstance.finishAllActivity();
                            LoginActivity.actStart(LanguageActivity.this);
                            customDialog.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onFailure(String errorMsg) {
                dismissDialog();
                // With no cached list or no stored serial number nothing is bound, and the screen
                // stays on an empty list.
                String languageList = PreferencesUtil.getSupportLanguageList(LanguageActivity.this);
                String serialNumber = PreferencesUtil.getSerPreferences(LanguageActivity.this);
                if (!StringUtils.isEmpty(languageList) && !StringUtils.isEmpty(serialNumber)) {
                    LogUtil.dt("dong","缓存的语言列表："+languageList);
                    try {
                        LanguageListBean languageListBean = new Gson().fromJson(languageList, LanguageListBean.class);
                        // A cached bean whose serial number is null throws here; the catch below
                        // absorbs it, so such a cache is ignored like a mismatched one.
                        if (languageListBean != null && languageListBean.getSerialNumber().equals(serialNumber)) {
                            initData2(languageListBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void initData2(LanguageListBean languageListBean) {
        // Detaching the old adapter first means the ListView is no longer reading mData while it
        // is cleared and refilled below.
        mLv.setAdapter(null);
        List<String> languageList = languageListBean.getLanguage();
        mData.clear();
        mData.addAll(getLanguageData(languageList));

        String languagePreferences = PreferencesUtil.getLanguagePreferences(this);

        // Stays -1 when the saved language is absent from the list. If a code appears twice, the
        // last match wins: for entries [EN, DE, EN] with "EN" saved, the result is 2.
        int positon = -1;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < mData.size(); i++) {
            sb.append(mData.get(i)+"-");
            if (mData.get(i).langueType.equals(languagePreferences)) {
                positon = i;
            }
        }
        // Logs every entry joined by "-", using Language's string form.
        LogUtil.it(TAG,sb.toString());
        mAdapter = new LanguageAdapter(this, mData, positon);
        mLv.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(new LanguageAdapter.OnItemClickListener() {
            @Override
            public void OnItemClick(final String arg) {
                final CustomDialog customDialog = new CustomDialog(LanguageActivity.this);
                customDialog.show();
                // Both flags make the buttons the only way to close this dialog.
                customDialog.setCancelable(false);
                customDialog.setCanceledOnTouchOutside(false);
                customDialog.setHintText(getString(R.string.need_restart_app));
                customDialog.setLeftButton(R.string.dialog_cancel, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                customDialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The string from the adapter callback becomes the saved preference, and
                        // initData2 later compares it with langueType to mark the selection.
                        PreferencesUtil.setLanguagePreferences(LanguageActivity.this, arg);
                        // NEW_TASK with CLEAR_TASK starts SplashActivity in a fresh task and drops
                        // the current activities. The process is then killed, so nothing from the
                        // running process carries over to the restarted app.
                        Intent intent = new Intent(LanguageActivity.this, SplashActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                });
            }
        });
    }

    /**
     * Keeps the server's order and drops any code not listed below. A repeated code yields a
     * repeated entry: ["FR", "XX", "EN"] gives French then English. The list and each of its
     * elements must be non-null, because equals is called on every element.
     */
    private List<Language> getLanguageData(List<String> languageList) {

        List<Language> languages = new ArrayList<>();
        CommCache.getProduct(this);

        // The checks are separate ifs, not else-ifs, but each element can match at most one branch
        // because the compared codes are all distinct.
        for (int i = 0; i < languageList.size(); i++) {
            if (languageList.get(i).equals("EN")) {
                languages.add(new Language("EN", getString(R.string.languages_english)));
            }
            if ( languageList.get(i).equals("DE")) {
                languages.add(new Language("DE", getString(R.string.languages_german)));
            }
            if ( languageList.get(i).equals("SP")) {
                languages.add(new Language("SP", getString(R.string.languages_spanish)));
            }
            if ( languageList.get(i).equals("FR")) {
                languages.add(new Language("FR", getString(R.string.languages_french)));
            }
            if ( languageList.get(i).equals("KR")) {
                languages.add(new Language("KR", getString(R.string.languages_korean)));
            }
            if ( languageList.get(i).equals("PL")) {
                languages.add(new Language("PL", getString(R.string.languages_polish)));
            }
            if ( languageList.get(i).equals("IT")) {
                languages.add(new Language("IT", getString(R.string.languages_italian)));
            }
            if ( languageList.get(i).equals("PT")) {
                languages.add(new Language("PT", getString(R.string.languages_portuguese)));
            }
            if ( languageList.get(i).equals("RU")) {
                languages.add(new Language("RU", getString(R.string.languages_russian)));
            }
            if ( languageList.get(i).equals("AR")) {
                languages.add(new Language("AR", getString(R.string.languages_arabic)));
            }
            if ( languageList.get(i).equals("WH")) {
                languages.add(new Language("WH", getString(R.string.languages_uyghur)));
            }
            if (languageList.get(i).equals("TR")) {
                languages.add(new Language("TR", getString(R.string.languages_turkish)));
            }
            if (languageList.get(i).equals("CZ")) {
                languages.add(new Language("CZ", getString(R.string.languages_czech)));
            }
            if (languageList.get(i).equals("EL")) {
                languages.add(new Language("EL", getString(R.string.languages_greece)));
            }
            if (languageList.get(i).equals("DU")) {
                languages.add(new Language("DU", getString(R.string.languages_dutch)));
            }
            if (languageList.get(i).equals("HU")) {
                languages.add(new Language("HU", getString(R.string.languages_hungarian)));
            }
            if (languageList.get(i).equals("JP")) {
                languages.add(new Language("JP", getString(R.string.languages_japanese)));
            }
            if (languageList.get(i).equals("VI")) {
                languages.add(new Language("VI", getString(R.string.languages_vietnamese)));
            }
            if (languageList.get(i).equals("TW")) {
                languages.add(new Language("TW", getString(R.string.languages_chinese_traditional)));
            }
            if (languageList.get(i).equals("CN")) {
                languages.add(new Language("CN", getString(R.string.languages_chinese_simplified)));
            }
        }
        // Can be empty when no code is recognised. In that case initData2 binds an empty adapter
        // with a selected position of -1.
        return languages;
    }
}
