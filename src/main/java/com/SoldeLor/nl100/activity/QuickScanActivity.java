/*
 * Shows a quick-scan list built from a flat string array sent by the diagnosis side, and reports
 * each user action back to it. Rows come first from the launch intent's "GUIPARAM" extra, later
 * from a broadcast or onNewIntent, and each time the array is paired into QuickScan rows. Each
 * action (row tap, start/stop, back) goes out through changeOperation as a key byte plus the last
 * tapped position. STATE_IS_BUTTON holds the pending key until a data refresh sends it and resets
 * it to -1. The broadcast receiver registered in onCreate is unregistered in onDestroy.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.QuickScanListAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.QuickScan;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.view.RadarScanView;
import com.ble.api.DataUtil;

import java.util.ArrayList;
import java.util.List;

public class QuickScanActivity extends BaseActivity implements View.OnClickListener, DiagnoseInter {
    /**
     * Values sent under "strClickKey" by changeOperation; the initial -1 in STATE_IS_BUTTON means
     * no key is pending.
     */
    private static final byte KEY_ITEM = (byte) 0x0D;
    private static final byte KEY_STOP = (byte) 0x1D;
    private static final byte KEY_ACTIVATE = (byte) 0x01;
    private static final byte KEY_BACK = (byte) 0x02;
    ListView mContentLv;
    HorizontalScrollView mHorizontalScrollView;
    TextView mTitleNameTv;
    ImageView mControlIv, mSavePDFIv, mLookIv;// 播放
    RadarScanView mRadarScanRsv;// 扫描
    LinearLayout mRadarLl;
    private QuickScanListAdapter mQuckScanAdapter;
    private List<QuickScan> UIdatas;
    private QuickScan paramData;
    /**
     * Pending key; a refresh from the broadcast or onNewIntent sends it once, then resets it to
     * -1.
     */
    private byte STATE_IS_BUTTON = -1;
    /**
     * Last tapped row index; it is never reset, so stop, play and back also carry it.
     */
    private int STATE_ITEM_ID = 0;
    /**
     * True while the next click on the control button sends KEY_STOP; each click flips it and
     * swaps the icon.
     */
    private boolean isStop = true; //启动和停止键
    /*
     * GUI接收信息
     * */
    private BroadcastReceiver quckScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.SoldeLor.nl100.ActivityQuckScan.RECEIVER".equals(intent.getAction())) {
                paramData = null;
                Bundle bundle = intent.getExtras();
                paramData = (QuickScan) bundle.getSerializable("GUIPARAM");
                // A broadcast that repeats the previous contents only stops the radar animation
                // and hides its panel; the rows are not rebuilt and no key is sent.
                if (isOldEqual(paramData.contents)) {//内容未变化时停止扫描动画
                    mRadarScanRsv.stopScanAnimator();
                    mRadarLl.setVisibility(View.GONE);
                } else {
                    UIdatas = analyzeDiagnoseMessage(paramData.contents);
                    showRows();
                    // Sends the pending key with the new rows, then clears it so a later refresh
                    // does not send the same key again.
                    changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                    STATE_IS_BUTTON = -1;
                }
            }
        }
    };
    // 上一次收到的内容，用于和新内容比较
    String[] oldContent = new String[]{""};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_quickscan);
        mContentLv = findViewById(R.id.lv_diagnosis_quckscan);
        mHorizontalScrollView = findViewById(R.id.hsv_quckscan_title);
        mTitleNameTv = findViewById(R.id.tv_quckscan_title_name);
        mControlIv = findViewById(R.id.iv_dia_quickscan_state_bottom);
        mSavePDFIv = findViewById(R.id.iv_dia_quickscan_bottom_save_pdf);
        mLookIv = findViewById(R.id.iv_dia_quickscan_bottom_look);
        mRadarScanRsv = findViewById(R.id.rsv_quick_scan_radar);
        mRadarLl = findViewById(R.id.ll_radar_scan_content);
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        // initData must run before initUI, because initUI builds the adapter only when initData
        // has filled UIdatas.
        initData();
        initUI();
        initListener();
        registReceiverUI();
        // 设置返回监听
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        // Incoming device bytes are passed on as a hex string.
        super.interrupt(this,DataUtil.byteArrayToHex(data));
    }

    private void initData() {
        // The radar animation runs from here until a broadcast repeats the previous contents.
        mRadarScanRsv.startScanAnimator();
        Bundle bundle = getIntent().getExtras();
        paramData = (QuickScan) bundle.getSerializable("GUIPARAM");
        // Without "GUIPARAM", UIdatas stays null; initUI then sets no adapter, and showRows
        // creates one on the first refresh.
        if (paramData != null) {
            UIdatas = analyzeDiagnoseMessage(paramData.contents);
            setTitlePath(paramData.title);
        }
    }

    private void initUI() {
        if (UIdatas != null) {
            mQuckScanAdapter = new QuickScanListAdapter(this, UIdatas);
            mContentLv.setAdapter(mQuckScanAdapter);
        }
        // Sends key -1 with position 0 before any user action has happened.
        changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
    }

    private void initListener() {
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Stores the tapped row's leftName in the menu path before KEY_ITEM is sent for
                // that position.
                MenuListPath.getInstance().setMenuClcikName(mQuckScanAdapter.getData().get(position).leftName);
                STATE_IS_BUTTON = KEY_ITEM;
                STATE_ITEM_ID = position;
                changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
            }
        });
        mControlIv.setOnClickListener(this);
        mSavePDFIv.setOnClickListener(this);
        mLookIv.setOnClickListener(this);
    }

    /*
     * 设置路径名
     * */
    private void setTitlePath(String title) {
        MenuListPath.getInstance().addMenu(this, title);
        mTitleNameTv.setText(title);
        // The scroll is posted so it runs after the new title is laid out, leaving the view
        // scrolled to its right end.
        mHorizontalScrollView.post(new Runnable() {
            @Override
            public void run() {
                mHorizontalScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });
    }

    /*
     * 动作转换
     * */
    private void changeOperation(byte action, int position) {
        // The diagnosis side reads the action under "strClickKey" and the row under
        // "strItemSelected"; each action uses code 100.
        Bundle bundle = new Bundle();
        bundle.putByte("strClickKey", action);
        bundle.putInt("strItemSelected", position);
        sendDataToDiagnose(100, bundle);
    }

    /**
     * 注册广播接收
     */
    private void registReceiverUI() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SoldeLor.nl100.ActivityQuckScan.RECEIVER");
        registerReceiver(quckScanReceiver, filter);
    }

    /*
     * 判断与之前内容是否是一样的
     * */
    private boolean isOldEqual(String[] newContent) {
        // Returns true only when both arrays have the same length and every element is equal.
        // Newer contents are always stored. Example: old {"A","1"} and new {"A","2"}: i=0 matches,
        // i=1 differs, so the result is false. Two empty arrays also give false, because the loop
        // never runs.
        boolean isEquals = false;
        if (newContent.length == oldContent.length) {
            for (int i = 0; i < newContent.length; i++) {
                if (newContent[i].equals(oldContent[i])) {
                    isEquals = true;
                } else {
                    isEquals = false;
                    oldContent = newContent;
                    break;
                }
            }
        }
        oldContent = newContent;
        return isEquals;
    }

    /*
     * 解析数据
     * */
    private List<QuickScan> analyzeDiagnoseMessage(String[] content) {
        // Takes two elements per row: content[i++] and then content[i], and the loop's own i++
        // moves on to the next pair. Example: {"ECU","OK","ABS","Err"} gives (ECU,OK) and
        // (ABS,Err). The count must be even, or the last read throws
        // ArrayIndexOutOfBoundsException.
        QuickScan mSystemScan;
        List<QuickScan> data = new ArrayList<>();
        for (int i = 0; i < content.length; i++) {
            mSystemScan = new QuickScan(content[i++], content[i]);
            data.add(mSystemScan);
        }
        return data;
    }

    @Override
    public void onBackPressed() {
        // System back and the title back icon both go through backPressed, which only sends
        // KEY_BACK; neither calls finish or super.onBackPressed here.
        backPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        unregisterReceiver(quckScanReceiver);
    }

    /**
     * 返回事件处理
     */
    private void backPressed() {
        // STATE_IS_BUTTON stays KEY_BACK until the next refresh sends it again and then clears it.
        STATE_IS_BUTTON = KEY_BACK;
        changeOperation(KEY_BACK, STATE_ITEM_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dia_quickscan_state_bottom: //启动停止按钮
                if (isStop) {
                    STATE_IS_BUTTON = KEY_STOP;
                    mControlIv.setImageResource(R.mipmap.meu_ico_stop);
                    isStop = false;
                } else {
                    STATE_IS_BUTTON = KEY_ACTIVATE;
                    mControlIv.setImageResource(R.mipmap.meu_ico_play);
                    isStop = true;
                }
                changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                break;
            case R.id.iv_dia_quickscan_bottom_save_pdf: // 生成报告
                // No report is written while there are no rows.
                if (UIdatas != null && !UIdatas.isEmpty()) {
                    CreateReportUtil.createHtmlReportQuickTest(this, UIdatas);
                    ToastUtil.showToast(this, getString(R.string.save_image_suc));
                }
                break;
            case R.id.iv_dia_quickscan_bottom_look: // 查看报告
                Intent it = new Intent(this, ReportManageDiaActivity.class);
                // The report list is opened with the "quickscan" type.
                it.putExtra("type_report", "quickscan");
                startActivity(it);
                break;
        }
    }

    /** Shows UIdatas, on a new adapter when the screen has none yet. */
    private void showRows() {
        if (mQuckScanAdapter == null) {
            mQuckScanAdapter = new QuickScanListAdapter(this, UIdatas);
            mContentLv.setAdapter(mQuckScanAdapter);
        } else {
            mQuckScanAdapter.setData(UIdatas);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("执行了onNewIntent方法");
        setIntent(intent);
        // An intent carrying "fromHome" true keeps the current rows and sends nothing.
        if (!intent.getBooleanExtra("fromHome", false)) {
            paramData = null;
            Bundle bundle = intent.getExtras();
            paramData = (QuickScan) bundle.getSerializable("GUIPARAM");
            UIdatas = analyzeDiagnoseMessage(paramData.contents);
            showRows();
            changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
            STATE_IS_BUTTON = -1;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Each resume sets this activity as RunEnvironmentSetting's current context.
        RunEnvironmentSetting.mContext = this;
    }
}
