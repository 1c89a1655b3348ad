/*
 * Shows the vehicle battery voltage live, rates it and plots it. onCreate shows a progress dialog
 * and starts a background thread. That thread reads the VIN, the calibration ID and the
 * calibration number in a chain of CmdDataUtil callbacks. The last callback schedules the dialog's
 * dismissal through mhandler and calls initData. initData starts a thread that polls the voltage
 * every second while is_run holds. Each accepted reading goes through setData on the UI thread,
 * which rates it, updates the views, plots it with showWave and broadcasts it. onStop and onResume
 * stop and restart polling. The save button writes an HTML report of the readings collected so
 * far, and the mode button restarts the chart with another scale.
 */
package com.SoldeLor.nl100.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.LiveDataBean;
import com.SoldeLor.nl100.bean.UnitBean;
import com.SoldeLor.nl100.command.common.CalibrationIdObdCommand;
import com.SoldeLor.nl100.command.common.CalibrationVNumberObdCommand;
import com.SoldeLor.nl100.command.common.VinObdCommand;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.LiveDataTask;
import com.SoldeLor.nl100.utils.ResUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

public class BatteryActivity extends BaseActivity implements View.OnClickListener {

    private LineChart mLcv;
    private TextView mTvVoltage;
    private TextView mTvState;
    private TextView mTvConsulting;
    private ImageView mIv;
    private boolean mReading;
    private double mVoltage;
    private int mState;
    /**
     * Every displayed voltage as text, in arrival order. It is written into the report and cleared
     * when the chart mode changes.
     */
    private List<String> mData;
    private Thread mThread;
    private CmdDataUtil mUtil;
    /**
     * The vehicle identifiers start empty and keep their value when the command's result cannot be
     * formatted, so a report can be saved with blank fields.
     */
    private String mVin = "";
    private String mCalibrationId = "";
    private String mCalibrationVNumber = "";
    LiveDataTask waveTask;

