/*
 * Lets the user pick which supported live data items belong to one group, either a new group or an
 * existing one passed in by the caller, and returns the result as a LiveBean in the "live" extra.
 * If FlApplication already holds the supported PID list, the list is built at once. Otherwise the
 * five support PIDs are queried in sequence first and the results are stored there. The checked
 * ids are read from LiveListAdapter when the commit button is pressed.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.LiveListAdapter;
import com.SoldeLor.nl100.bean.LiveBean;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.dialog.EditDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BaseActivity implements View.OnClickListener {

    private ListView mLv;
    private List<CmdInfo> mData;
    private LiveListAdapter mAdapter;
    private CmdDataUtil mUtil;
    /**
     * Toggled by the select-all button; it starts false, so the first press checks everything.
     */
    private boolean mSelectAll;
    private LiveBean mLiveBean;
    /**
     * 0 for a new group and 1 when editing the group received in the intent; it is set in
     * initData.
     */
    private int mType;
    /** 数据流信息对应的PID */
    private String[] array = new String[]{"0100", "0120", "0140", "0160", "0180"};
    /** 已支持的PID */
    private List<String> mSupportData;
    /** 数据流信息获取完毕 */
    private boolean mIsFinish;

    /**
     * A null liveBean starts add mode and a non-null one starts edit mode; the request code is how
     * the caller tells the two results apart.
     */
    public static void actStart(Activity activity, LiveBean liveBean, int requestCode) {
        Intent intent = new Intent(activity, LiveListActivity.class);
        intent.putExtra("live", liveBean);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_list);
        initView();
        mUtil = new CmdDataUtil(this);
        mSupportData = new ArrayList<>();
        // The progress dialog is closed only at the end of initData.
        showDialog();
        if (FlApplication.sInstance.getSupportedPids() != null) {
            initData();
        } else {
            getSupportData(0);
        }
    }

    /**
     * Runs the five queries one at a time, with each callback requesting the next index; after the
     * fifth it publishes the list and builds the screen.
     */
    private void getSupportData(final int position) {
        if (mIsFinish) {
            return;
        }
        mUtil.getData(array[position], new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                PIDsSupportObdCommand command = new PIDsSupportObdCommand(array[position]);
                command.setRawData(data);
                String formattedResult = command.getFormattedResult();
                mSupportData.add(formattedResult);
                if (position == array.length - 1) {
                    FlApplication.sInstance.setSupportedPids(mSupportData);
                    initData();
                    mIsFinish = true;
                } else {
                    getSupportData(position + 1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Setting the flag makes any later getSupportData call return without sending a request
        // once the screen is gone.
        mIsFinish = true;
    }

    private void initData() {
        mData = new ArrayList<>();
        List<CmdInfo> cmdInfoList = CmdInfoService.instance().getCmdInfoList();
        /** 数据流自定义选项列表数据. */
        List<Long> ids = new ArrayList<>();
        if (mLiveBean == null) {
            mType = 0;
        } else {
            mType = 1;
            // In edit mode the group's current ids are handed to the adapter as the starting
            // selection.
            ids.addAll(mLiveBean.getIds());
        }
        List<String> supportedPids = FlApplication.sInstance.getSupportedPids();
        int size = cmdInfoList.size();
        for (int i = 0; i < size; i++) {
            CmdInfo cmdInfo = cmdInfoList.get(i);
            // Only items whose PID is supported are listed; unlike the all-supported group in
            // LiveCustomActivity, items with id 0 are not dropped here.
            if (CommUtils.isSupport(supportedPids, cmdInfo.getPid())) {
                mData.add(cmdInfo);
            }
        }
        /** 数据流自定义选项列表列表适配器. */
        mAdapter = new LiveListAdapter(this, mData, ids);
        mLv.setAdapter(mAdapter);
        dismissDialog();
    }

    private void initView() {
        mLiveBean = getIntent().getParcelableExtra("live");
        mTitle.tvTitle.setText(R.string.data_list);
        mLv = (ListView) findViewById(R.id.lv_live_list_activity);
        /** 提交数据流自定义选项选中集合. */
        findViewById(R.id.iv_commit_live_list).setOnClickListener(this);
        /** 全选数据流自定义选项. */
        findViewById(R.id.iv_all_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_all_select:
                mSelectAll = !mSelectAll;
                mAdapter.checkAll(mSelectAll);
                break;
            case R.id.iv_commit_live_list:
                // A group must contain at least one item; otherwise a toast is shown and nothing
                // is returned.
                if (mAdapter.getCheckIds().size() == 0) {
                    ToastUtil.showToast(this, getString(R.string.please_add_live_data));
                    return;
                }
                if (mType == 0) {
                    // A new group needs a name, and the dialog starts with a default scheme name.
                    final EditDialog dialog = new EditDialog(this, getString(R.string.please_enter_the_name_of_data_stream),
                            getString(R.string.custom_scheme));
                    dialog.setClickListener(new EditDialog.ClickListener() {
                        @Override
                        public void onClick(String text) {
                            // An empty name does nothing and leaves the dialog open.
                            if (!TextUtils.isEmpty(text)) {
                                mLiveBean = new LiveBean(text, mAdapter.getCheckIds());
                                Intent intent = new Intent();
                                intent.putExtra("live", mLiveBean);
                                setResult(RESULT_OK, intent);
                                dialog.dismiss();
                                finish();
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    dialog.show();
                } else {
                    /** 将选中集合返回数据流界面. */
                    mLiveBean.setIds(mAdapter.getCheckIds());
                    Intent intent = new Intent();
                    intent.putExtra("live", mLiveBean);
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
            default:
                break;
        }
    }
}
