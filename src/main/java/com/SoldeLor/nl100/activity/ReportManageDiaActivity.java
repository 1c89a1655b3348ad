/*
 * Shows the saved report files of one category, chosen by an intent extra, and lets the user open
 * a report or select and delete reports. onCreate binds the views and then calls initData, which
 * loads the list through AppFileUtil from an AppFilePath folder index. initData then calls showUI,
 * which builds the adapter and the item listeners, and initListener, which wires the bottom select
 * and delete buttons. The datas list, the adapter's isShowCheckBox flag and isFirstSelect are
 * shared by these handlers. A back press first leaves selection mode and only finishes the screen
 * when not selecting.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DtcManageAdapter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ReportManageDiaActivity extends BaseActivity {

    public static final String TYPE_QUICK_SCAN = "quickscan";
    public static final String TYPE_DTC_INFO = "dtcinfo";
    public static final String TYPE_DATA_STREAM = "datastream";
    /**
     * Key of the intent extra, not a category; its value is one of the other four constants.
     */
    public static final String TYPE_REPORT = "type_report";
    public static final String TYPE_DATA_ECUINFO = "ecuinfo";

    ImageView mDeleteTv;
    ImageView mSelectTv;
    LinearLayout mBottomLl;
    ListView mContentLv;
    ImageView mEmptyIv;
    private DtcManageAdapter dtcManageAdapter;
    private List<AppData> datas;
    /**
     * True means the next tap on the select button selects every item; false means it clears them.
     */
    private boolean isFirstSelect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_datamanage_dtc);
        mContentLv = findViewById(R.id.lv_manage_dtc_home);
        mBottomLl = findViewById(R.id.ll_manage_dtc_bottom);
        mSelectTv = findViewById(R.id.iv_manage_dtc_bottom_select);
        mDeleteTv = findViewById(R.id.iv_manage_dtc_bottom_delete);
        mEmptyIv = findViewById(R.id.iv_manage_no_data);
        mTitle.tvTitle.setText(getString(R.string.dia_toolbar_report_manage));
        // Runs after the views are bound, because showUI and initListener use them.
        initData();
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    /**
     * Initialize data
     */
    private void initData() {
        datas = new ArrayList<>();
        String type = getIntent().getStringExtra(TYPE_REPORT);
        // A missing or empty extra returns here and skips showUI and initListener, so the list
        // gets no adapter or listeners.
        if (TextUtils.isEmpty(type)) {
            return;
        }
        // Each category maps to its own folder index; an unknown value keeps the empty list but
        // still builds the UI.
        switch (type) {
            case TYPE_QUICK_SCAN:
                datas = AppFileUtil.getUserSaveReportData(AppFilePath.getPath(13));
                break;
            case TYPE_DTC_INFO:
                datas = AppFileUtil.getUserSaveReportData(AppFilePath.getPath(11));
                break;
            case TYPE_DATA_STREAM:
                datas = AppFileUtil.getUserSaveReportData(AppFilePath.getPath(14));
                break;
            case TYPE_DATA_ECUINFO:
                datas = AppFileUtil.getUserSaveReportData(AppFilePath.getPath(15));
                break;
            default:
                break;
        }
        showUI();
        initListener();
    }

    /**
     * list show ui
     */
    private void showUI() {
        // The adapter is still set on an empty list, so the later handlers find one.
        if (datas.isEmpty()) {
            mContentLv.setVisibility(View.GONE);
            mEmptyIv.setVisibility(View.VISIBLE);
        }
        dtcManageAdapter = new DtcManageAdapter(this, datas);
        // The screen starts in browse mode with no checkboxes shown.
        dtcManageAdapter.isShowCheckBox = false;
        mContentLv.setAdapter(dtcManageAdapter);
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (dtcManageAdapter.isShowCheckBox) {
                    // In selection mode a tap flips the checkbox at position i, based on its
                    // current state.
                    if (dtcManageAdapter.getSelectCheckBoxs().get(i)) {
                        dtcManageAdapter.selectItem(i, false);
                    } else {
                        dtcManageAdapter.selectItem(i, true);
                    }
                } else {
                    //click item
                    Intent intent = new Intent(ReportManageDiaActivity.this, DTCNetWorkActivity.class);
                    intent.putExtra(DTCNetWorkActivity.UI_TYPE, DTCNetWorkActivity.TYPE_REPORT);
                    // In browse mode the tapped entry's file path is passed to DTCNetWorkActivity
                    // to show that report.
                    String filePath = datas.get(i).appPath;
                    intent.putExtra(DTCNetWorkActivity.REPORT_PATH, filePath);
                    startActivity(intent);
                }
            }
        });
        mContentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A long press toggles selection mode and the bottom bar together, and returning
                // true consumes the event so no click also fires.
                if (dtcManageAdapter.isShowCheckBox) {
                    dtcManageAdapter.isShowCheckBox = false;
                    dtcManageAdapter.notifyDataSetChanged();
                    mBottomLl.setVisibility(View.GONE);
                } else {
                    dtcManageAdapter.isShowCheckBox = true;
                    dtcManageAdapter.notifyDataSetChanged();
                    mBottomLl.setVisibility(View.VISIBLE);
                }
                return true;
            }
        });
    }

    /**
     * bottom button event
     */
    private void initListener() {
        mSelectTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!datas.isEmpty()) {
                    // Alternates on each tap: the first tap selects all, the second clears all,
                    // the third selects all again.
                    if (isFirstSelect) {
                        dtcManageAdapter.selectAllItem();
                        isFirstSelect = false;
                    } else {
                        dtcManageAdapter.selectUnAllItem();
                        isFirstSelect = true;
                    }
                }
            }
        });

        mDeleteTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!datas.isEmpty()) {
                    // Selected items are collected by position before anything is removed, because
                    // removing inside this index loop would shift the positions of later items.
                    List<AppData> chooseData = new ArrayList<>();
                    for (int i = 0; i < datas.size(); i++) {
                        if (dtcManageAdapter.getSelectCheckBoxs().get(i)) {
                            chooseData.add(datas.get(i));
                        }
                    }
                    datas.removeAll(chooseData);
                    // Files are deleted only after their entries leave the list, and
                    // iterator.remove empties chooseData as it goes.
                    Iterator<AppData> iterator = chooseData.iterator();
                    while (iterator.hasNext()) {
                        FileUtils.deleteFile(iterator.next().appPath);
                        iterator.remove();
                    }
                    // When every entry was deleted, the empty image replaces the list and the
                    // bottom bar is hidden.
                    if (datas.isEmpty()) {
                        mContentLv.setVisibility(View.GONE);
                        mEmptyIv.setVisibility(View.VISIBLE);
                        mBottomLl.setVisibility(View.GONE);
                    }
                    // Clears the selection and resets the toggle so the next select tap selects
                    // all again.
                    dtcManageAdapter.selectUnAllItem();
                    isFirstSelect = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    private void backPressed() {
        // In selection mode back only leaves that mode and clears the selection, and the activity
        // stays open.
        if (dtcManageAdapter.isShowCheckBox) {
            dtcManageAdapter.isShowCheckBox = false;
            mBottomLl.setVisibility(View.GONE);
            dtcManageAdapter.selectUnAllItem();
            isFirstSelect = true;
        } else {
            dtcManageAdapter.isShowCheckBox = false;
            super.onBackPressed();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Sets this activity as RunEnvironmentSetting's context on each resume, so it is current
        // while this screen is in front.
        RunEnvironmentSetting.mContext = this;
    }
}
