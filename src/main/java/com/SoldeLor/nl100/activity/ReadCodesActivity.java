/*
 * Reads diagnostic trouble codes from the vehicle as a chain of asynchronous requests. It asks for
 * the freeze-frame code first, then confirmed codes, then pending codes, and asks for current
 * codes only when OBDParameter.bCurBUS_ID is 2 or 6. Each stage's codes get explanations from a
 * bundled SQLite database, and mergeData joins the stages into mData, grouped by system, combining
 * the statuses of codes seen in more than one stage. The isReading flag gates the chain so a
 * second read cannot start over a running one. Codes starting P1, P3 or U1 lead to a brand choice
 * and a second, brand-specific lookup; results can be exported as a report or cleared from the
 * vehicle.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ExpandableListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.ReadCodesAdapter;
import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.bean.TroubleCodeBean;
import com.SoldeLor.nl100.command.common.ClearTroubleCodeObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroubleCurrentCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroubleFreezeCodesObdCommand;
import com.SoldeLor.nl100.command.control.TroublePendingCodesObdCommand;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.ReadDTC;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ReadCodesActivity extends BaseActivity implements View.OnClickListener {
    private ExpandableListView mLv;
    private ReadCodesAdapter mAdapter;
    /**
     * Groups shown by the adapter; cleared when a read starts and refilled only by mergeData, so
     * the list stays empty while the stages run.
     */
    private List<SystemBean> mData;
    private CmdDataUtil mUtil;
    /**
     * Flat list of every code bean that got an explanation in getCodeInfo, across all stages; the
     * manufacturer-prefix check and the exported report both read from it.
     */
    private List<TroubleCodeBean> mCodeData;
    /**
     * Code reported by the freeze-frame command; each exported code equal to it is flagged as the
     * freeze code.
     */
    private String mFreezeCode;
    private List<SystemBean> mConfirmData;
    private List<SystemBean> mPendingData;
    /**
     * Stays null unless the current-code stage has run, which is why mergeData checks it before
     * use.
     */
    private List<SystemBean> mCurrentData;
    /**
     * True from the start of getData until the last stage finishes; each stage method returns at
     * once when it is false.
     */
    private boolean isReading;
    private String mDbName;
    private int mDbRes;
    /**
     * Set by the database-copy callback; when false, both explanation lookups are skipped.
     */
    private boolean mIsDBOk;
    /**
     * Brand picked in ChooseCarActivity; once set, later merges reuse it instead of opening the
     * picker again.
     */
    private String mCar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_readcodes);
        // initFile must run before initDb, which uses the database name and raw resource it picks.
        initFile();
        mCodeData = new ArrayList<>();
        initDb();
        initView();
        showDialog();
        getData();
        // ReceiveNum is set to 0xFF while this screen is open and set back to 1 in onDestroy.
        OBDParameter.ReceiveNum = 0xFF;
    }

    private void initFile() {
        // The file name and raw resource are chosen together, so the copied database always
        // matches the name opened later.
        boolean isChina = AppFilePath.getPath(0).equals("CN");
        mDbName = isChina ? "code_cn.bin" : "code.bin";
        mDbRes = isChina ? R.raw.code_cn : R.raw.code;
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.read_dtc);
        mLv = findViewById(R.id.lv_readcodes_activity);
        findViewById(R.id.iv_print).setOnClickListener(this);
        findViewById(R.id.iv_report).setOnClickListener(this);
        findViewById(R.id.iv_clear).setOnClickListener(this);
        mData = new ArrayList<>();
        mAdapter = new ReadCodesAdapter(this, mData);
        mLv.setAdapter(mAdapter);
        mUtil = new CmdDataUtil(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    private void initDb() {
        FileUtils.initDatabase(mDbName, mDbRes, new FileUtils.Callback() {
            @Override
            public void onResult(boolean isOk) {
                // The flag only records the outcome; a lookup that runs before this callback sees
                // the default false and skips explanations.
                mIsDBOk = isOk;
            }
        });
    }

    private void getData() {
        // Ignores a new request while the stage chain is still running, for example a second tap
        // after clearing.
        if (isReading) {
            return;
        }
        mData.clear();
        mCodeData.clear();
        isReading = true;
        TroubleFreezeCodesObdCommand freezeCodesObdCommand = new TroubleFreezeCodesObdCommand();
        mUtil.getData(freezeCodesObdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                freezeCodesObdCommand.setRawData(result);
                freezeCodesObdCommand.getFormattedResult();
                mFreezeCode = freezeCodesObdCommand.getmCode();
                mAdapter.setFreezeCode(mFreezeCode);
                // The confirmed stage starts whatever the freeze-frame result was.
                getConfirmCode(0);
            }
        });

    }

    /**
     * Retries only when the command returns no codes and isNeedAgain() asks for it, so with times
     * running from 0 up to 100 there are at most 101 attempts.
     */
    private void getConfirmCode(final int times) {
        if (!isReading) {
            return;
        }
        // give up retrying and move on to the next stage
        if (times > 100) {
            getPendingCode(0);
            return;
        }
        final TroubleCodesObdCommand cmd = new TroubleCodesObdCommand();
        mUtil.getData(cmd.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                cmd.setRawData(result);
                cmd.getFormattedResult();
                mConfirmData = cmd.getCodes();
                if (mConfirmData.size() > 0) {
                    // Codes found are explained with status 0; getCodeInfo finishes before the
                    // pending stage is started below.
                    getCodeInfo(mConfirmData, 0);
                } else if (cmd.isNeedAgain()) {
                    getConfirmCode(times + 1);
                    return;
                }
                getPendingCode(0);
            }
        });
    }

    private void getPendingCode(final int times) {
        if (!isReading) {
            return;
        }
        if (times > 100) {
            readCurrentCodesOrFinish();
            return;
        }
        final TroublePendingCodesObdCommand cmd = new TroublePendingCodesObdCommand();
        mUtil.getData(cmd.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                cmd.setRawData(result);
                cmd.getFormattedResult();
                mPendingData = cmd.getCodes();
                if (mPendingData.size() > 0) {
                    // Pending codes are tagged with status 1.
                    getCodeInfo(mPendingData, 1);
                } else if (cmd.isNeedAgain()) {
                    getPendingCode(times + 1);
                    return;
                }
                readCurrentCodesOrFinish();
            }
        });
    }

    private void readCurrentCodesOrFinish() {
        // Only bus IDs 2 and 6 get a current-code stage; for others no later stage will merge, so
        // merging and ending the read happen here.
        if (OBDParameter.bCurBUS_ID == 2 || OBDParameter.bCurBUS_ID == 6) {
            getCurrentCode(0);
        } else {
            mergeData();
            isReading = false;
            dismissDialog();
        }
    }

    private void getCurrentCode(final int times) {
        if (!isReading) {
            return;
        }
        if (times > 100) {
            mergeData();
            isReading = false;
            dismissDialog();
            return;
        }
        final TroubleCurrentCodesObdCommand cmd = new TroubleCurrentCodesObdCommand();
        mUtil.getData(cmd.getCommand(), true, new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                cmd.setRawData(result);
                cmd.getFormattedResult();
                mCurrentData = cmd.getCodes();
                // With codes, mergeData is reached through getCodeInfo, which merges for status 2;
                // with none and no retry it is called directly, and either way the read ends
                // below.
                if (mCurrentData.size() > 0) {
                    getCodeInfo(mCurrentData, 2);
                } else {
                    if (cmd.isNeedAgain()) {
                        getCurrentCode(times + 1);
                        return;
                    }
                    mergeData();
                }
                isReading = false;
                dismissDialog();
            }
        });
    }

    /**
     * Tags each code bean with the stage status, sets its explanation to the TITLE from table CODE
     * for the exact code or to the unknown string when no row matches, and appends it to
     * mCodeData. When the database is not ready, the beans get no status or explanation and are
     * not added, though a status-2 call still merges.
     */
    private void getCodeInfo(List<SystemBean> list, int status) {
        if (!mIsDBOk) {
            if (status == 2) {
                mergeData();
            }
            return;
        }
        SQLiteDatabase database = openOrCreateDatabase(mDbName,
                MODE_PRIVATE, null);
        for (int i = 0; i < list.size(); i++) {
            for (int j = 0; j < list.get(i).getData().size(); j++) {
                TroubleCodeBean bean = list.get(i).getData().get(j);
                bean.addStatus(status);
                // Only the first returned row is used as the explanation.
                Cursor cursor = database.query(true, "CODE", new String[]{"TITLE"},
                        "CODE = ?", new String[]{list.get(i).getData().get(j).getCode()}, null, null, null, null);
                if (cursor.moveToNext()) {
                    bean.setExplain(cursor.getString(0));
                } else {
                    bean.setExplain(getString(R.string.unknown));
                }
                mCodeData.add(bean);
                cursor.close();
            }
        }
        database.close();
        // Status 2 is the last stage, so the merge is started from here.
        if (status == 2) {
            mergeData();
        }
    }

    /**
     * Starts from the confirmed groups and folds in pending and current groups; a group equal to
     * one already in mData has its codes merged in rather than being added twice. Example:
     * confirmed group A holds P0101 and pending group A holds P0101 and P0200, so group A gets
     * status 1 added to P0101 and P0200 appended.
     */
    private void mergeData() {
        mData.addAll(mConfirmData);
        for (SystemBean bean : mPendingData) {
            if (!mData.contains(bean)) {
                mData.add(bean);
            } else {
                for (SystemBean s : mData) {
                    if (s.equals(bean)) {
                        merge(s.getData(), bean.getData());
                    }
                }
            }
        }
        if (mCurrentData != null) {
            for (SystemBean bean : mCurrentData) {
                if (!mData.contains(bean)) {
                    mData.add(bean);
                } else {
                    for (SystemBean s : mData) {
                        if (s.equals(bean)) {
                            merge(s.getData(), bean.getData());
                        }
                    }
                }
            }
        }
        // manufacturer-specific codes need a brand-specific description
        boolean isPbu = false;
        // One matching code is enough, so the scan stops at the first.
        for (TroubleCodeBean bean : mCodeData) {
            if (bean.getCode().startsWith("P1") || bean.getCode().startsWith("P3")
                    || bean.getCode().startsWith("U1")) {
                isPbu = true;
                break;
            }
        }
        if (isPbu) {
            if (mCar != null) {
                getCustomData();
            } else {
                Intent intent = new Intent(this, ChooseCarActivity.class);
                // The brand picker returns through onActivityResult with request code 1.
                startActivityForResult(intent, 1);
            }
        } else {
            if (mData.size() > 0) {
                mAdapter.notifyDataSetChanged();
                // The delayed message expands every group once the list has been redrawn.
                mhandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                // No codes in any stage: the dialog's OK button closes the screen.
                CustomDialog dialog = new CustomDialog(this);
                dialog.show();
                dialog.setHintText(R.string.no_trouble_code);
                dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        finish();
                    }
                });
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            mCar = data.getStringExtra("car");
            if (mCar != null && mCar.equals("Other Brand")) {
                mAdapter.notifyDataSetChanged();
                mhandler.sendEmptyMessageDelayed(1, 1000);
            } else {
                getCustomData();
            }
        } else if (resultCode == RESULT_CANCELED) {
            finish();
        }
    }

    /**
     * For every code in mData, scans the CUSTOM rows for that code and takes the DEFINITION of the
     * first row whose BRAND contains mCar as a substring, so a BRAND value listing several brands
     * matches when mCar appears in it. Codes with no matching row keep their generic explanation.
     */
    private void getCustomData() {
        if (!mIsDBOk) {
            return;
        }
        SQLiteDatabase database = openOrCreateDatabase(mDbName,
                MODE_PRIVATE, null);
        for (int i = 0; i < mData.size(); i++) {
            for (int j = 0; j < mData.get(i).getData().size(); j++) {
                TroubleCodeBean bean = mData.get(i).getData().get(j);
                Cursor cursor = database.query(true, "CUSTOM", new String[]{"BRAND", "DEFINITION"},
                        "CODE = ?", new String[]{mData.get(i).getData().get(j).getCode()}, null, null, null, null);
                while (cursor.moveToNext()) {
                    String brand = cursor.getString(0);
                    if (brand.contains(mCar)) {
                        bean.setExplain(cursor.getString(1));
                        break;
                    }
                }
                cursor.close();
            }
        }
        database.close();
        mAdapter.notifyDataSetChanged();
        mhandler.sendEmptyMessageDelayed(1, 1000);
    }

    /**
     * Codes missing from old are appended; for a code already there, the incoming status is added
     * to every equal entry in old.
     */
    private void merge(List<TroubleCodeBean> old, List<TroubleCodeBean> current) {
        for (TroubleCodeBean bean : current) {
            if (!old.contains(bean)) {
                old.add(bean);
            } else {
                for (TroubleCodeBean s : old) {
                    if (s.equals(bean)) {
                        s.addStatus(bean.getStatus());
                    }
                }
            }
        }
    }

    /**
     * Expands every group in the list; the message's contents are not read.
     */
    Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int count = mAdapter.getGroupCount();
            for (int i = 0; i < count; i++) {
                mLv.expandGroup(i);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_print:
                saveDataInfoPDF();
                break;
            case R.id.iv_report:
                Intent reportHistoryIntent = new Intent(ReadCodesActivity.this,
                        ReportManageDiaActivity.class);
                reportHistoryIntent.putExtra("type_report", "dtcinfo");
                startActivity(reportHistoryIntent);
                break;
            case R.id.iv_clear:
                // Clearing is refused while a read is in progress.
                if (!isReading) {
                    showClearDialog();
                }
                break;
        }
    }

    private void saveDataInfoPDF() {
        // With nothing shown, no report is created and no toast appears.
        if (mData.size() == 0) {
            return;
        }
        List<ReadDTC> dtcList = new ArrayList<>();
        String status = "";
        // A bean whose explanation equals one of the confirmed, pending or current header strings
        // is not exported. Every other bean is exported with the status of the stage it was read
        // in, the first in its status list (0 confirmed, 1 pending, 2 current).
        for (int i = 0; i < mCodeData.size(); i++) {
            TroubleCodeBean bean = mCodeData.get(i);
            if (getString(R.string.confirmed_codes).equals(bean.getExplain())) {
                status = getString(R.string.confirmed);
            } else if (getString(R.string.pending_codes).equals(bean.getExplain())) {
                status = getString(R.string.pending);
            } else if (getString(R.string.current_codes).equals(bean.getExplain())) {
                status = getString(R.string.current);
            } else {
                int stage = bean.getStatus().get(0);
                status = getString(stage == 0 ? R.string.confirmed : stage == 1 ? R.string.pending : R.string.current);
                ReadDTC dtc = new ReadDTC();
                dtc.dtcName = bean.getCode();
                dtc.dtcStatus = status;
                dtc.dtcDescribe = bean.getExplain();
                // The freeze flag is true only for the code that equals the freeze-frame code.
                dtc.bFlagFreezeDTC = bean.getCode().equals(mFreezeCode);
                dtcList.add(dtc);
            }
        }
        // The report is built from mCodeData, so codes that got no explanation because the
        // database was unavailable are left out.
        CreateReportUtil.createHtmlReportDTC(this, dtcList);
        ToastUtil.showToast(this, getString(R.string.save_image_suc));
    }

    public void showClearDialog() {
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setHintText(R.string.clear_tip);
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCodes();
                dialog.dismiss();
            }
        });
    }

    private void clearCodes() {
        showDialog();
        mLoadingDialog.setText("");
        // Clearing the flag before sending lets the getData call that follows a successful clear
        // pass its guard, and any stage method entered meanwhile returns early.
        isReading = false;
        final ClearTroubleCodeObdCommand cmd = new ClearTroubleCodeObdCommand();
        mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                cmd.setRawData(result);
                String res = cmd.getFormattedResult();
                // A formatted result containing "44" counts as success and starts a fresh read to
                // refresh the list; any other result ends loading and shows the not-cleared
                // dialog.
                if (res.contains("44")) {
                    ToastUtil.showToast(ReadCodesActivity.this,
                            getString(R.string.clear_success));
                    getData();
                } else {
                    dismissDialog();
                    final CustomDialog dialog = new CustomDialog(ReadCodesActivity.this);
                    dialog.show();
                    dialog.setHintText(getString(R.string.code_not_cleared));
                    dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Restores the ReceiveNum value changed in onCreate before the activity is torn down.
        OBDParameter.ReceiveNum = 1;
        super.onDestroy();
    }
}
