/*
 * A menu of OBD functions. A click on any tile sends the diagnose service a broadcast with a
 * six-byte command, all zero except for a function code in the last byte, and then closes this
 * screen. Back sends a broadcast that carries a REQUEST value instead, and also closes the screen.
 * Night mode is forced in onPostCreate.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatDelegate;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.utils.LogUtil;

/**
 * initView makes this activity the click listener for each of the twelve tiles, so onClick picks
 * the function by view id.
 */
public class ObdCheckActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout lin_read_dtc;
    private LinearLayout lin_quick_scan;
    private LinearLayout lin_clear_code;

    private LinearLayout lin_live_data;
    private LinearLayout lin_freeze_frame;
    private LinearLayout lin_smog_check;
    private LinearLayout lin_oxygen_sensors;
    private LinearLayout lin_mode_6;
    private LinearLayout lin_mil_status;
    private LinearLayout lin_vehicle_info;
    private LinearLayout lin_mode_8;
    private LinearLayout lin_data_monitor;

    private Handler mhander = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_obd2);
        initView();

        boolean is_still_connection = RunEnvironmentSetting.bluetoothConnection;
    }


    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.dt("dong", "OBDCheckActivity onResume()");
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.dt("dong", "OBDCheckActivity onPause()");
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // setDefaultNightMode is an app-wide setting, so it applies to other activities too, not
        // just this screen.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.dt("dong", "OBDCheckActivity onDestroy() ######退出######");
    }

    /**
     * Puts cmd into a Bundle under "cmd", along with where_are_you_from 111, and sends it on the
     * diagnose service's broadcast action. Broadcasts are one-way, so this returns without any
     * reply.
     */
    private void sendDataToDiagnose(byte[] cmd) {

        Bundle bundle = new Bundle();
        Intent mIntent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        bundle.putInt("where_are_you_from", 111);
        bundle.putByteArray("cmd", cmd);
        mIntent.putExtras(bundle);
        sendBroadcast(mIntent);
    }

    private void initView() {
        // The title-bar back arrow goes through onBackPressed, so it sends the same broadcast as
        // the system back key.
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lin_read_dtc = findViewById(R.id.lin_read_dtc);
        lin_read_dtc.setOnClickListener(this);

        lin_quick_scan = findViewById(R.id.lin_quick_scan);
        lin_quick_scan.setOnClickListener(this);

        lin_clear_code = findViewById(R.id.lin_clear_code);
        lin_clear_code.setOnClickListener(this);

        lin_live_data = findViewById(R.id.lin_live_data);
        lin_live_data.setOnClickListener(this);

        lin_freeze_frame = findViewById(R.id.lin_freeze_frame);
        lin_freeze_frame.setOnClickListener(this);

        lin_smog_check = findViewById(R.id.lin_smog_check);
        lin_smog_check.setOnClickListener(this);

        lin_oxygen_sensors = findViewById(R.id.lin_oxygen_sensors);
        lin_oxygen_sensors.setOnClickListener(this);

        lin_mode_6 = findViewById(R.id.lin_mode_6);
        lin_mode_6.setOnClickListener(this);

        lin_mil_status = findViewById(R.id.lin_mil_status);
        lin_mil_status.setOnClickListener(this);

        lin_vehicle_info = findViewById(R.id.lin_vehicle_info);
        lin_vehicle_info.setOnClickListener(this);

        lin_mode_8 = findViewById(R.id.lin_mode_8);
        lin_mode_8.setOnClickListener(this);

        lin_data_monitor = findViewById(R.id.lin_data_monitor);
        lin_data_monitor.setOnClickListener(this);
    }

    /**
     * Sends where_are_you_from 0 and REQUEST 1003 on the same broadcast action as the tile
     * commands, then finishes; super.onBackPressed is not called, so finish() is the only exit
     * step.
     */
    @Override
    public void onBackPressed() {
        Bundle bundle = new Bundle();
        Intent mIntent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        bundle.putInt("where_are_you_from", 0);
        bundle.putInt("REQUEST", 1003);
        mIntent.putExtras(bundle);
        sendBroadcast(mIntent);

        finish();
    }


    /**
     * The broadcast and finish() both run on a new thread, so onClick returns at once without
     * waiting for either.
     */
    private void gotoNext(final byte[] tmp) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                sendDataToDiagnose(tmp);
                finish();
            }
        }).start();
    }

    @Override
    public void onClick(View view) {

        // Bytes 0–4 stay zero and only byte 5 carries the function code; the twelve tiles use the
        // distinct values 0 to 11. Any other view id falls to default and sends nothing.
        int i = view.getId();
        byte[] cmd = new byte[6];
        switch (i) {
            case R.id.lin_clear_code:
                cmd[5] = 2;
                gotoNext(cmd);
                break;
            case R.id.lin_data_monitor:     //匹配Reference Data Monitor
                cmd[5] = 11;
                gotoNext(cmd);
                break;
            case R.id.lin_freeze_frame:         //查看 冻结数据
                cmd[5] = 4;
                gotoNext(cmd);
                break;
            case R.id.lin_live_data:                //查看实时数据
                cmd[5] = 3;
                gotoNext(cmd);
                break;
            case R.id.lin_mil_status:                //故障灯状态
                cmd[5] = 6;
                gotoNext(cmd);
                break;
            case R.id.lin_mode_6:                    //在线检测
                cmd[5] = 7;
                gotoNext(cmd);
                break;
            case R.id.lin_mode_8:                //Mode 08 模块控制
                cmd[5] = 8;
                gotoNext(cmd);
                break;
            case R.id.lin_oxygen_sensors:        //氧传感器
                cmd[5] = 10;
                gotoNext(cmd);
                break;
            case R.id.lin_quick_scan:                //一键诊断
                cmd[5] = 0;
                gotoNext(cmd);
                break;
            case R.id.lin_read_dtc:                        //读取故障码
                cmd[5] = 1;
                gotoNext(cmd);
                break;
            case R.id.lin_smog_check:                    //Mode 05 车辆车况
                cmd[5] = 5;
                gotoNext(cmd);
                break;
            case R.id.lin_vehicle_info:                //车辆信息
                cmd[5] = 9;
                gotoNext(cmd);
                break;
            default:
                break;
        }
    }


}
