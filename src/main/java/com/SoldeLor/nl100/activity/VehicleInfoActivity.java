/*
 * Displays vehicle identification data read over the OBD link as a list of name/value rows. After
 * a protocol row, it sends a fixed chain of requests one at a time: VIN, calibration ID,
 * calibration verification number, then five PID-support queries. Each request is started only
 * from the previous request's result callback. The shared mIsFinish flag stops the chain once the
 * activity is destroyed. OBDParameter.ReceiveNum is raised to 255 while the screen is open and set
 * back to 1 on destroy.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VehicleInfoAdapter;
import com.SoldeLor.nl100.command.common.CalibrationIdObdCommand;
import com.SoldeLor.nl100.command.common.CalibrationVNumberObdCommand;
import com.SoldeLor.nl100.command.common.PIDsSupportObdCommand;
import com.SoldeLor.nl100.command.common.VinObdCommand;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.command.linklayer.OBDParameter;
import com.SoldeLor.nl100.entity.VehicleInfo;
import com.SoldeLor.nl100.utils.CmdDataUtil;

import java.util.ArrayList;
import java.util.List;

public class VehicleInfoActivity extends BaseActivity {
    private ListView mLv;
    private List<VehicleInfo> mData;
    private VehicleInfoAdapter mAdapter;
    /**
     * Raw request strings that getSupportData sends in index order; each reply becomes a row
     * labelled "PID " followed by the string that was sent.
     */
    private String[] array = new String[]{"0100", "0120", "0140", "0160", "0180"};
    /**
     * Set only in onDestroy; every step of the request chain checks it first, so no new request is
     * started after the activity is gone.
     */
    private boolean mIsFinish;
    private CmdDataUtil mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_info);
        // initView must run before initData, because it creates mData and mAdapter, which initData
        // and every result callback append to.
        initView();
        mUtil = new CmdDataUtil(this);
        initData();
        OBDParameter.ReceiveNum = 255;
    }

    private void initData() {
        // The dialog stays up until the first (VIN) reply arrives and is dismissed there; later
        // steps run without it.
        showDialog();
        mData.add(new VehicleInfo(getString(R.string.protocol), BasicDiagnosticUnitObd.getProtocolName(BasicDiagnosticUnitObd.PROTOCOL_TYPE)));
        getData();
    }

    private void getData() {
        if (mIsFinish) {
            return;
        }
        VinObdCommand obdCommand = new VinObdCommand();
        OBDParameter.ReceiveNum = 255;
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String dataResult) {
                obdCommand.setRawData(dataResult);
                // A reply that fails to format is only logged, and the chain still moves on, so
                // one bad reply does not stop the later requests.
                try {
                    String res = obdCommand.getFormattedResult();
                    mData.add(new VehicleInfo(obdCommand.getName(), res));
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                dismissDialog();
                // The next request is issued only from inside this callback, so requests never
                // overlap and rows appear in a fixed order.
                getData1();
            }
        });
    }

    private void getData1() {
        if (mIsFinish) {
            return;
        }
        CalibrationIdObdCommand obdCommand = new CalibrationIdObdCommand();
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String dataResult) {
                obdCommand.setRawData(dataResult);
                try {
                    String res = obdCommand.getFormattedResult();
                    mData.add(new VehicleInfo(obdCommand.getName(), res));
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getData2();
            }
        });
    }

    private void getData2() {
        if (mIsFinish) {
            return;
        }
        CalibrationVNumberObdCommand obdCommand = new CalibrationVNumberObdCommand();
        mUtil.getData(obdCommand.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String dataResult) {
                obdCommand.setRawData(dataResult);
                try {
                    String res = obdCommand.getFormattedResult();
                    mData.add(new VehicleInfo(obdCommand.getName(), res));
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Starts the PID-support loop at index 0 of array.
                getSupportData(0);
            }
        });
    }

    /**
     * Sends array[position], adds its formatted reply as a row, then calls itself with position +
     * 1. With five entries, the call for position 4 is the last, because 4 < 4 fails.
     */
    private void getSupportData(int position) {
        if (mIsFinish) {
            return;
        }
        mUtil.getData(array[position], new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String dataResult) {
                // A new command is built for each reply, using the same request string that was
                // sent, so the formatting matches that request.
                PIDsSupportObdCommand obdCommand = new PIDsSupportObdCommand(array[position]);
                obdCommand.setRawData(dataResult);
                String res = obdCommand.getFormattedResult();
                mData.add(new VehicleInfo("PID " + array[position], res));
                mAdapter.notifyDataSetChanged();
                if (position < array.length - 1) {
                    getSupportData(position + 1);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops pending callbacks from starting the next request; a reply already in flight still
        // adds its row before the chain halts.
        mIsFinish = true;
        OBDParameter.ReceiveNum = 1;
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.vehicle_info);
        mLv = (ListView) findViewById(R.id.lv_vehicle_info);
        mData = new ArrayList<>();
        mAdapter = new VehicleInfoAdapter(this, mData);
        mLv.setAdapter(mAdapter);
    }
}
