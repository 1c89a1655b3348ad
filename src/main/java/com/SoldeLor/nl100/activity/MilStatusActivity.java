/*
 * Reads the MIL state and five related OBD values one at a time through CmdDataUtil, fills the
 * matching text views, and writes an HTML report once the last value arrives. Each result callback
 * starts the next request, so the order is fixed: MIL state, time with the lamp on, distance with
 * the lamp on, time since codes cleared, distance since codes cleared, engine run time. The String
 * fields collect each reading for the report. mIsFinish is shared by every callback so none
 * touches the views after the activity is destroyed or after the report step.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.common.TimeSinceTroubleCodesClearedObdCommand;
import com.SoldeLor.nl100.command.common.TimeWithMILOnObdCommand;
import com.SoldeLor.nl100.command.control.DtcNumberObdCommand;
import com.SoldeLor.nl100.command.distance.ClearedDistanceObdCommand;
import com.SoldeLor.nl100.command.distance.MILDistanceObdCommand;
import com.SoldeLor.nl100.command.engine.EngineRuntimeObdCommand;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CreateReportUtil;

public class MilStatusActivity extends BaseActivity {
    /**
     * Report text for the cleared distance, built in getData3 as getDistance(true) and
     * getDistance(false) joined by a comma; stays null if the chain stops earlier, and saveReport
     * receives it as is.
     */
    private String mDistanceSinceCodesCleared;
    private String mDistanceWithLightOn;
    /**
     * Set in onDestroy and after the last reading; each result callback checks it before touching
     * views or requesting the next value.
     */
    private boolean mIsFinish;
    /**
     * Taken from DtcNumberObdCommand.getMilOn in the first callback and passed to the report;
     * stays false if that callback returned at its finish check.
     */
    private boolean mIsLightOn;
    private ImageView mIvLightState;
    private String mTimeSinceCodesCleared;
    private String mTimeSinceEngineStart;
    private String mTimeWithLightOn;
    private TextView mTvDistanceSinceCodesClearedKm;
    private TextView mTvDistanceSinceCodesClearedMile;
    private TextView mTvDistanceWithLightOnKm;
    private TextView mTvDistanceWithLightOnMile;
    private TextView mTvLightState;
    private TextView mTvTimeSinceCodesClearedDay;
    private TextView mTvTimeSinceCodesClearedHour;
    private TextView mTvTimeSinceCodesClearedMinute;
    private TextView mTvTimeSinceEngineStartHour;
    private TextView mTvTimeSinceEngineStartMinute;
    private TextView mTvTimeSinceEngineStartSecond;
    private TextView mTvTimeWithLightOnDay;
    private TextView mTvTimeWithLightOnHour;
    private TextView mTvTimeWithLightOnMinute;
    /**
     * Sends one command string and hands back its reply through OnResultListener; every request on
     * this screen goes through this instance.
     */
    private CmdDataUtil mUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mil_status);
        initView();
        this.mUtil = new CmdDataUtil(this);
        this.mUtil = new CmdDataUtil(this);
        // The progress dialog stays up until the first reply, the MIL state, comes back;
        // initData's callback dismisses it.
        showDialog();
        initData();
    }

    private void initView() {
        this.mTitle.tvTitle.setText(R.string.mil_status);
        this.mTvTimeWithLightOnDay = (TextView) findViewById(R.id.tv_time_with_light_on_day);
        this.mTvTimeWithLightOnHour = (TextView) findViewById(R.id.tv_time_with_light_on_hour);
        this.mTvTimeWithLightOnMinute = (TextView) findViewById(R.id.tv_time_with_light_on_minute);
        this.mTvDistanceWithLightOnKm = (TextView) findViewById(R.id.tv_distance_with_light_on_km);
        this.mTvDistanceWithLightOnMile = (TextView) findViewById(R.id.tv_distance_with_light_on_mile);
        this.mTvTimeSinceCodesClearedDay = (TextView) findViewById(R.id.tv_time_since_codes_cleared_day);
        this.mTvTimeSinceCodesClearedHour = (TextView) findViewById(R.id.tv_time_since_codes_cleared_hour);
        this.mTvTimeSinceCodesClearedMinute = (TextView) findViewById(R.id.tv_time_since_codes_cleared_minute);
        this.mTvDistanceSinceCodesClearedKm = (TextView) findViewById(R.id.tv_distance_since_codes_cleared_km);
        this.mTvDistanceSinceCodesClearedMile = (TextView) findViewById(R.id.tv_distance_since_codes_cleared_mile);
        this.mTvTimeSinceEngineStartHour = (TextView) findViewById(R.id.tv_time_since_engine_start_hour);
        this.mTvTimeSinceEngineStartMinute = (TextView) findViewById(R.id.tv_time_since_engine_start_minute);
        this.mTvTimeSinceEngineStartSecond = (TextView) findViewById(R.id.tv_time_since_engine_start_second);
        this.mTvLightState = (TextView) findViewById(R.id.tv_light_state_mil_status_activity);
        this.mIvLightState = (ImageView) findViewById(R.id.iv_light_state_mil_status_activity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the request chain: a reply arriving after this returns at its finish check without
        // touching views or asking for the next value.
        this.mIsFinish = true;
    }

    /**
     * Second step of the chain: reads how long the lamp has been on, fills the day, hour and
     * minute views, then calls getData1.
     */
    private void getData() {
        final TimeWithMILOnObdCommand cmd = new TimeWithMILOnObdCommand();
        this.mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                // The reply is loaded into cmd before any of the time getters are read.
                cmd.setRawData(result);
                MilStatusActivity.this.mTimeWithLightOn = cmd.getTime();
                TextView dayView = MilStatusActivity.this.mTvTimeWithLightOnDay;
                boolean hasMinute = true;
                // A zero field shows as a dash instead of 0; for example day 2, hour 0, minute 15
                // displays 2, -, 15.
                Object dayText = cmd.getDay() != 0 ? Integer.valueOf(cmd.getDay()) : "-";
                dayView.setText("" + dayText);
                TextView hourView = MilStatusActivity.this.mTvTimeWithLightOnHour;
                Object hourText = cmd.getHour() != 0 ? Integer.valueOf(cmd.getHour()) : "-";
                hourView.setText("" + hourText);
                TextView minuteView = MilStatusActivity.this.mTvTimeWithLightOnMinute;
                // Same zero-to-dash rule as day and hour, written with a flag: minute 0 clears
                // hasMinute and the view gets a dash.
                if (cmd.getMinute() == 0) {
                    hasMinute = false;
                }
                Object minuteText = hasMinute ? Integer.valueOf(cmd.getMinute()) : "-";
                minuteView.setText("" + minuteText);
                // The next request goes out only after this reading is shown, so one command is in
                // flight at a time.
                MilStatusActivity.this.getData1();
            }
        });
    }

    /**
     * Third step: reads the distance travelled with the lamp on, fills both distance views, then
     * calls getData2.
     */
    private void getData1() {
        final MILDistanceObdCommand cmd = new MILDistanceObdCommand();
        this.mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                cmd.setRawData(result);
                // Called before the distance getters; its return value is not used.
                cmd.getFormattedResult();
                // Stored for the report as the two getDistance results joined by a comma, the true
                // variant first.
                MilStatusActivity.this.mDistanceWithLightOn = cmd.getDistance(true) + "," + cmd.getDistance(false);
                // The true variant fills the km view and the false variant the mile view, both
                // without unit text.
                MilStatusActivity.this.mTvDistanceWithLightOnKm.setText(cmd.getDistanceWithoutUnit(true));
                MilStatusActivity.this.mTvDistanceWithLightOnMile.setText(cmd.getDistanceWithoutUnit(false));
                MilStatusActivity.this.getData2();
            }
        });
    }

    /**
     * Fourth step: time since trouble codes were cleared, shown as day, hour and minute with zero
     * fields as a dash, then calls getData3.
     */
    private void getData2() {
        final TimeSinceTroubleCodesClearedObdCommand cmd = new TimeSinceTroubleCodesClearedObdCommand();
        this.mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                cmd.setRawData(result);
                MilStatusActivity.this.mTimeSinceCodesCleared = cmd.getTime();
                TextView dayView = MilStatusActivity.this.mTvTimeSinceCodesClearedDay;
                boolean hasMinute = true;
                Object dayText = cmd.getDay() != 0 ? Integer.valueOf(cmd.getDay()) : "-";
                dayView.setText("" + dayText);
                TextView hourView = MilStatusActivity.this.mTvTimeSinceCodesClearedHour;
                Object hourText = cmd.getHour() != 0 ? Integer.valueOf(cmd.getHour()) : "-";
                hourView.setText("" + hourText);
                TextView minuteView = MilStatusActivity.this.mTvTimeSinceCodesClearedMinute;
                if (cmd.getMinute() == 0) {
                    hasMinute = false;
                }
                Object minuteText = hasMinute ? Integer.valueOf(cmd.getMinute()) : "-";
                minuteView.setText("" + minuteText);
                // Chains to the distance-since-cleared request.
                MilStatusActivity.this.getData3();
            }
        });
    }

    /**
     * Fifth step: distance since codes were cleared, stored and shown the same way as in getData1,
     * then calls getData4.
     */
    private void getData3() {
        final ClearedDistanceObdCommand cmd = new ClearedDistanceObdCommand();
        this.mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                cmd.setRawData(result);
                cmd.getFormattedResult();
                // Same comma-joined true,false form as mDistanceWithLightOn.
                MilStatusActivity.this.mDistanceSinceCodesCleared = cmd.getDistance(true) + "," + cmd.getDistance(false);
                MilStatusActivity.this.mTvDistanceSinceCodesClearedKm.setText(cmd.getDistanceWithoutUnit(true));
                MilStatusActivity.this.mTvDistanceSinceCodesClearedMile.setText(cmd.getDistanceWithoutUnit(false));
                MilStatusActivity.this.getData4();
            }
        });
    }

    /**
     * Last step: engine run time shown as hour, minute and second rather than day, hour and
     * minute, then the report is written.
     */
    private void getData4() {
        final EngineRuntimeObdCommand cmd = new EngineRuntimeObdCommand();
        this.mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                cmd.setRawData(result);
                MilStatusActivity.this.mTimeSinceEngineStart = cmd.getTime();
                TextView hourView = MilStatusActivity.this.mTvTimeSinceEngineStartHour;
                // Zero in any field displays as a dash, so a run time of 0 h 5 min 0 s shows -, 5,
                // -.
                Object hourText = cmd.getHour() != 0 ? Integer.valueOf(cmd.getHour()) : "-";
                hourView.setText("" + hourText);
                TextView minuteView = MilStatusActivity.this.mTvTimeSinceEngineStartMinute;
                Object minuteText = cmd.getMinute() != 0 ? Integer.valueOf(cmd.getMinute()) : "-";
                minuteView.setText("" + minuteText);
                TextView secondView = MilStatusActivity.this.mTvTimeSinceEngineStartSecond;
                Object secondText = cmd.getSecond() != 0 ? Integer.valueOf(cmd.getSecond()) : "-";
                secondView.setText("" + secondText);
                // Marks the chain as done before the report is written; any callback that still
                // runs afterwards returns at its finish check.
                MilStatusActivity.this.mIsFinish = true;
                // The report is written only here, so it is created only when all six readings
                // have arrived; if the activity closes earlier no report is made.
                MilStatusActivity.this.saveReport();
            }
        });
    }

    /**
     * Passes the collected strings and lamp state to CreateReportUtil; by this point each one has
     * been set by its step in the chain.
     */
    private void saveReport() {
        CreateReportUtil.createHtmlReportMIL(this, this.mTimeWithLightOn, this.mDistanceWithLightOn, this.mTimeSinceCodesCleared, this.mDistanceSinceCodesCleared, this.mTimeSinceEngineStart, this.mIsLightOn);
    }

    // Reads the MIL state first; each reading then requests the next one in turn.
    private void initData() {
        final DtcNumberObdCommand command = new DtcNumberObdCommand();
        this.mUtil.getData(command.getCommand(), new CmdDataUtil.OnResultListener() {
            @Override
            public void onResult(String result) {
                // Dismissed before the finish check, so the dialog closes even when the activity
                // is already being destroyed; the later steps run without it.
                MilStatusActivity.this.dismissDialog();
                if (MilStatusActivity.this.mIsFinish) {
                    return;
                }
                command.setRawData(result);
                command.getFormattedResult();
                // The lamp state picks the text, colour and icon below and is also passed on to
                // the report.
                MilStatusActivity.this.mIsLightOn = command.getMilOn();
                if (MilStatusActivity.this.mIsLightOn) {
                    MilStatusActivity.this.mTvLightState.setText(R.string.on);
                    MilStatusActivity.this.mTvLightState.setTextColor(ContextCompat.getColor(MilStatusActivity.this, R.color.red_battery));
                    MilStatusActivity.this.mIvLightState.setImageResource(R.mipmap.res_im_ico_lig);
                } else {
                    MilStatusActivity.this.mTvLightState.setText(R.string.off);
                    MilStatusActivity.this.mTvLightState.setTextColor(ContextCompat.getColor(MilStatusActivity.this, R.color.gray_333));
                    MilStatusActivity.this.mIvLightState.setImageResource(R.mipmap.res_im_ico_lig_un);
                }
                // Starts the time-with-lamp-on step, the first of the five that follow.
                MilStatusActivity.this.getData();
            }
        });
    }
}
