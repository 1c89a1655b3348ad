/*
 * Lists saved data-stream recordings read from the app file path for index 19, opens one for
 * playback, or deletes several in a multi-select mode. The adapter's isShowCheckBox flag is the
 * mode switch. A long press toggles it, and the item click, delete and back handlers all read it.
 * With the flag off, a tap starts DataStreamPlaybackActivity with the item's name. With it on, a
 * tap checks or unchecks that row. isFirstSelect makes the select-all icon alternate between
 * checking every row and clearing all checks.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DtcManageAdapter;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.AppFileUtil;
import com.SoldeLor.nl100.utils.FileUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 功能：回放主界面
 */

public class PlaybackHomeActivity extends BaseActivity {
    private ListView mContentLv;
    private DtcManageAdapter dtcManageAdapter;
    private RelativeLayout mRlSelect;
    private ImageView mEmptyIv;
    private ImageView mIvSelect;
    private TextView mTvSelect;
    /**
     * When true, the next press of the select-all icon checks every row. It is set back to true
     * after a delete and when back leaves select mode.
     */
    private boolean isFirstSelect = true;
    private ImageView mDeleteTv;
    private List<AppData> mData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_playback_data);
        mContentLv = (ListView) findViewById(R.id.lv_playback_home);
        mRlSelect = (RelativeLayout) findViewById(R.id.rl_select);
        mIvSelect = (ImageView) findViewById(R.id.iv_all_select);
        mTvSelect = (TextView) findViewById(R.id.tv_num);
        mDeleteTv = (ImageView) findViewById(R.id.iv_delete);
        mEmptyIv = (ImageView) findViewById(R.id.iv_no_data);
        mTitle.tvTitle.setText(getString(R.string.data_playback));
        initData();

        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    private void initData() {
        // showUI and both listeners call isEmpty on this list, so the loader must return a list
        // and not null.
        mData = AppFileUtil.getUserSaveReportData(AppFilePath.getPath(19));
        showUI();
        initListener();
    }

    private void showUI() {
        // With no recordings, the list view is hidden and the empty-state image shown. The adapter
        // is still built below because the listeners and backPressed use it.
        if (mData.isEmpty()) {
            mContentLv.setVisibility(View.GONE);
            mEmptyIv.setVisibility(View.VISIBLE);
        }
        dtcManageAdapter = new DtcManageAdapter(PlaybackHomeActivity.this, mData);
        // The screen opens outside select mode, so taps open playback until a long press.
        dtcManageAdapter.isShowCheckBox = false;
        mContentLv.setAdapter(dtcManageAdapter);
        dtcManageAdapter.setOnCheckedNumChangeListener(new DtcManageAdapter.OnCheckedNumChangeListener() {
            @Override
            public void onCheckedNumChange(int checkedNum) {
                // Shows the "selected" label, a space, then the count reported by the adapter.
                mTvSelect.setText(getString(R.string.selected) + " " + checkedNum);
            }
        });
        mContentLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (dtcManageAdapter.isShowCheckBox) {
                    // The checkbox states are indexed by list position, so position here must
                    // match the row's index in mData.
                    if (dtcManageAdapter.getSelectCheckBoxs().get(position)) {
                        dtcManageAdapter.selectItem(position, false);
                    } else {
                        dtcManageAdapter.selectItem(position, true);
                    }
                } else {
                    Intent dataPlaybackIntent = new Intent(PlaybackHomeActivity.this, DataStreamPlaybackActivity.class);
                    // 添加参数，显示子项
                    dataPlaybackIntent.putExtra(DataStreamPlaybackActivity.PLAYBACK_FILE_NAME, mData.get(position).appName);
                    startActivity(dataPlaybackIntent);
                }
            }
        });
        mContentLv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // A long press flips select mode each time. notifyDataSetChanged redraws the rows
                // with or without checkboxes, and the select bar is shown or hidden to match.
                // Leaving the mode this way does not clear the checks, unlike backPressed.
                if (dtcManageAdapter.isShowCheckBox) {
                    dtcManageAdapter.isShowCheckBox = false;
                    dtcManageAdapter.notifyDataSetChanged();
                    mRlSelect.setVisibility(View.GONE);
                } else {
                    dtcManageAdapter.isShowCheckBox = true;
                    dtcManageAdapter.notifyDataSetChanged();
                    mRlSelect.setVisibility(View.VISIBLE);
                }
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        });
    }

    private void initListener() {
        mIvSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mData.isEmpty()) {
                    // The flag only alternates on each press. It does not follow checks made by
                    // tapping rows, so after manual checks the next press may still select all.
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
            public void onClick(View v) {
                if (!mData.isEmpty()) {
                    // Checked rows are collected first and removed with one removeAll, so the
                    // positions scanned against the checkbox states stay valid during the loop.
                    // For example, with three rows and positions 0 and 2 checked, only the middle
                    // recording is left in mData.
                    List<AppData> removeData = new ArrayList<>();
                    for (int i = 0; i < mData.size(); i++) {
                        if (dtcManageAdapter.getSelectCheckBoxs().get(i)) {
                            removeData.add(mData.get(i));
                        }
                    }
                    mData.removeAll(removeData);
                    Iterator<AppData> iterator = removeData.iterator();
                    while (iterator.hasNext()) {
                        // Each removed recording's file at appPath is deleted. iterator.remove
                        // empties removeData as the loop goes.
                        FileUtils.deleteFile(iterator.next().appPath);
                        iterator.remove();
                    }
                    // Once the last recording is deleted, the list and select bar are hidden and
                    // the empty-state image is shown.
                    if (mData.isEmpty()) {
                        mContentLv.setVisibility(View.GONE);
                        mEmptyIv.setVisibility(View.VISIBLE);
                        mRlSelect.setVisibility(View.GONE);
                    }
                    // After each delete every check is cleared and the select-all toggle is reset,
                    // so the next press selects all again.
                    dtcManageAdapter.selectUnAllItem();
                    isFirstSelect = true;
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The system back key goes through the same path as the title back arrow, so it leaves
        // select mode before it closes the screen.
        backPressed();
    }

    private void backPressed() {
        // In select mode, back only leaves the mode, clears checks and resets the toggle. The
        // activity closes on a later back press, when the mode is off.
        if (dtcManageAdapter.isShowCheckBox) {
            dtcManageAdapter.isShowCheckBox = false;
            mRlSelect.setVisibility(View.GONE);
            dtcManageAdapter.selectUnAllItem();
            isFirstSelect = true;
        } else {
            dtcManageAdapter.isShowCheckBox = false;
            super.onBackPressed();
        }
    }
}