    /**
     * When set, the chart uses a 0 to 5 Y range instead of 0 to 16. The first point's value is
     * also stored as one less than the reading.
     */
    private boolean mModeFlag;
    LiveDataBean dataBean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_battery);
        initView();
        showDialog();
        // The OBD reads run off the main thread. The progress dialog stays open until the last
        // read's callback schedules its dismissal.
        new Thread(new Runnable() {
            @Override
            public void run() {
                getVin();
            }
        }).start();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.battery_test);
        mTvVoltage = findViewById(R.id.tv_voltage_battery_activity);
        mTvState = findViewById(R.id.tv_state_battery_activity);
        mTvConsulting = findViewById(R.id.tv_consulting_battery_activity);
        mIv = findViewById(R.id.iv_battery_activity);
        mLcv = findViewById(R.id.lcv_battery_activity);
        findViewById(R.id.iv_save).setOnClickListener(this);
        findViewById(R.id.iv_mode).setOnClickListener(this);

        mUtil = new CmdDataUtil(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mReading = false;
    }

    private void initData() {
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mReading = true;
        // Each voltage read happens on this thread, and the view update is posted to the main
        // thread.
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (is_run) {
                    final double battery = BasicDiagnosticUnitObd.GetInstance().getBateryVal();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Readings of 3 V or less are dropped: they are not shown, plotted,
                            // stored or broadcast.
                            if (battery > 3) {
                                setData(battery);
                            }
                        }
                    });
                    try {
                        // An interrupt from onStop wakes this sleep. The exception is caught, and
                        // the loop ends at the next is_run check.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        mThread.start();
    }

    private static final int dismiss_h = 0;

    /**
     * Closes the progress dialog when it gets dismiss_h, which lets the last read's callback delay
     * the dismissal.
     */
    private Handler mhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == dismiss_h) {
                dismissDialog();
            }
        }
    };

    /**
     * Bands: below 11.5 V is poor with the low text (state 0), from 11.5 V up to but not including
     * 14.5 V is good (state 1), and 14.5 V or more is poor with the high text (state 2). For
     * example, 12.63 shows good and 12.6V.
     */
    private void setData(double voltage) {
        mVoltage = voltage;
        if (voltage < 11.5) {
            mState = 0;
            mTvState.setText(R.string.poor);
            mTvState.setTextColor(ContextCompat.getColor(this, R.color.red_battery));
            mTvState.setBackgroundResource(R.drawable.shape_battery_red);
            mTvVoltage.setTextColor(ContextCompat.getColor(this, R.color.red_battery));
            mIv.setImageResource(R.mipmap.battery_bad);
            mTvConsulting.setText(R.string.low_text);
        } else if (voltage < 14.5) {
            mState = 1;
            mTvState.setText(R.string.good);
            mTvState.setTextColor(ContextCompat.getColor(this, R.color.green_battery));
            mTvState.setBackgroundResource(R.drawable.shape_battery_green);
            mTvVoltage.setTextColor(ContextCompat.getColor(this, R.color.green_battery));
            mIv.setImageResource(R.mipmap.battery_good);
            mTvConsulting.setText(R.string.good_text);
        } else {
            mState = 2;
            mTvState.setText(R.string.poor);
            mTvState.setTextColor(ContextCompat.getColor(this, R.color.red_battery));
            mTvState.setBackgroundResource(R.drawable.shape_battery_red);
            mTvVoltage.setTextColor(ContextCompat.getColor(this, R.color.red_battery));
            mIv.setImageResource(R.mipmap.battery_bad);
            mTvConsulting.setText(R.string.high_text);
        }
        // Formats with the default locale, so the decimal separator follows the device language.
        String str = String.format("%.1f", voltage) + "V";
        mTvVoltage.setText(str);

        showWave((float) voltage);

        // Every accepted reading is broadcast with the voltage as a double extra.
        Intent intent = new Intent("com.SoldeLor.nl100.action.setVoltage");
        intent.putExtra("voltage", voltage);
        sendBroadcast(intent);
    }

    /**
     * Builds the chart settings from stored command 111. A non-empty custom minimum replaces both
     * limits with the custom pair, and a unitChoose of 0 forces metric. Otherwise the limits are
     * converted through the unit bean, and a parse failure stops setting any limit not yet set.
     */
    private LiveDataBean getLiveDataBean() {
        CmdInfo cmdInfo = CmdInfoService.instance().getCmdInfoById(111L);
        LiveDataBean dataBean = new LiveDataBean();
        String unit = cmdInfo.getUnit();
        boolean isMetric = CommUtils.isMetric(unit);
        String min;
        String max;
        int unitChoose = cmdInfo.getUnitChoose();
        min = cmdInfo.getMin();
        if (TextUtils.isEmpty(cmdInfo.getCustomMin())) {
            max = cmdInfo.getMax();
        } else {
            min = cmdInfo.getCustomMin();
            max = cmdInfo.getCustomMax();
        }
        if (unitChoose == 0) {
            isMetric = true;
        }
        if (isMetric) {
            dataBean.setMin(min);
            dataBean.setMax(max);
        } else {
            UnitBean unitBean = CommUtils.getUnit(cmdInfo.getUnitChoose(), false, cmdInfo.getMetricDecimal(), cmdInfo.getImperialDecimal());
            try {
                dataBean.setMin(unitBean.getValue(Double.parseDouble(min)));
                dataBean.setMax(unitBean.getValue(Double.parseDouble(max)));
            } catch (Exception e) {
            }
            dataBean.setUnitBean(unitBean);
        }
        dataBean.setUnit(unit);
        dataBean.setColor(cmdInfo.getColor());
        dataBean.setId((int) cmdInfo.getId());
        dataBean.setType(cmdInfo.getType());
        dataBean.setMetric(isMetric);
        // The stored name is a string resource name that is looked up at run time.
        dataBean.setName(getString(ResUtil.getResId(cmdInfo.getName(), R.string.class)));
        return dataBean;
    }

    // 绘制波形
    private long startTime = 0;

    /**
     * The first call after a reset creates the settings and the series and plots at x 0. Later
     * calls restyle the chart and plot at the seconds since that first call, so a reading 2.5 s
     * later lands at x 2.5.
     */
    public void showWave(float tmp) {
        mData.add(tmp + "");
        if (dataBean == null) {
            dataBean = getLiveDataBean();
            if (mModeFlag) {
                dataBean.setValue((tmp - 1) + "");
            }
        }
        if (waveTask == null) {
            startTime = System.currentTimeMillis();
            waveTask = new LiveDataTask(mLcv, dataBean);
            waveTask.addEntry(mLcv, 0, tmp);
        } else {
            mLcv.setDrawBorders(true);
            mLcv.setVisibleYRange(0, mModeFlag ? 5 : 16, YAxis.AxisDependency.LEFT);

            //设置X轴
            XAxis xAxis = mLcv.getXAxis();
            //设置X轴的位置
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1);//设置最小间隔，防止当放大时，出现重复标签。
            xAxis.setLabelCount(10, false);//设置标签(单位为秒)
            xAxis.setGridColor(Color.GRAY);

            //禁用右轴
            YAxis rightAxis = mLcv.getAxisRight();
            rightAxis.setEnabled(false);
            //设置Y轴
            YAxis leftAxis = mLcv.getAxisLeft();
            leftAxis.setGridColor(Color.GRAY);

            //隐藏图例说明
            Legend legend = mLcv.getLegend();
            legend.setEnabled(false);
            //隐藏描述
            mLcv.getDescription().setEnabled(false);
            float tim = ((float) (System.currentTimeMillis() - startTime) / (float) 1000);
            waveTask.addEntry(mLcv, tim, tmp);
            mLcv.setData(waveTask.getLineData());
            mLcv.notifyDataSetChanged();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_save:
                saveReport();
                break;
            case R.id.iv_mode:
                // Resetting these makes the next showWave start a new series and clock with the
                // new scale. Earlier readings are also dropped from the report.
                mModeFlag = !mModeFlag;
                mData.clear();
                dataBean = null;
                waveTask = null;
                break;
        }
    }

    private void saveReport() {
        // Saves whatever readings and identifiers have been collected so far.
        CreateReportUtil.createHtmlReportBattery(this, mData, mVin, mCalibrationId, mCalibrationVNumber);
        ToastUtil.showToast(BatteryActivity.this, R.string.save_suc);
    }

    private void getVin() {
        showDialog();
        VinObdCommand command = new VinObdCommand();
        // Each read's callback starts the next, so the VIN, the calibration ID and the calibration
        // number are requested in that order.
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                command.setRawData(data);
                try {
                    // If formatting fails, the previous value stays and the chain still continues.
                    mVin = command.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCalibrationId();
            }
        });
    }

    private void getCalibrationId() {
        CalibrationIdObdCommand command = new CalibrationIdObdCommand();
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                command.setRawData(data);
                try {
                    mCalibrationId = command.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                getCalibrationVNumber();
            }
        });
    }

    private void getCalibrationVNumber() {
        CalibrationVNumberObdCommand command = new CalibrationVNumberObdCommand();
        mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String data) {
                command.setRawData(data);
                try {
                    mCalibrationVNumber = command.getFormattedResult();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Both the delayed dismiss and the polling start run whether or not this last
                // result formats.
                mhandler.sendEmptyMessageDelayed(dismiss_h, 400);
                initData();
            }
        });
    }

    /**
     * Starts false and is set true in onResume. If the screen stops before the read chain reaches
     * initData, the new thread exits at once and onResume later restarts it.
     */
    private boolean is_run = false;

    @Override
    protected void onStop() {
        super.onStop();
        is_run = false;
        // the reading thread only exists once the vehicle info has been read
        if (mThread != null) {
            mThread.interrupt();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        is_run = true;
        // Restarts only a thread that has existed and ended. Before the first initData, mThread is
        // null, and the read chain starts polling.
        if (mThread != null && !mThread.isAlive()) {
            initData();
        }
    }
}
