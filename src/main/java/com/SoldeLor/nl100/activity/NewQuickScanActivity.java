/*
 * Shows a live quick scan of ECUs by taking BaseQuickScan snapshots from three places: the
 * launching intent, a private broadcast and onNewIntent. Each snapshot has its system names
 * cleaned and its statuses and DTCs tallied in analyzeDiagnoseMessage, and the filtered list is
 * handed to NewQuickScanListAdapter. User actions such as pause/resume, clear, back and item
 * selection become one-byte key codes, which changeOperation forwards as a Bundle with message
 * code 200. The scanType in each snapshot decides which buttons are enabled and whether item
 * clicks and the look/report buttons respond. The scroll position is saved to FlApplication when
 * an item is opened and restored when a later snapshot reports the scan finished.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.NewQuickScanListAdapter;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.DtcCode;
import com.SoldeLor.nl100.entity.NewQuickScan;
import com.SoldeLor.nl100.entity.base.BaseQuickScan;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.MenuListPath;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.ble.api.DataUtil;
import com.google.gson.Gson;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

public class NewQuickScanActivity extends BaseActivity implements View.OnClickListener, DiagnoseInter {
    RecyclerView mContentRv;
    ImageView mControlIv;
    TextView mScanPauseTv;
    ImageView mLookIv;
    ImageView mPrintIv;
    ImageView mClearIv;
    TextView mSysCount;
    TextView mDtcCodeCount;
    TextView mScanEcuTitleIngTv;
    ProgressBar mProgressPb;
    private TextView tvNewQuickScanStatus;
    private List<NewQuickScan> mDatas;
    private List<DtcCode> mDtcDatas;
    /**
     * Unfiltered copy of the latest snapshot list, taken before analyzeDiagnoseMessage drops
     * entries from mDatas.
     */
    private List<NewQuickScan> mOriginalDatas;
    /**
     * Key codes sent as "strClickKey" through changeOperation; -1 is used throughout to mean no
     * button pressed.
     */
    private static final byte KEY_STOP = 29;
    private static final byte KEY_ACTIVATE = 0x01;
    private static final byte KEY_BACK = 0x02;
    private static final byte KEY_CLEAR = 34;
    private static final byte KEY_ITEM = 13;
    /**
     * Static, so the top row's pixel offset and adapter position are shared by every instance and
     * outlive a recreated activity.
     */
    private static int lastOffset;
    private static int lastPosition;
    private NewQuickScanListAdapter mAdapter;
    /**
     * Holds the last key code; the control button leaves it set, and the next scanning-state
     * snapshot sends it again before resetting it to -1.
     */
    private byte STATE_IS_BUTTON = -1;
    private int STATE_ITEM_ID = 0;
    /**
     * Chooses the control button's next code: true sends 29 and flips to false, false sends 1 and
     * flips to true.
     */
    private boolean isStop = true;
    /**
     * Starts at 1, so item clicks and the look/report buttons stay blocked until a snapshot
     * reports 0 (finished) or 2 (paused).
     */
    private int scanType = 0x01;
    private int scanOver = 0;
    private int ecuFault = 0;
    private int DTCCount = 0;
    private BaseQuickScan paramData;
    private List<NewQuickScan> retrunData = new ArrayList<>();
    /**
     * Collects the name of every ECU seen in any snapshot; only the look button removes names from
     * it, and nothing clears it.
     */
    private Set<String> noDtcDatas = new HashSet<>();
    /**
     * Parsed from Key_sysCount; stays 0 when that text is not a number, which also skips the
     * initial "1/N" status text.
     */
    private int mTotalCount = 0;
    private String TAG = "NewQuickScanTest";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_diagnosis_quickscan_new);
        // Views must be bound before initData writes to them, and initUI must create mAdapter
        // before initListener attaches the item listener.
        initView();
        initData();
        initUI();
        initListener();
        registerReceiverUI();
        // 处理Titlebar返回键
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    @Override
    protected void onDataAvailable(byte[] hexData) {
        super.onDataAvailable(hexData);
        // Converts the raw bytes to a hex string and passes it, with this activity as the
        // DiagnoseInter, to the base class.
        super.interrupt(this, DataUtil.byteArrayToHex(hexData));
    }

    private void initData() {
        mDtcDatas = new ArrayList<>();
        mOriginalDatas = new ArrayList<>();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // The assignment and null test are combined; when the extra is missing, no counters or
        // list are set.
        if (null != (paramData = (BaseQuickScan) bundle.getSerializable("GUIPARAM"))) {
            mSysCount.setText("ECUs 0");
            try {
                // For example, Key_sysCount "12" gives mTotalCount 12, a progress maximum of 12
                // and the status text "1/12".
                mTotalCount = Integer.parseInt(paramData.Key_sysCount);
                mProgressPb.setMax(Integer.valueOf(paramData.Key_sysCount));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            if (mTotalCount >= 1) {
                tvNewQuickScanStatus.setText(String.format("%s/%s", "1", paramData.Key_sysCount));
            }
            mDtcCodeCount.setText("DTCs 0");
            // The list is only built on API 24 and up because it uses streams; on older versions
            // mDatas stays unset here.
            if (null != paramData.datas && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // Cuts each name at the first "@@" and trims it, so "Engine @@ x" becomes
                // "Engine"; names without "@@" pass through unchanged.
                mDatas = paramData.datas.stream().map(scan -> {
                    int index = scan.sysName.indexOf("@@");
                    if (index != -1) {
                        scan.sysName = scan.sysName.substring(0, index).trim();
                    }
                    return scan;
                }).collect(Collectors.toList());
            }
        } else {
            Log.d("scanActivity: ", "paramData.datas==null" + ",initData: " + mDatas);
        }
    }

    private void initUI() {
        Log.d(TAG, "initUI: " + mDatas);
        // The adapter gets whatever mDatas holds at this point, which can be null when initData
        // built no list.
        mAdapter = new NewQuickScanListAdapter(this, mDatas);
        mScanEcuTitleIngTv.setText("");
        mContentRv.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mContentRv.setAdapter(mAdapter);
        mContentRv.setItemAnimator(null);
        // Sends the starting no-button state (-1 with item 0) once the list is attached.
        changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
    }

    private void initListener() {
        mControlIv.setOnClickListener(this);
        mLookIv.setOnClickListener(this);
        mPrintIv.setOnClickListener(this);
        mClearIv.setOnClickListener(this);
        mAdapter.setOnItemClickListener(new NewQuickScanListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Rows only respond when the last snapshot said finished (0) or paused (2).
                if (scanType == 0x02 || scanType == 0x00) {
                    LogUtil.i("点击了：" + mDatas.get(position).toString());
                    MenuListPath.getInstance().setMenuClcikName(mDatas.get(position).sysName);
                    STATE_IS_BUTTON = KEY_ITEM;
                    // STATE_ITEM_ID keeps this ECU's id, so later key codes, including back, are
                    // sent with it.
                    STATE_ITEM_ID = mDatas.get(position).sysId;
                    changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                    // Flags the saved location as valid (1) together with the offset and position
                    // last captured by the scroll listener.
                    setLocation(0x01, lastOffset, lastPosition);
                } else {
                    LogUtil.i("扫描中不响应");
                }
            }
        });
    }

    private void setLocation(int bScan, int offset, int position) {
        // Slot 0 is the restore flag, slot 1 the pixel offset and slot 2 the adapter position, as
        // read back by scrollToPosition.
        FlApplication.newQuickScannScrollLocation[0] = bScan;
        FlApplication.newQuickScannScrollLocation[1] = offset;
        FlApplication.newQuickScannScrollLocation[2] = position;
    }

    /**
     * Every button and item action goes through here, so the receiving side always gets both the
     * key and the current item id.
     */
    private void changeOperation(byte btnID, int itemID) {
        Bundle bundle = new Bundle();
        bundle.putByte("strClickKey", btnID);
        bundle.putInt("strItemSelected", itemID);
        LogUtil.i("点击了按钮：" + btnID);
        sendDataToDiagnose(200, bundle);
    }

    private void registerReceiverUI() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.SoldeLor.nl100.NewQuickScanActivity.RECEIVER");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33 and later take an export flag; RECEIVER_NOT_EXPORTED limits delivery to
            // broadcasts from this app.
            registerReceiver(quckScanReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(quckScanReceiver, filter);
        }
    }

    private BroadcastReceiver quckScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.SoldeLor.nl100.NewQuickScanActivity.RECEIVER".equals(intent.getAction())) {
                paramData = null;
                Bundle b = intent.getExtras();
                // Replaces the whole snapshot; all counts and the adapter list below are rebuilt
                // from it rather than merged.
                paramData = (BaseQuickScan) b.getSerializable("GUIPARAM");
                LogUtil.i("UI 接收：" + paramData.toString());
                if (paramData.datas != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        mDatas = paramData.datas.stream().map(scan -> {
                            int index = scan.sysName.indexOf("@@");
                            if (index != -1) {
                                scan.sysName = scan.sysName.substring(0, index).trim();
                            }
                            return scan;
                        }).collect(Collectors.toList());
                    }
                    // Copies the cleaned list before analyzeDiagnoseMessage reassigns mDatas to
                    // the filtered subset that the adapter then shows.
                    mOriginalDatas = new ArrayList<>(mDatas);
                    analyzeDiagnoseMessage(mDatas);
                    mAdapter.setDatas(mDatas);
                    // Progress is the finished count plus one: Key_scanOverCount "3" gives
                    // progress 4, matching the "4/12" text set in analyzeDiagnoseMessage.
                    mProgressPb.setProgress(Integer.parseInt(paramData.Key_scanOverCount) + 1);
                    // scanOver was just recounted by analyzeDiagnoseMessage from entries with
                    // status 0 or 1.
                    mSysCount.setText(String.format("ECUs %d",scanOver));
                } else if (null != mDatas) {
                    mDatas.clear();
                    mAdapter.setDatas(mDatas);
                }
                scanType = paramData.Key_scanType;
                // Finished: hides progress, allows clear, disables the control button and restores
                // the scroll position saved when an item was opened.
                if (scanType == 0x00) {
                    LogUtil.i("扫描结束");
                    mProgressPb.setVisibility(View.GONE);
                    mClearIv.setEnabled(true);
                    mControlIv.setEnabled(false);
                    mScanEcuTitleIngTv.setText("");
                    mControlIv.setImageResource(R.mipmap.meu_ico_stop);
                    isStop = false;
                    tvNewQuickScanStatus.setVisibility(View.GONE);
                    scrollToPosition();
                    // Cleared after the restore so that later finished snapshots do not jump the
                    // list again.
                    FlApplication.newQuickScannScrollLocation[0] = 0;
                } else if (scanType == 0x02) {
                    LogUtil.i("暂停");
                    mClearIv.setEnabled(true);
                    mControlIv.setEnabled(true);
                    // While paused, no pending key is kept, so the next scanning snapshot sends
                    // -1.
                    STATE_IS_BUTTON = -1;
                    mScanEcuTitleIngTv.setText("");
                    mControlIv.setImageResource(R.mipmap.meu_ico_stop);
                    isStop = false;
                } else {
                    LogUtil.i("扫描中");
                    mProgressPb.setVisibility(View.VISIBLE);
                    tvNewQuickScanStatus.setVisibility(View.VISIBLE);
                    mClearIv.setEnabled(false);
                    mControlIv.setEnabled(true);
                    // Sends the pending key once with this snapshot, then resets it so following
                    // snapshots send -1.
                    changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                    STATE_IS_BUTTON = -1;
                }
            }
        }
    };

    private void analyzeDiagnoseMessage(List<NewQuickScan> mData) {
        if (null != retrunData) {
            retrunData.clear();
        }
        // Counters start from zero for each snapshot because every snapshot carries the full list.
        scanOver = 0;
        ecuFault = 0;
        DTCCount = 0;
        if (null == mDtcDatas) {
            mDtcDatas = new ArrayList<>();
        }
        mDtcDatas.clear();
        for (NewQuickScan scan : mData) {
            LogUtil.dt("dong", "datas : " + new Gson().toJson(scan));
            // Adds every name before filtering; the look button later subtracts the names still
            // shown.
            noDtcDatas.add(scan.sysName);
            // Status 0 and 1 count as scanned, 1 and 2 are kept for display, and 2 also names the
            // ECU being scanned; other values are neither counted nor kept.
            switch (scan.status) {
                case 0x00:
                    scan.itemStatus = 0;
                    scanOver++;
                    break;
                case 0x01:
                    scan.itemStatus = 1;
                    scanOver++;
                    retrunData.add(scan);
                    break;
                case 0x02:
                    scan.itemStatus = 2;
                    retrunData.add(scan);
                    mScanEcuTitleIngTv.setText(scan.sysName);
                    break;
            }
            // Any ECU with DTCs gets itemStatus 3 whatever its status, adds to the fault and DTC
            // totals, and has its codes collected into mDtcDatas.
            if (scan.getDtcCount() > 0) {
                DTCCount += scan.getDtcCount();
                ecuFault++;
                scan.itemStatus = 3;
                mDtcDatas.addAll(scan.dtcs);
            }
        }
        // mDatas now holds a copy of retrunData, so only ECUs with status 1 or 2 stay in the list,
        // including ones with DTCs. Status 0 entries are counted but dropped.
        mDatas = new ArrayList<>(retrunData);
        // Parses Key_scanOverCount again, so a non-numeric value throws here, unlike the guarded
        // parse in initData.
        tvNewQuickScanStatus.setText(String.format("%s/%s", Integer.parseInt(paramData.Key_scanOverCount) + 1, paramData.Key_sysCount));
        mDtcCodeCount.setText("DTCs " + DTCCount);
        LogUtil.it("NewQuickScanResult", scanOver + "            " + ecuFault + "          " + DTCCount);
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiverUI in onCreate.
        unregisterReceiver(quckScanReceiver);
    }

    private void backPressed() {
        // Back is sent as key 2 with the current item id.
        STATE_IS_BUTTON = KEY_BACK;
        changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_dia_quickscan_bottom_look_new:
                // While a scan is running, a toast is shown instead of opening results.
                if (scanType != 0x02 && scanType != 0x00) {
                    ToastUtil.showToast(NewQuickScanActivity.this, getString(R.string.dia_toolbar_quick_scan) + "," + getString(R.string.diag_datastram_brokenline_notdata) + "...");
                } else {
                    // Leaves in noDtcDatas only names not in the displayed list, such as status-0
                    // ECUs; the removal persists for later clicks.
                    for (NewQuickScan scan : mDatas) {
                        noDtcDatas.remove(scan.sysName);
                    }
                    LogUtil.dt("dong", "noDTCdatas:  " + noDtcDatas.size() + " :  " + new Gson().toJson(noDtcDatas));
                    Intent intent = new Intent(NewQuickScanActivity.this, QuickTestLookActivity.class);
                    // Both collections are passed as Serializable extras, so the results screen
                    // gets the filtered list and the leftover names.
                    intent.putExtra(QuickTestLookActivity.STATE_DATA, (Serializable) mDatas);
                    intent.putExtra(QuickTestLookActivity.STATE_DATA2, (Serializable) noDtcDatas);
                    startActivity(intent);
                }
                break;
            case R.id.iv_dia_quickscan_bottom_save_pdf_new:
                if (scanType != 0x02 && scanType != 0x00) {
                    ToastUtil.showToast(NewQuickScanActivity.this, getString(R.string.dia_toolbar_quick_scan) + "," + getString(R.string.diag_datastram_brokenline_notdata) + "...");
                } else {
                    mOriginalDatas.isEmpty();
                }
                break;
            case R.id.iv_dia_quickscan_state_bottom_clear:
                // Clear sends key 34, sets the play icon and resets the toggle so the next control
                // press sends 29.
                mControlIv.setImageResource(R.mipmap.meu_ico_play);
                isStop = true;
                STATE_IS_BUTTON = KEY_CLEAR;
                changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                STATE_IS_BUTTON = -1;
                break;
            case R.id.iv_dia_quickscan_state_bottom_new:
                // The icon and label are set for the state the scan enters after the code is sent.
                if (isStop) {
                    STATE_IS_BUTTON = KEY_STOP;
                    mControlIv.setImageResource(R.mipmap.meu_ico_stop);
                    mScanPauseTv.setText(R.string.new_quick_scan_start);
                    isStop = false;
                } else {
                    STATE_IS_BUTTON = KEY_ACTIVATE;
                    mControlIv.setImageResource(R.mipmap.meu_ico_play);
                    mScanPauseTv.setText(R.string.new_quick_scan_pause);
                    isStop = true;
                }
                changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.i("执行了onNewIntent方法");
        setIntent(intent);
        // When launched with "fromHome" true, the current list and state are kept and nothing is
        // sent.
        boolean fromHome = intent.getBooleanExtra("fromHome", false);
        if (!fromHome) {
            paramData = null;
            Bundle b = intent == null ? null : intent.getExtras();
            paramData = b == null ? null : (BaseQuickScan) b.getSerializable("GUIPARAM");
            List<NewQuickScan> scans = paramData == null ? null : paramData.datas;
            // Follows the broadcast path for the list, but sets no progress, counts or button
            // states.
            if (scans != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    mDatas = paramData.datas.stream().map(scan -> {
                        int index = scan.sysName.indexOf("@@");
                        if (index != -1) {
                            scan.sysName = scan.sysName.substring(0, index).trim();
                        }
                        return scan;
                    }).collect(Collectors.toList());
                }
                // Logs the full list once for each entry.
                for (int i = 0; i < mDatas.size(); i++) {
                    Log.d("scanActivity: ", "initData: " + mDatas);
                }
                mOriginalDatas = new ArrayList<>(mDatas);
                analyzeDiagnoseMessage(mDatas);
                mAdapter.setDatas(mDatas);
            }
            // Sends the no-button state so the receiving side is told about the current item after
            // a new intent.
            STATE_IS_BUTTON = (byte) -1;
            changeOperation(STATE_IS_BUTTON, STATE_ITEM_ID);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records this activity as the shared context while it is in front.
        RunEnvironmentSetting.mContext = this;
    }

    private void initView() {
        tvNewQuickScanStatus = findViewById(R.id.tv_new_quick_scan_status);
        mContentRv = findViewById(R.id.rl_diagnosis_quckscan_new);
        mControlIv = findViewById(R.id.iv_dia_quickscan_state_bottom_new);
        mScanPauseTv = findViewById(R.id.tv_scan_pause);
        mLookIv = findViewById(R.id.iv_dia_quickscan_bottom_look_new);
        mPrintIv = findViewById(R.id.iv_dia_quickscan_bottom_save_pdf_new);
        mClearIv = findViewById(R.id.iv_dia_quickscan_state_bottom_clear);
        mSysCount = findViewById(R.id.tv_new_quick_scan_count);
        mDtcCodeCount = findViewById(R.id.tv_new_quick_scan_dtc_count);
        mScanEcuTitleIngTv = findViewById(R.id.tv_new_quick_scan_ecu_title_ing);
        mProgressPb = findViewById(R.id.pb_new_quick_scan_progress);
        // The title comes from a static setting rather than from this screen's intent.
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        mContentRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Captures the position on each scroll state change, so the value saved on an item
                // click reflects the last scroll.
                if (recyclerView.getLayoutManager() != null) {
                    getPositionAndOffset();
                }
            }
        });
    }

    private void getPositionAndOffset() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) mContentRv.getLayoutManager();
        //获取可视的第一个view
        View topView = layoutManager.getChildAt(0);
        if (topView != null) {
            //获取与该view的顶部的偏移量
            lastOffset = topView.getTop();
            //得到该View的数组位置
            lastPosition = layoutManager.getPosition(topView);
        }
    }

    private void scrollToPosition() {
        if (FlApplication.newQuickScannScrollLocation[0] == 0x01) {
            // scrollToPositionWithOffset places the saved position at the saved offset, for
            // example position 5 at -40 puts row 5 forty pixels above the top edge.
            if (mContentRv.getLayoutManager() != null && lastPosition >= 0) {
                ((LinearLayoutManager) mContentRv.getLayoutManager()).scrollToPositionWithOffset(FlApplication.newQuickScannScrollLocation[2], FlApplication.newQuickScannScrollLocation[1]);
            }
        }
    }
}
