/*
 * Scans the vehicle for supported Mode 6 test IDs, then reads each one and shows the results in an
 * expandable list. The protocol type picks a CAN or non-CAN path. On either path the eight support
 * queries in array are sent one by one, addCmd turns each supported bitmap into command strings,
 * and CmdHelper turns those into mCmdBeanList. The tests are then sent one at a time, each next
 * step posted through the Handler 100 ms later: CAN replies fill mMap keyed by command, and
 * non-CAN replies fill mMap2 grouped by component ID. mIsFinish stops the chain at the end of the
 * list or on destroy, and an empty result shows a no-data dialog that closes the screen.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.Mode6Adapter;
import com.SoldeLor.nl100.adapter.Mode6Adapter2;
import com.SoldeLor.nl100.bean.CmdBean;
import com.SoldeLor.nl100.bean.Mode6Bean;
import com.SoldeLor.nl100.bean.Mode6Bean2;
import com.SoldeLor.nl100.command.common.Mode6Command;
import com.SoldeLor.nl100.command.common.Mode6Command2;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand1;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CmdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mode6Activity extends BaseActivity implements Handler.Callback {
    /**
     * Mode6Adapter on the CAN path and Mode6Adapter2 otherwise; set only after the support scan
     * finds commands, and refreshed after every test reply.
     */
    private BaseExpandableListAdapter mAdapter;
    private List<CmdBean> mCmdBeanList;
    /**
     * Test command strings built by addCmd during the support scan, in bitmap order; converted
     * into mCmdBeanList once all eight support replies are in.
     */
    private List<String> mCmdList;
    /**
     * Component IDs in the order first seen in non-CAN replies; Mode6Adapter2 receives this list
     * together with mMap2.
     */
    private List<String> mComponentIds;
    private ExpandableListView mElv;
    /**
     * Delays each test request by 100 ms; messages with what 0 drive the CAN chain and what 1 the
     * non-CAN chain.
     */
    private Handler mHandler;
    /**
     * Chooses which support parser, adapter and test chain are used; set once in getMode6.
     */
    private boolean mIsCan;
    /**
     * Set when the test chain reaches its end or in onDestroy; checked at the start of each step
     * so no further request goes out.
     */
    private boolean mIsFinish;
    private ImageView mIvEmpty;
    /**
     * CAN results keyed by test command; only commands whose reply produced at least one bean get
     * an entry.
     */
    private Map<String, List<Mode6Bean>> mMap;
    /**
     * Non-CAN results grouped by component ID; a list grows as more test replies name the same
     * component.
     */
    private Map<String, List<Mode6Bean2>> mMap2;
    private CmdDataUtil mUtil;
    /**
     * Support queries spaced 0x20 apart; index times 2 is the high hex digit handed to addCmd for
     * that block.
     */
    String[] array = {"0600", "0620", "0640", "0660", "0680", "06A0", "06C0", "06E0"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mode6);
        initView();
        initData();
    }

    private void initData() {
        this.mHandler = new Handler(this);
        this.mCmdList = new ArrayList<>();
        this.mComponentIds = new ArrayList<>();
        this.mCmdBeanList = new ArrayList<>();
        this.mMap = new HashMap<>();
        this.mMap2 = new HashMap<>();
        this.mUtil = new CmdDataUtil(this);
        showDialog();
        getData();
    }

    private void initView() {
        this.mTitle.tvTitle.setText(R.string.mode_6);
        this.mElv = (ExpandableListView) findViewById(R.id.lv_mode6_activity);
        this.mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
    }

    private void getData() {
        // Protocol types 1 to 4 take the CAN path and 5 to 8 the non-CAN path; any other value
        // goes straight to the no-data dialog.
        switch (BasicDiagnosticUnitObd.PROTOCOL_TYPE) {
            case 1:
            case 2:
            case 3:
            case 4:
                getMode6(true);
                return;
            case 5:
            case 6:
            case 7:
            case 8:
                getMode6(false);
                return;
            default:
                dismissDialog();
                setNoDataResult();
                return;
        }
    }

    private void getMode6(boolean isCan) {
        this.mIsCan = isCan;
        getSupportData(0);
    }

    /**
     * Sends support query array[position], adds any supported test IDs from its reply, then moves
     * to the next query; after the eighth reply it builds the bean list and either starts the test
     * chain or shows no data.
     */
    private void getSupportData(final int position) {
        if (this.mIsFinish) {
            return;
        }
        this.mUtil.getData(this.array[position], new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (Mode6Activity.this.mIsFinish) {
                    return;
                }
                ObdCommand cmd;
                // The parser matches the path chosen in getData; both receive the same query
                // string.
                if (Mode6Activity.this.mIsCan) {
                    cmd = new PIDsSupportObdCommand(Mode6Activity.this.array[position]);
                } else {
                    cmd = new PIDsSupportObdCommand1(Mode6Activity.this.array[position]);
                }
                cmd.setRawData(result);
                String formattedResult = cmd.getFormattedResult();
                // A NODATA reply adds no commands, but the scan still moves on to the next query.
                if (!"NODATA".equals(formattedResult)) {
                    // position * 2 is the high hex digit of this block: index 3 (0660) passes 6,
                    // so its IDs start at 0661.
                    Mode6Activity.this.addCmd(formattedResult, position * 2);
                }
                if (position + 1 < Mode6Activity.this.array.length) {
                    Mode6Activity.this.getSupportData(position + 1);
                    return;
                }
                // Reached once, after the last query; every command collected across all eight
                // replies is converted here.
                Mode6Activity.this.mCmdBeanList.addAll(CmdHelper.getCmdBeanList(Mode6Activity.this, Mode6Activity.this.mCmdList));
                if (Mode6Activity.this.mCmdBeanList.size() == 0) {
                    Mode6Activity.this.setNoDataResult();
                    Mode6Activity.this.dismissDialog();
                } else if (Mode6Activity.this.mIsCan) {
                    Mode6Activity activity = Mode6Activity.this;
                    activity.mAdapter = new Mode6Adapter(activity, activity.mCmdBeanList, Mode6Activity.this.mMap);
                    Mode6Activity.this.mElv.setAdapter(Mode6Activity.this.mAdapter);
                    // The CAN test chain starts at the first bean; sendCommand1 is the non-CAN
                    // counterpart.
                    Mode6Activity.this.sendCommand(0);
                } else {
                    Mode6Activity activity = Mode6Activity.this;
                    activity.mAdapter = new Mode6Adapter2(activity, activity.mComponentIds, Mode6Activity.this.mMap2);
                    Mode6Activity.this.mElv.setAdapter(Mode6Activity.this.mAdapter);
                    Mode6Activity.this.sendCommand1(0);
                }
            }
        });
    }

    // Adds a Mode 6 command for every test ID flagged as supported in the bitmap.
    private void addCmd(String result, int position) {
        String hexPosition = Integer.toHexString(position).toUpperCase();
        // hexPosition is the high digit for IDs 1 to 15 of this block and hexPosition1 is the high
        // digit for IDs 16 to 31, which carry one into the next hex digit.
        String hexPosition1 = Integer.toHexString(position + 1).toUpperCase();
        // Replies of 10 characters or fewer add nothing; longer ones are read as 0 and 1
        // characters, checked from index 0 to 30.
        if (result.length() > 10) {
            for (int i = 0; i < 31; i++) {
                if (result.substring(i, i + 1).equals("1")) {
                    // Character i stands for test ID i + 1 within the block.
                    String positionHex = Integer.toHexString(i + 1).toUpperCase();
                    // Worked example for block 0620 (position 2): i = 4 gives 5 and 0625; i = 17
                    // gives 12, so the 3 from hexPosition1 and the 2 make 0632.
                    if (positionHex.length() == 1) {
                        this.mCmdList.add("06" + hexPosition + positionHex);
                    } else {
                        // For i + 1 from 16 to 31 the hex string is two digits starting with 1, so
                        // that 1 is dropped and hexPosition1 takes its place.
                        this.mCmdList.add("06" + hexPosition1 + positionHex.substring(1));
                    }
                }
            }
        }
    }

    /**
     * One CAN test step: sends the test at position, stores its beans in mMap and posts the next
     * step; past the end it closes the dialog and shows no data if mMap is empty.
     */
    private void sendCommand(final int position) {
        if (this.mIsFinish) {
            return;
        }
        if (position >= this.mCmdBeanList.size()) {
            dismissDialog();
            this.mIsFinish = true;
            this.mAdapter.notifyDataSetChanged();
            if (this.mMap.size() == 0) {
                setNoDataResult();
                return;
            }
            return;
        }
        final Mode6Command command = new Mode6Command(this.mCmdBeanList.get(position).getCmd());
        this.mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                command.setRawData(result);
                // A reply that fails to parse is logged and skipped, so the chain still continues
                // to the next test.
                try {
                    command.getFormattedResult();
                    if (command.getMode6BeanList().size() > 0) {
                        Mode6Activity.this.mMap.put(Mode6Activity.this.mCmdBeanList.get(position).getCmd(), command.getMode6BeanList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Refreshes the list after each reply so results appear while the scan is still
                // running.
                Mode6Activity.this.mAdapter.notifyDataSetChanged();
                Message msg = Message.obtain();
                msg.arg1 = position + 1;
                msg.what = 0;
                // The next step runs through handleMessage 100 ms later rather than directly from
                // this callback.
                Mode6Activity.this.mHandler.sendMessageDelayed(msg, 100L);
            }
        });
    }

    /**
     * Shows the empty image and a dialog whose OK button closes this activity.
     */
    private void setNoDataResult() {
        this.mIvEmpty.setVisibility(View.VISIBLE);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setHintText(R.string.no_data);
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Mode6Activity.this.finish();
            }
        });
    }

    /**
     * Non-CAN counterpart of sendCommand: same end handling and 100 ms stepping, but beans are
     * grouped by component ID into mMap2.
     */
    private void sendCommand1(final int position) {
        if (this.mIsFinish) {
            return;
        }
        if (position >= this.mCmdBeanList.size()) {
            this.mIsFinish = true;
            dismissDialog();
            this.mAdapter.notifyDataSetChanged();
            if (this.mMap2.size() == 0) {
                setNoDataResult();
                return;
            }
            return;
        }
        final Mode6Command2 command = new Mode6Command2(this.mCmdBeanList.get(position).getCmd());
        this.mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                command.setRawData(result);
                try {
                    command.getFormattedResult();
                    List<Mode6Bean2> mode6BeanList = command.getMode6BeanList();
                    for (int i = 0; i < mode6BeanList.size(); i++) {
                        Mode6Bean2 bean = mode6BeanList.get(i);
                        String componentId = bean.getComponentId();
                        // A component seen before gets the bean added to its list; a new one gets
                        // a fresh list and is appended to mComponentIds, which sets the adapter's
                        // group order.
                        if (Mode6Activity.this.mMap2.containsKey(componentId)) {
                            List<Mode6Bean2> list = (List) Mode6Activity.this.mMap2.get(componentId);
                            list.add(bean);
                        } else {
                            List<Mode6Bean2> list2 = new ArrayList<>();
                            list2.add(bean);
                            Mode6Activity.this.mMap2.put(componentId, list2);
                            Mode6Activity.this.mComponentIds.add(componentId);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Mode6Activity.this.mAdapter.notifyDataSetChanged();
                Message msg = Message.obtain();
                msg.arg1 = position + 1;
                msg.what = 1;
                Mode6Activity.this.mHandler.sendMessageDelayed(msg, 100L);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mIsFinish = true;
        // Removes pending delayed steps of both chains so none runs after destroy.
        this.mHandler.removeMessages(0);
        this.mHandler.removeMessages(1);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                sendCommand(msg.arg1);
                break;
            case 1:
                sendCommand1(msg.arg1);
                break;
        }
        // Returning false lets Handler's own handleMessage run too; the step itself was already
        // taken above.
        return false;
    }
}
