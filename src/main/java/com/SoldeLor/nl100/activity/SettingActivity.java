/*
 * Settings screen that shows the current search engine, run mode and version type, and lets the
 * user change each one through a single-choice dialog or open other screens. Each dialog checks
 * the row that matches the stored value: the CommCache query type, the static TYPE_RUN_MODE or
 * Config.VERSION_TYPE. The chosen row is written back, and the matching label method re-reads that
 * value so the label and the state agree. Run mode and version type are static fields shared
 * across the process, while the search type is saved through CommCache. A Handler that opens
 * SystemActivity on message 7 is cleared in onPause.
 */
package com.SoldeLor.nl100.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.Config;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.dialog.RemoveAccountDialog;
import com.SoldeLor.nl100.utils.CheckRequestLocation;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView mTvSearchEngine, mTvRunMode, mTvVersionType;
    public static int TYPE_DOWNLOAD_TYPE = 0;
    /**
     * Process-wide run mode: 0 shows the diagnosis label and 1 the demo label. It defaults to 0,
     * and here only showRunModeDialog writes it, together with RunEnvironmentSetting.isbDemo.
     */
    public static int TYPE_RUN_MODE;
    /**
     * Cached search type, refreshed by getSearchType and used as the preselected row of the search
     * dialog.
     */
    private int typeSearch;
    /**
     * The message code whose handling opens SystemActivity.
     */
    private final int MSG_WAIT_WIFI_CONNECT = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;

        setContentView(R.layout.activity_setting);
        // initView must run after setContentView because it looks up every view by id.
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.settings);
        mTvSearchEngine = (TextView) findViewById(R.id.tv_search_engine);
        mTvRunMode = (TextView) findViewById(R.id.tv_run_mode);
        findViewById(R.id.ll_system_info).setOnClickListener(this);
        findViewById(R.id.ll_search_engine).setOnClickListener(this);
        findViewById(R.id.ll_run_mode).setOnClickListener(this);
        findViewById(R.id.ll_fuzhu).setOnClickListener(this);
        findViewById(R.id.lay_remove_account).setOnClickListener(this);
        findViewById(R.id.ll_yinsizhengce).setOnClickListener(this);
        ((LinearLayout)findViewById(R.id.ll_version_type)).setOnClickListener(this);
        mTvVersionType = (TextView) findViewById(R.id.tv_version_type);
        // Each label method needs its TextView already looked up, so these calls come after the
        // findViewById lines.
        getSearchType();
        getRunModeType();
        setVersionType();
        CommCache.getProduct(this);
    }


    private void getSearchType() {
        typeSearch = CommCache.getQueryType(this);
        // Only 0 and 1 have labels; any other stored value leaves the text as the layout set it.
        if (typeSearch == 0)
            mTvSearchEngine.setText(R.string.search_type_google);
        else if (typeSearch == 1)
            mTvSearchEngine.setText(R.string.search_type_baidu);
    }

    private void getRunModeType() {
        // Same rule as the search label: a mode other than 0 or 1 leaves the text unchanged.
        if(TYPE_RUN_MODE == 0){
            mTvRunMode.setText(getString(R.string.home_item_diagnosis));
        }else if(TYPE_RUN_MODE == 1){
            mTvRunMode.setText(getString(R.string.dialog_setting_demo));
        }

    }

    /**
     * Bound to the looper of the thread that builds the activity. Returning false lets Handler go
     * on to its own handleMessage, which is not overridden here.
     */
    private Handler sHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            switch (message.what) {
                case MSG_WAIT_WIFI_CONNECT:
                    startActivity(new Intent(SettingActivity.this, SystemActivity.class));
                    break;
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onPause() {
        super.onPause();
        // When Config.LINK_TYPE is 1, the dialog handled by dismissDialog is closed on pause.
        if (com.SoldeLor.nl100.config.Config.LINK_TYPE == 1)
            dismissDialog();
        // A null token removes every pending callback and message, so a queued SystemActivity
        // launch cannot fire after the screen is left.
        sHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_yinsizhengce:// 隐私政策
                // Opens the privacy policy page in WebViewActivity with the localized policy
                // title.
                WebViewActivity.actStart(this, "https://www.vendor.example/cn/Privacy.html",
                    getString(R.string.yin_shi_policy));
                break;
            case R.id.ll_system_info:
                // SystemActivity opens only when mCheckRequestLocation returns true; otherwise the
                // click does nothing here.
                if(CheckRequestLocation.mCheckRequestLocation(this)){
                    startActivity(new Intent(this, SystemActivity.class));
                }
                break;
            case R.id.ll_fuzhu:
                startActivity(new Intent(this, MQTTActivity.class));
                break;
            case R.id.ll_search_engine:
                showSearchDialog();
                break;
            case R.id.ll_run_mode:
                showRunModeDialog();
                break;
            case R.id.ll_version_type:
                showVersionTypeDialog();
                break;
            case R.id.lay_remove_account:
                new RemoveAccountDialog(this).show();
                break;
            default:
                break;
        }
    }

    /**
     * Row order matches the TYPE_RUN_MODE values, so the stored mode is passed straight in as the
     * checked index. Cancel closes the dialog without changing anything.
     */
    private void showRunModeDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getString(R.string.setting_run_mode))
            .setSingleChoiceItems(new String[]{getString(R.string.home_item_diagnosis), getString(R.string.dialog_setting_demo)}, TYPE_RUN_MODE, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            // Each choice sets both fields together: isbDemo is true only for row
                            // 1 (demo).
                            TYPE_RUN_MODE = 0;
                            RunEnvironmentSetting.isbDemo = false;
                            break;
                        case 1:
                            TYPE_RUN_MODE = 1;
                            RunEnvironmentSetting.isbDemo = true;
                            break;
                    }
                    // The label is refreshed before dismissing; picking the row that is already
                    // checked just rewrites the same values.
                    getRunModeType();
                    dialog.dismiss();
                }
            }).setNegativeButton(getString(R.string.dialog_cancel), null).show();
    }


    private void showSearchDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getString(R.string.dialog_search_engine))
            .setSingleChoiceItems(new String[]{getString(R.string.search_type_google), getString(R.string.search_type_baidu)}, typeSearch, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case 0:
                            CommCache.saveQueryType(SettingActivity.this, 0);
                            break;
                        case 1:
                            CommCache.saveQueryType(SettingActivity.this, 1);
                            break;
                    }
                    getSearchType();
                    dialog.dismiss();
                }
            }).setNegativeButton(getString(R.string.dialog_cancel), null).show();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }


    private void showVersionTypeDialog(){
        new androidx.appcompat.app.AlertDialog.Builder(this).setTitle(getString(R.string.app_type))
                .setSingleChoiceItems(new String[]{getString(R.string.formal_edition), getString(R.string.history_beta)}, getOrderFromVersion2(), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                Config.VERSION_TYPE = 1;
                                break;
                            case 1:
                                Config.VERSION_TYPE = 0;
                                break;
                        }
                        setVersionType();
                        dialog.dismiss();
                    }
                }).setNegativeButton(getString(R.string.dialog_cancel), null).show();
    }

    /**
     * Maps VERSION_TYPE 1, 2, 3, 0 to positions 0 to 3, for example 3 to 2, and any other value to
     * -1.
     */
    private int getOrderFromVersion(){
        if(Config.VERSION_TYPE==1){
            return 0;
        }else if(Config.VERSION_TYPE==2){
            return 1;
        }else if(Config.VERSION_TYPE==3){
            return 2;
        }else if(Config.VERSION_TYPE==0){
            return 3;
        }
        return -1;
    }

    /**
     * Two-row mapping for the version dialog: 1 gives 0, 0 gives 1, anything else gives -1.
     */
    private int getOrderFromVersion2(){
        if(Config.VERSION_TYPE==1){
            return 0;
        }else if(Config.VERSION_TYPE==0){
            return 1;
        }
        return -1;
    }

    /**
     * Labels all four VERSION_TYPE values; any other value leaves the text unchanged.
     */
    private void setVersionType(){
        if(Config.VERSION_TYPE==1){
            mTvVersionType.setText(R.string.formal_edition);
        }else if(Config.VERSION_TYPE==2){
            mTvVersionType.setText(R.string.beta);
        }else if(Config.VERSION_TYPE==3){
            mTvVersionType.setText(R.string.private_beta);
        }else if(Config.VERSION_TYPE==0){
            mTvVersionType.setText(R.string.history_beta);
        }
    }

}
