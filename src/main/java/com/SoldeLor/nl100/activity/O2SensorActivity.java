/*
 * Shows on-board test results for oxygen sensors, and picks one of two query flows from
 * BasicDiagnosticUnitObd.PROTOCOL_TYPE. Protocols 1–4 read Mode 6 support bitmaps from the "06xx"
 * ranges, turn the set bits into test commands, then run each command and store its parsed results
 * under that command. Protocols 5–8 first ask which sensors exist, read Mode 5 support bitmaps for
 * each sensor from the "05xx" ranges, then run each built command and group the results by sensor.
 * Each request is sent from the previous request's callback, so the vehicle gets one command at a
 * time, and the final loop moves on through Handler messages 100 ms apart. Both flows share mMap,
 * mCmdList and mCmdBeanList, and mIsFinish stops the chain when it ends or when the activity is
 * destroyed.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.Mode6Adapter;
import com.SoldeLor.nl100.bean.CmdBean;
import com.SoldeLor.nl100.bean.Mode6Bean;
import com.SoldeLor.nl100.command.common.Mode6Command;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.common.OxygenSensorCommand;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand1;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.oxygensensor.OxygenSensors1Command;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CmdHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class O2SensorActivity extends BaseActivity implements Handler.Callback {
    private ExpandableListView mElv;
    /**
     * Mode 5 support-range queries, one per block of 0x20 test IDs; getSupportTids adds a sensor
     * id to the end of each one.
     */
    private String[] mArray = {"0500", "0520", "0540", "0560", "0580", "05A0", "05C0", "05E0"};
    private O2SensorAdapter mAdapter;
    private List<String> mCmdList;
    private List<CmdBean> mCmdBeanList;
    private Handler mHandler;
    private CmdDataUtil mUtil;
    /**
     * Mode 5 sensor keys, in the order their first result arrived; the adapter's group index
     * points into this list, so group order stays fixed even though mMap is a HashMap.
     */
    private List<String> mSensors;
    /**
     * Parsed results shown by the list. The Mode 6 flow keys them by the full command string and
     * the Mode 5 flow by sensor id; both end-of-run checks treat an empty map as no data.
     */
    private Map<String, List<Mode6Bean>> mMap;
    private Mode6Adapter mMode6Adapter;
    /**
     * Mode 6 support-range queries, spaced 0x20 apart; index n covers IDs whose high hex digit is
     * 2n or 2n+1 (see addCmd).
     */
    String[] array = {"0600", "0620", "0640", "0660", "0680", "06A0", "06C0", "06E0"};
    private List<String> mSupportSensors;

    /**
     * Set when a result loop finishes or in onDestroy; every callback that checks it returns
     * early, so no further request goes out.
     */
    private boolean mIsFinish;

    private ImageView mIvEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_o2sensor);
        initView();
        initData();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.o2_sensor);

        mElv = findViewById(R.id.lv_o2sensor_activity);
        mIvEmpty = findViewById(R.id.iv_empty);
    }

    private void initData() {
        // Runs on the main looper and delivers the delayed steps of both send loops to
        // handleMessage.
        mHandler = new Handler(this);
        mCmdList = new ArrayList<>();
        mCmdBeanList = new ArrayList<>();
        mSensors = new ArrayList<>();
        mSupportSensors = new ArrayList<>();
        mMap = new HashMap<>();
        mAdapter = new O2SensorAdapter();
        mMode6Adapter = new Mode6Adapter(this, mCmdBeanList, mMap);
        mUtil = new CmdDataUtil(this);

        // The progress dialog stays up through both query phases, and each end path dismisses it.
        showDialog();
        getData();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // what 0 continues the Mode 5 result loop and what 1 the Mode 6 loop; arg1 holds the next
        // index into mCmdBeanList.
        switch (msg.what) {
            case 0:
                sendCommand(msg.arg1);
                break;
            case 1:
                sendCommand1(msg.arg1);
                break;
        }
        return false;
    }

    private void getData() {
        // A protocol type outside 1–8 ends at once with the no-data dialog.
        switch (BasicDiagnosticUnitObd.PROTOCOL_TYPE) {
            case 1:
            case 2:
            case 3:
            case 4: {
                mElv.setAdapter(mMode6Adapter);
                getSupportData(0);
                break;
            }
            case 5:
            case 6:
            case 7:
            case 8:
                mElv.setAdapter(mAdapter);
                getSupportSensors();
                break;
            default:
                dismissDialog();
                setNoDataResult();
                break;
        }
    }

    /**
     * Walks array from index position to the end, one request at a time: each callback parses a
     * support bitmap, adds any supported commands, then asks for the next range. After the last
     * range the collected strings become beans. If there is at least one, the Mode 6 adapter is
     * rebuilt over them and sendCommand1(0) starts reading results.
     */
    private void getSupportData(final int position) {
        mUtil.getData(array[position], new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String str) {
                if (mIsFinish) {
                    return;
                }
                ObdCommand obdCommand = new PIDsSupportObdCommand1(array[position]);
                obdCommand.setRawData(str);
                String string = obdCommand.getFormattedResult();
                // A range that answers NODATA adds nothing, but the walk still goes on to the next
                // range.
                if (!"NODATA".equals(string)) {
                    addCmd(string, position * 2);
                }
                int pos = position + 1;
                if (pos < array.length) {
                    getSupportData(pos);
                } else {
                    mCmdBeanList.addAll(CmdHelper.getCmdBeanList(O2SensorActivity.this, mCmdList));
                    if (mCmdBeanList.size() == 0) {
                        setNoDataResult();
                        dismissDialog();
                    } else {
                        if (mCmdBeanList.size() == 0) {
                            setNoDataResult();
                            dismissDialog();
                        } else {
                            mMode6Adapter = new Mode6Adapter(O2SensorActivity.this, mCmdBeanList, mMap);
                            mElv.setAdapter(mMode6Adapter);
                            sendCommand1(0);
                        }
                    }
                }
            }
        });
    }

    /**
     * Turns a Mode 6 support bitmap into "06"+ID commands. position is the range index doubled, so
     * str1 and str2 are the high hex digits for bit offsets 1–15 and for offsets of 16 and up. Bit
     * i (counting from 0) stands for offset i+1. At position 2, bit 3 gives "24", which is 36 and
     * is dropped by the 0x10 limit; at position 0, bit 3 gives "04", which is kept as "0604". The
     * first range is read for 10 bits and the others for 16.
     */
    private void addCmd(String result, int position) {
        String str1 = Integer.toHexString(position).toUpperCase();
        String str2 = Integer.toHexString(position + 1).toUpperCase();
        // A result of 10 characters or fewer adds nothing.
        if (result.length() > 10) {
            int length;
            if (position == 0) {
                length = 10;
            } else {
                length = 16;
            }
            for (int i = 0; i < length; i++) {
                String sub = result.substring(i, i + 1);
                if (sub.equals("1")) {
                    int mode6 = i + 1;
                    String str = Integer.toHexString(mode6).toUpperCase();
                    if (str.length() == 1) {
                        String str3 = str1 + str;
                        if (Integer.valueOf(str3, 16) <= 16) {
                            mCmdList.add("06" + str3);
                        }
                    } else {
                        String str4 = str2 + str.substring(1);
                        if (Integer.valueOf(str4, 16) <= 16) {
                            mCmdList.add("06" + str4);
                        }
                    }
                }
            }
        }
    }

    /**
     * Asks which oxygen sensors are present; the ids that come back become the suffixes for the
     * per-sensor support queries. If there are none, the flow ends with the no-data dialog.
     */
    private void getSupportSensors() {
        OxygenSensors1Command command = new OxygenSensors1Command();
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String str) {
                if (mIsFinish) {
                    return;
                }
                command.setRawData(str);
                // The return value is ignored; the call comes before getSupportIds is read from
                // the same command.
                command.getFormattedResult();
                mSupportSensors.addAll(command.getSupportIds());
                if (mSupportSensors.size() != 0) {
                    getSupportTids(0, 0);
                } else {
                    setNoDataResult();
                    dismissDialog();
                }
            }
        });
    }

    /**
     * A nested walk done by recursion through callbacks: position runs over mArray and
     * positionSensor over mSupportSensors. With 2 sensors it sends 16 requests, all 8 ranges for
     * sensor 0 and then all 8 for sensor 1. After the last range of the last sensor, the collected
     * strings become beans and sendCommand(0) starts reading results.
     */
    private void getSupportTids(final int position, final int positionSensor) {
        if (position >= mArray.length) {
            // This method is only reached with at least one sensor, so size()-1 is never negative
            // here.
            if (positionSensor == mSupportSensors.size() - 1) {
                mCmdBeanList.addAll(CmdHelper.getCmdBeanList1(this, mCmdList));
                if (mCmdBeanList.size() != 0) {
                    sendCommand(0);
                } else {
                    setNoDataResult();
                    dismissDialog();
                }
            } else {
                getSupportTids(0, positionSensor + 1);
            }
            return;
        }
        // The query is the range prefix followed by the sensor id; for example, "0520" with sensor
        // "01" gives "052001".
        final PIDsSupportObdCommand command = new PIDsSupportObdCommand(mArray[position] + mSupportSensors.get(positionSensor));
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String str) {
                if (mIsFinish) {
                    return;
                }
                command.setRawData(str);
                String result = command.getFormattedResult();
                if (!"NODATA".equals(result)) {
                    addCmd(result, position * 2, mSupportSensors.get(positionSensor));
                }
                getSupportTids(position + 1, positionSensor);
            }
        });
    }

    /**
     * Mode 5 version of addCmd: the first 31 bits become commands "05" + two-digit ID + sensor id,
     * with no upper limit on the ID. At position 2, bit 17 gives offset 18 = "12", so the ID is
     * str2 "3" plus "2", which gives "0532" followed by o2Name.
     */
    private void addCmd(String result, int position, String o2Name) {
        String str1 = Integer.toHexString(position).toUpperCase();
        String str2 = Integer.toHexString(position + 1).toUpperCase();
        if (result.length() > 10) {
            for (int i = 0; i < 31; i++) {
                String sub = result.substring(i, i + 1);
                if (sub.equals("1")) {
                    int mode6 = i + 1;
                    String str = Integer.toHexString(mode6).toUpperCase();
                    if (str.length() == 1) {
                        mCmdList.add("05" + str1 + str + o2Name);
                    } else {
                        mCmdList.add("05" + str2 + str.substring(1) + o2Name);
                    }
                }
            }
        }
    }

    /**
     * Mode 6 result loop: reads one command per step, stores its parsed test list, then schedules
     * the next index 100 ms later through the Handler with what 1. Past the last bean it dismisses
     * the progress dialog, sets mIsFinish so that later steps stop, refreshes the list, and shows
     * the no-data dialog if no command returned results.
     */
    private void sendCommand1(final int position) {
        if (mIsFinish) {
            return;
        }

        if (position >= mCmdBeanList.size()) {
            dismissDialog();
            mIsFinish = true;
            mMode6Adapter.notifyDataSetChanged();
            if (mMap.size() == 0) {
                setNoDataResult();
            }
            return;
        }

        final Mode6Command command = new Mode6Command(mCmdBeanList.get(position).getCmd());
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String str) {
                command.setRawData(str);
                // A parse failure is logged and skipped, so the loop still moves on to the next
                // command.
                try {
                    command.getFormattedResult();
                    if (command.getMode6BeanList().size() > 0) {
                        // Only commands with at least one parsed entry get a key, so the empty-map
                        // check at the end counts commands that returned results.
                        mMap.put(mCmdBeanList.get(position).getCmd(), command.getMode6BeanList());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mMode6Adapter.notifyDataSetChanged();
                Message msg = Message.obtain();
                msg.arg1 = position + 1;
                msg.what = 1;
                // The 100 ms gap spaces out the requests; onDestroy removes any pending message.
                mHandler.sendMessageDelayed(msg, 100);
            }
        });
    }

    /**
     * Shows the empty-state image and a dialog whose OK button closes the activity; the dialog is
     * shown before its text and button are set.
     */
    private void setNoDataResult() {
        mIvEmpty.setVisibility(View.VISIBLE);
        final CustomDialog dialog = new CustomDialog(this);
        dialog.show();
        dialog.setHintText(R.string.no_data);
        dialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops every callback that checks the flag from sending more requests, and removing both
        // message kinds cancels the next scheduled step of either loop.
        mIsFinish = true;
        mHandler.removeMessages(0);
        mHandler.removeMessages(1);
    }

    /**
     * Mode 5 result loop, built the same way as sendCommand1 but scheduling with what 0 and
     * grouping results by sensor.
     */
    private void sendCommand(final int position) {
        if (mIsFinish) {
            return;
        }

        if (position >= mCmdBeanList.size()) {
            dismissDialog();
            mIsFinish = true;
            mAdapter.notifyDataSetChanged();
            if (mMap.size() == 0) {
                setNoDataResult();
            }
            return;
        }

        final OxygenSensorCommand command = new OxygenSensorCommand(mCmdBeanList.get(position).getCmd());
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String str) {
                command.setRawData(str);
                try {
                    String format_result = command.getFormattedResult();
                    if (!"NODATA".equals(format_result)) {
                        // Takes characters 4–5 of the command; for a command of the form
                        // "05"+ID+sensor this is the sensor id, so "050101" gives "01".
                        String key = command.getCommand().substring(4, 6);
                        Mode6Bean bean = command.getMode6Bean();
                        if (bean != null) {
                            // The first result for a sensor creates its list and adds the key to
                            // mSensors, so each sensor appears once as a group, in the order of
                            // its first result.
                            if (mMap.get(key) == null) {
                                List<Mode6Bean> list = new ArrayList<>();
                                list.add(bean);
                                mMap.put(key, list);
                                mSensors.add(key);
                            } else {
                                mMap.get(key).add(bean);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mAdapter.notifyDataSetChanged();
                Message msg = Message.obtain();
                msg.arg1 = position + 1;
                msg.what = 0;
                mHandler.sendMessageDelayed(msg, 100);
            }
        });
    }

    /**
     * Mode 5 list: one group per sensor key in mSensors, with that sensor's parsed results as
     * children. Counts come from mMap, so the list grows as the loop adds results and calls
     * notifyDataSetChanged.
     */
    class O2SensorAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mMap.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            return mMap.get(mSensors.get(groupPosition)).size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mCmdBeanList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return mMap.get(mSensors.get(groupPosition)).get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated without a parent; the view is reused when the list passes one back.
                convertView = LayoutInflater.from(O2SensorActivity.this).inflate(R.layout.mode6_parent, null);
            }
            ImageView ivShow = convertView.findViewById(R.id.iv_show);
            // The arrow image's selected state follows whether the group is expanded.
            ivShow.setSelected(isExpanded);
            TextView tvName = convertView.findViewById(R.id.tv_name);
            tvName.setText(CmdHelper.getNameBySensorId(mSensors.get(groupPosition)));
            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(O2SensorActivity.this).inflate(R.layout.mode6_child, null);
            }
            TextView tvName = convertView.findViewById(R.id.tv_name);
            TextView tvMin = convertView.findViewById(R.id.tv_min);
            TextView tvValue = convertView.findViewById(R.id.tv_value);
            TextView tvMax = convertView.findViewById(R.id.tv_max);
            TextView tvUnit = convertView.findViewById(R.id.tv_unit);

            // Each child row shows one parsed test: its name, then min, value, max and unit, each
            // after its label string.
            Mode6Bean bean = mMap.get(mSensors.get(groupPosition)).get(childPosition);
            tvName.setText(bean.getTidAndName());
            tvMin.setText(getString(R.string.min_before) + bean.getMin());
            tvValue.setText(getString(R.string.value_before) + bean.getValue());
            tvMax.setText(getString(R.string.max_before) + bean.getMax());
            tvUnit.setText(getString(R.string.unit_before) + bean.getUnit());
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }
}
