/*
 * Shows the user's saved groups of live data items, plus a final entry that covers every supported
 * item, and lets the user open, add, rename, edit or delete groups. On creation it first queries
 * the five support PIDs one after another through CmdDataUtil. It stores the parsed results on
 * FlApplication and only then builds the list in initData. Saved groups are kept in CommCache as
 * Gson JSON strings joined by "#", and each change to mData is written back through saveLiveData.
 * Adding and editing happen in LiveListActivity, and the request code tells the two results apart
 * in onActivityResult.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.LiveChooseAdapter;
import com.SoldeLor.nl100.bean.LiveBean;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.dialog.EditDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述   自定义实时数据列表
 */

public class LiveCustomActivity extends BaseActivity {
    private ListView mLv;
    private List<LiveBean> mData;
    private LiveChooseAdapter mAdapter;
    /**
     * Sends the PID requests; it is created in initView, so initView must run before
     * getSupportData.
     */
    private CmdDataUtil mUtil;
    /** 数据流信息对应的PID */
    private String[] array = new String[]{"0100", "0120", "0140", "0160", "0180"};
    /** 已支持的PID */
    private List<String> mSupportData;
    /** 数据流信息获取完毕 */
    private boolean mIsFinish;
    /** 数据流添加操作 */
    public static final int ACTION_ADD_OPTION = 10;
    /** 数据流编辑操作 */
    public static final int ACTION_EDIT_OPTION = 11;
    /**
     * Index into mData of the item whose popup was last used; onActivityResult relies on it still
     * pointing to that item when an edit returns.
     */
    private int mSelectPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_live);
        initView();
        getSupportData(0);
    }

    private void initView() {
        mLv = (ListView) findViewById(R.id.lv_live_fragment);
        mTitle.tvTitle.setText(R.string.live_data);
        mUtil = new CmdDataUtil(this);
        mSupportData = new ArrayList<>();
    }

    /**
     * Requests array[position], and its callback requests the next index, so the five queries run
     * strictly one at a time; position must stay within 0..4. Once mIsFinish is set, further calls
     * return without sending a request.
     */
    private void getSupportData(final int position) {
        if (mIsFinish) {
            return;
        }
        mUtil.getData(array[position], new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                showDialog();
                PIDsSupportObdCommand command = new PIDsSupportObdCommand(array[position]);
                command.setRawData(data);
                String formattedResult = command.getFormattedResult();
                // Results are appended in query order, so index i of mSupportData belongs to
                // array[i].
                mSupportData.add(formattedResult);
                // The supported list is published and the screen is built only here, after the
                // answer for the fifth PID (index 4).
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

    private void initData() {
        dismissDialog();
        mData = new ArrayList<>();
        /** 读取缓存的数据流信息. */
        String liveData = CommCache.getLiveDataOption(this);
        if (!TextUtils.isEmpty(liveData)) {
            // Each segment is one Gson-serialized LiveBean, in the form written by saveLiveData.
            String[] dataItem = liveData.split("#");
            for (int i = 0; i < dataItem.length; i++) {
                LiveBean item = LiveBean.getLiveBean(dataItem[i]);
                mData.add(item);
            }
        }
        List<CmdInfo> cmdInfoList = CmdInfoService.instance().getCmdInfoList();
        int size = cmdInfoList.size();
        List<Long> ids = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            CmdInfo cmdInfo = cmdInfoList.get(i);
            // Items with id 0 are left out of the all-supported group, as are items whose PID is
            // not among the supported ones.
            if (cmdInfo.getId() != 0 && CommUtils.isSupport(FlApplication.sInstance.getSupportedPids(), cmdInfo.getPid())) {
                ids.add(cmdInfo.getId());
            }
        }
        LiveBean item = new LiveBean(getString(R.string.all_supported_data), ids);
        // Added last so it sits at the end of mData; saveLiveData skips the final element and
        // onActivityResult inserts new groups at index 0, so this entry is rebuilt each time
        // rather than cached.
        mData.add(item);
        /** 数据流列表适配器. */
        mAdapter = new LiveChooseAdapter(this, mData);
        mAdapter.setOnPopClickListener(new LiveChooseAdapter.OnPopClickListener() {
            @Override
            public void onPopClick(int position, int type) {
                mSelectPosition = position;
                // Type 1 opens the group for editing, 2 deletes it and saves, and 0 renames it
                // through a dialog prefilled with the current name.
                switch (type) {
                    case 1:
                        LiveListActivity.actStart(LiveCustomActivity.this, mData.get(mSelectPosition), ACTION_EDIT_OPTION);
                        break;
                    case 2:
                        mData.remove(mSelectPosition);
                        mAdapter.notifyDataSetChanged();
                        saveLiveData();
                        break;
                    case 0:
                        final EditDialog dialog2 = new EditDialog(LiveCustomActivity.this,
                                getString(R.string.please_enter_the_name_of_data_stream), mData.get(mSelectPosition)
                                .getName());
                        dialog2.setClickListener(new EditDialog.ClickListener() {
                            @Override
                            public void onClick(String text) {
                                // An empty name leaves the group unchanged, but the dialog still
                                // closes.
                                if (!TextUtils.isEmpty(text)) {
                                    mData.get(mSelectPosition).setName(text);
                                    mAdapter.notifyDataSetChanged();
                                    saveLiveData();
                                }
                                dialog2.dismiss();
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                        dialog2.show();
                        break;
                    default:
                        break;
                }
            }
        });
        View headView = getLayoutInflater().inflate(R.layout.head_add_live_option, null);
        /** 头部添加数据流选项 */
        headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LiveListActivity.actStart(LiveCustomActivity.this, null, ACTION_ADD_OPTION);
            }
        });
        // The header takes list position 0, so each item's list position is one more than its
        // mData index.
        mLv.addHeaderView(headView);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opening a group needs a live connection; otherwise only a toast is shown.
                if (RunEnvironmentSetting.bluetoothConnection) {
                    /** 数据流选项包含的操作请求,转换为Json字符串传递数据流界面. */
                    LiveBean liveBean = mData.get(position - 1);
                    String liveBeanStr = new Gson().toJson(liveBean);
                    LiveActivity.actStart(LiveCustomActivity.this, liveBeanStr);
                } else {
                    ToastUtil.showToast(LiveCustomActivity.this, R.string.toast_no_conn_vci);
                }
            }
        });
    }

    /**
     * 将按Json的规则将数据流选项存储在缓存中.
     */
    private void saveLiveData() {
        Gson gson = new Gson();
        StringBuffer buffer = new StringBuffer();
        // Stops one short of the end to leave out the all-supported entry. Example: groups A and B
        // plus that entry give "#A#B", and removing the leading "#" below leaves "A#B".
        for (int i = 0; i < mData.size() - 1; i++) {
            String json = gson.toJson(mData.get(i));
            buffer.append("#").append(json);
        }
        // With no user groups the buffer stays empty and an empty string is stored, which initData
        // treats as no cached groups.
        if (buffer.length() != 0) {
            buffer.delete(0, 1);
        }
        CommCache.saveLiveDataOption(this, buffer.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is Activity.RESULT_OK, the value LiveListActivity sets on confirm; any other result
        // changes nothing.
        if (resultCode == -1) {
            if (requestCode == ACTION_ADD_OPTION) {
                LiveBean option = data.getParcelableExtra("live");
                // New groups go to the front so the all-supported entry stays last.
                mData.add(0, option);
                mAdapter.notifyDataSetChanged();
                saveLiveData();
            } else if (requestCode == ACTION_EDIT_OPTION) {
                LiveBean option = data.getParcelableExtra("live");
                // Replaces the item at the position recorded when its edit popup was used.
                mData.remove(mSelectPosition);
                mData.add(mSelectPosition, option);
                mAdapter.notifyDataSetChanged();
                saveLiveData();
            }
        }
    }
}
