/*
 * Shows live vehicle readings for a list of command ids and keeps them updated by reading one row
 * at a time through CmdDataUtil. Portrait polling is a self-continuing chain: getData sends one
 * request, and its reply stores the formatted value, moves mPosition through the window
 * mFirst..mLast and calls getData again. mIsReading decides whether a reply moves the chain
 * forward, and mReadGeneration decides whether a reply is accepted at all. At the end of each pass
 * over the window, a snapshot can be written to a playback file. In landscape a second chain polls
 * the two chosen rows and plots them on a two-line chart; changeScreenLayout switches between the
 * two chains.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.LiveAdapter;
import com.SoldeLor.nl100.bean.LiveBean;
import com.SoldeLor.nl100.bean.LiveDataBean;
import com.SoldeLor.nl100.bean.PlaybackBean;
import com.SoldeLor.nl100.bean.UnitBean;
import com.SoldeLor.nl100.command.common.ObdCommand;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.utils.CmdDataUtil;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.HandleDataUtil;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.ResUtil;
import com.SoldeLor.nl100.utils.TimestampUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * @description 实时数据界面
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

    public static String TAG = "LiveActivity";
    /**
     * One bean per loaded command, in intent order, so an index here is also the list row
     * position; the adapter is built on this same list, so calling setValue on an element changes
     * what its row shows.
     */
    private List<LiveDataBean> mData;
    private LiveAdapter mAdapter;
    private ListView mLv;
    /**
     * Index in mData of the next row to read; it moves forward one row per reply and goes back to
     * mFirst after passing mLast.
     */
    private int mPosition;
    /**
     * The rows chosen for the chart, rebuilt from the adapter's checkbox state; the beans are the
     * same objects as in mData.
     */
    private List<LiveDataBean> mMergeData;
    private Handler mHandler;
    private CmdDataUtil mUtil;
    private boolean mIsReading;
    /**
     * Inclusive range of rows that are polled and recorded; at first it covers the whole list, and
     * later it is set to the rows visible on screen.
     */
    private int mFirst, mLast;
    /**
     * Number of unsupported rows skipped in a row; once it passes the list size the chain stops
     * rather than recursing forever over rows that can never be read.
     */
    private int mSkipCount;
    /**
     * Raised each time a new portrait chain starts; each request remembers the value it was sent
     * under, and replies carrying an older value are dropped, so only one chain keeps going.
     */
    private int mReadGeneration;
    private boolean isTranscribe = false;
    /**
     * When true, the next snapshot starts a new playback file with a fresh timestamped name.
     */
    private boolean isFirstCreateFile = true;
    private String playbackFileName = null;
    private LineChart mWaveMergeChart;
    private ImageView mPauseIv, mTranscribeIv, mLookIv, mMergeIv;
    /**
     * Any message resets the polling window to the rows now visible and restarts at the first of
     * them; handlerExecuteTimerTask sends one message a second after it starts reading, which
     * shrinks the window from the whole list to what is on screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            mFirst = mLv.getFirstVisiblePosition();
            mLast = mLv.getLastVisiblePosition();
            mPosition = mFirst;
        }
    };

    /**
     * 1 means portrait with the list shown, 2 means landscape with the chart shown.
     */
    private int isScreenDirection = 1;//横竖屏：1竖屏，2横屏
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            getData();
        }
    };

    /**
     * The live extra is a JSON string that initData parses as a LiveBean holding the selected
     * command ids.
     */
    public static void actStart(Context context, String live) {
        Intent intent = new Intent(context, LiveActivity.class);
        intent.putExtra("live", live);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        initView();
        mHandler = new Handler();
        mUtil = new CmdDataUtil(this);
        initData();
    }

    /**
     * Rebuilds the row beans from the intent's ids and attaches a new adapter; every value starts
     * as N/A until its first reading arrives.
     */
    private void initData() {
        mData.clear();
        mIsReading = true;
        mPosition = 0;
        //获取选中的命令ID
        String Stringlive = getIntent().getStringExtra("live");
        LiveBean liveBean = new Gson().fromJson(Stringlive, LiveBean.class);
        // With no ids the method returns early and mData stays empty, so handlerExecuteTimerTask
        // shows the not-supported dialog and closes the screen.
        if (liveBean.getIds().size() == 0) {
            return;
        }
        for (long id : liveBean.getIds()) {
            // The first id above 262 ends the loop, so the order of ids matters: for ids [5, 300,
            // 12], only 5 is loaded.
            if (id > 262L) {
                break;
            }
            //获取命令所对应的信息
            CmdInfo info = CmdInfoService.instance().getCmdInfoById(id);
            LiveDataBean bean = new LiveDataBean();
            String unit = info.getUnit();
            boolean isMetric = CommUtils.isMetric(unit);//是否是公制
            int unitChoose = info.getUnitChoose();//自定义单位
            String min = info.getMin();
            String max = info.getMax();
            // A non-empty custom minimum replaces both bounds, and the custom maximum is taken as
            // given.
            if (!TextUtils.isEmpty(info.getCustomMin())) {
                min = info.getCustomMin();
                max = info.getCustomMax();
            }

            // A unitChoose of 0 forces metric whatever the unit string says, so min and max are
            // stored unchanged.
            if (unitChoose == 0) {
                isMetric = true;
            }
            if (isMetric) {
                bean.setMin(min);
                bean.setMax(max);
            } else {
                // Non-metric bounds are converted through the UnitBean; if a bound does not parse,
                // the min and max are left unset, but the UnitBean is still attached.
                UnitBean mUnit = CommUtils.getUnit(info.getUnitChoose(), false, info.getMetricDecimal(), info.getImperialDecimal());
                try {
                    bean.setMin(mUnit.getValue(Double.parseDouble(min)));
                    bean.setMax(mUnit.getValue(Double.parseDouble(max)));

                } catch (Exception e) {
                }
                bean.setUnitBean(mUnit);
            }
            bean.setUnit(unit);
            bean.setColor(info.getColor());
            bean.setId((int) info.getId());
            bean.setType(info.getType());
            bean.setMetric(isMetric);//是否是公制
            // The command's name is looked up as a string resource of that name.
            bean.setName(getString(ResUtil.getResId(info.getName(), R.string.class)));
            bean.setValue("N/A");
            bean.setUnitChoose(unitChoose);//是否是自定义单位
            mData.add(bean);
        }
        // The window covers every row until the first scroll-idle event or handler message narrows
        // it.
        mFirst = 0;
        mLast = mData.size() - 1;

        mAdapter = new LiveAdapter(LiveActivity.this, mData);
        mLv.setAdapter(mAdapter);
    }

    /**
     * 指令中转
     */
    private void handlerExecuteTimerTask() {
        // Starts a new portrait chain on a background thread; raising the generation first means
        // any reply still pending from an earlier chain is ignored.
        if (mData.size() > 0) {
            mReadGeneration++;
            new Thread() {
                public void run() {
                    // Each start uses a new CmdDataUtil, so the chain does not share the instance
                    // used before.
                    mUtil = new CmdDataUtil(LiveActivity.this);
                    getData();
                    // Sent once the first getData call has returned, so the window adjusts to the
                    // visible rows about one second later.
                    handler.sendEmptyMessageDelayed(1, 1000);
                }

                ;
            }.start();
        } else {
            // An empty list cannot be polled, so the user sees a notice and the screen closes when
            // they confirm.
            CustomDialog customDialog = new CustomDialog(this);
            customDialog.show();
            customDialog.setHintText(getString(R.string.this_data_source_is_not_supported));
            customDialog.setLeftButton(R.string.dialog_ok, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    customDialog.dismiss();
                    LiveActivity.this.finish();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * In landscape, back returns to portrait instead of leaving. In portrait, both reading flags
     * are cleared before finishing so that any reply still pending does not continue either chain.
     */
    private void backPressed() {
        if (isScreenDirection == 2) {//横屏退栈
            changeScreenLayout();
        } else {
            mIsReading = false;
            land_reading = false;
            finish();
        }
    }

    /**
     * Performs one step of the portrait chain. An unsupported row is skipped by calling this
     * method again directly. A supported row sends one request, and its reply carries the chain
     * forward.
     */
    private void getData() {
        if (!mIsReading) {
            //do nothing
        } else {
            // A scroll can shrink the window so that mPosition already lies past mLast; in that
            // case reading restarts at row 0.
            if (mPosition > mLast) {
                mPosition = 0;
            }
            int id = mData.get(mPosition).getId();
            final ObdCommand cmd = ObdUtil.getObdCommandById(id);
            LogUtil.dt(TAG, " id:" + id);
            // The row is read only if its command is in the supported PID list the application
            // holds.
            if (!CommUtils.isSupport(FlApplication.sInstance.getSupportedPids(), cmd.getCommand())) {
                // For example, with 3 rows that are all unsupported, the count reaches 1, 2 and 3
                // as the method recurses; at 4 it is greater than 3, so the count resets and the
                // chain ends.
                if (++mSkipCount > mData.size()) {
                    mSkipCount = 0;
                    return;
                }
                // Passing mLast means a full pass is done, so a snapshot is recorded and reading
                // wraps to mFirst; while paused, mPosition does not move.
                if (mIsReading && ++mPosition > mLast) {
                    transcribeDataStream();
                    mPosition = mFirst;
                }
                getData();
            } else {
                mSkipCount = 0;
                Log.i(TAG, "mPosition == " + mPosition);
                // The row is captured here because a scroll can reset mPosition before the reply
                // arrives; the value must go to the row that was requested.
                final int position = mPosition;
                final int generation = mReadGeneration;
                mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
                    @Override
                    public void onResult(String value) {
                        // A reply from an older chain neither writes its value nor calls getData,
                        // so its chain ends here.
                        if (generation != mReadGeneration) {
                            return;
                        }
                        cmd.setRawData(value);
                        String result;
                        try {
                            result = cmd.getFormattedResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            // A reply that fails to parse is handled like NODATA, and the row
                            // keeps its previous value.
                            result = "NODATA";
                        }
                        LogUtil.dt(TAG, "data: " + result + "    mPosition: " + mPosition);
                        if (!result.contentEquals("NODATA")) {
                            mData.get(position).setValue(result);
                            notifyDataSetChanged(position, mLv);
                        }

                        // While paused, mPosition is not advanced and the getData call below
                        // returns at once, so the chain stops at this reply.
                        if (mIsReading) {

                            mPosition++;

                            if (mPosition > mLast) {
                                transcribeDataStream();
                                mPosition = mFirst;
                            }
                        }
                        getData();
                    }
                });
            }
        }
    }

    /**
     * Redraws one row by handing its existing child view back to the adapter's getView, instead of
     * refreshing the whole list. Rows that are off screen are skipped and show their stored value
     * once they are bound again. For example, if first is 4 and position is 6, the view reused is
     * child 2.
     */
    private void notifyDataSetChanged(int position, ListView listView) {
        int first = listView.getFirstVisiblePosition();
        int last = listView.getLastVisiblePosition();
        if (position < first || position > last) {
            return;
        }
        View view = listView.getChildAt(position - first);
        mAdapter.getView(position, view, listView);
    }

    /**
     * Clearing both flags makes the next reply in either chain stop instead of sending another
     * request.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mIsReading = false;
        land_reading = false;
    }

    private void initView() {

        mTitle.tvTitle.setText(R.string.data_list);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

        mPauseIv = (ImageView) findViewById(R.id.iv_pause);
        mTranscribeIv = (ImageView) findViewById(R.id.iv_transcribe);
        mLookIv = (ImageView) findViewById(R.id.iv_look);
        mMergeIv = (ImageView) findViewById(R.id.iv_merge);
        mWaveMergeChart = (LineChart) findViewById(R.id.lc_live_activity);
        mLookIv.setOnClickListener(this);
        mTranscribeIv.setOnClickListener(this);
        mMergeIv.setOnClickListener(this);
        mPauseIv.setOnClickListener(this);

        mLv = (ListView) findViewById(R.id.lv_live_activity);
        mData = new ArrayList<>();
        // When scrolling stops, the window becomes the visible rows and reading restarts at the
        // first of them. Setting mIsReading in any scroll state sends no request; it only lets a
        // chain that is still running advance.
        mLv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

                        mIsReading = true;
                        mFirst = mLv.getFirstVisiblePosition();
                        mLast = mLv.getLastVisiblePosition();
                        mPosition = mFirst;
                        break;
                    default:

                        mIsReading = true;
                        break;
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_pause:
                pauseOrStartUpdateUI();
                break;
            case R.id.iv_transcribe:
                // Stopping only clears the flag; at the next pass end transcribeDataStream sets
                // isFirstCreateFile again, so the next recording goes to a new file.
                if (isTranscribe) {//停止录制
                    mTranscribeIv.setImageResource(R.mipmap.meu_ico_rec_nor);
                    isTranscribe = false;
                } else {//开始录制
                    mTranscribeIv.setImageResource(R.mipmap.meu_ico_rec_sel);
                    isTranscribe = true;
                }
                break;
            case R.id.iv_look:
                // Opens the report list filtered to data-stream recordings.
                Intent intent = new Intent(this, ReportManageDiaActivity.class);
                intent.putExtra("type_report", "datastream");
                startActivity(intent);
                break;
            case R.id.iv_merge://切换布局
                changeScreenLayout();
                break;
        }
    }

    /**
     * Runs on every start, including a return from the report screen; the generation bump inside
     * means replies from the earlier chain are ignored.
     */
    @Override
    protected void onStart() {
        super.onStart();
        handlerExecuteTimerTask();
    }

    /**
     * Index in mMergeData of the next row to read for the chart.
     */
    private int land_posistion = 0;
    private boolean land_reading = true;

    /**
     * Runs the landscape chain in the same request-then-continue pattern, without a generation
     * check. Each reply writes into a shared bean, so the list row also holds the new value. After
     * every selected row has been read, one point is appended to each chart line.
     */
    public void getData_ORIENTATION_LANDSCAPE() {
        if (!land_reading) {
            //do nothing
        } else {
            // If mMergeData has shrunk since the last pass, the index wraps back to 0 before it is
            // used.
            if (land_posistion >= mMergeData.size()) {
                land_posistion = 0;
            }
            if (mMergeData == null || mMergeData.size() <= 0) {

            } else {
                int id = mMergeData.get(land_posistion).getId();
                final ObdCommand cmd = ObdUtil.getObdCommandById(id);
                mUtil.getData(cmd.getCommand(), new CmdDataUtil.OnResultListener() {
                    @Override
                    public void onResult(String value) {
                        cmd.setRawData(value);
                        String result;
                        try {
                            result = cmd.getFormattedResult();
                        } catch (Exception e) {
                            e.printStackTrace();
                            result = "NODATA";
                        }
                        LogUtil.dt(TAG, " ObdCommandResult222=" + result + " land_posistion= " + land_posistion);
                        if (!result.contentEquals("NODATA")) {
                            mMergeData.get(land_posistion).setValue(result );
                            // A full adapter refresh is used here because the chart rows are not
                            // tied to list positions.
                            mAdapter.notifyDataSetChanged();
                        }
                        land_posistion++;
                        // After both rows have been read, in landscape, one new x point is plotted
                        // for each line.
                        if (land_posistion >= mMergeData.size()) {
                            if (isScreenDirection == 2) {
                                mergeWaveChart();//绘制曲线
                            }
                            land_posistion = 0;
                        }
                        getData_ORIENTATION_LANDSCAPE();
                    }
                });
            }
        }
    }


    /**
     * Landscape to portrait: clears and hides the chart, shows the list and starts a new portrait
     * chain under a new generation. Portrait to landscape: requires exactly two chartable rows to
     * be selected, lets the portrait chain end at its next reply, and starts the landscape chain.
     */
    private void changeScreenLayout() {
        if (isScreenDirection == 2) {//横屏点击切换到竖屏
            mTitle.setVisibility(View.VISIBLE);
            if (mWaveMergeChart.getData() != null) {
                mWaveMergeChart.getData().clearValues();
                mWaveMergeChart.clearValues();
                mWaveMergeChart.clear();
            }
            mWaveMergeChart.setVisibility(View.GONE);
            mLv.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mMergeIv.setImageResource(R.mipmap.meu_ico_swi);
            isScreenDirection = 1;
            mIsReading = true;
            land_reading = false;
            handlerExecuteTimerTask();
        } else if (isScreenDirection == 1) {//竖屏点击切换到横屏
            if (!isCanMergeWave()) {
                ToastUtil.showToast(this, getString(R.string.dia_datastream_select_items));
                return;
            }
            mTitle.setVisibility(View.GONE);
            mWaveMergeChart.setVisibility(View.VISIBLE);
            mLv.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            mMergeIv.setImageResource(R.mipmap.meu_ico_swi_lan);
            isScreenDirection = 2;
            // Clearing this makes the portrait chain stop at its next reply, so the two chains do
            // not send requests side by side.
            mIsReading = false;
            land_reading = true;
            getData_ORIENTATION_LANDSCAPE();
        }
        // Not reached on the early return, so a refused switch leaves the pause icon unchanged.
        mPauseIv.setImageResource(R.mipmap.meu_ico_play);
    }

    //勾选项中类型不为3的项正好等于2项时，返回true
    private boolean isCanMergeWave() {
        if (mMergeData == null) {
            mMergeData = new ArrayList<>();
        }
        mMergeData.clear();
        for (int i = 0; i < mAdapter.selectCheckBoxs.size(); i++) {
            if (mAdapter.selectCheckBoxs.get(i) && mData.get(i).getType() != 3) {
                mMergeData.add(mData.get(i));
            }
        }

        if (mMergeData.size() == 2) {
            return true;
        } else {
            return false;
        }
    }


    //曲线合并图表配置
    private void mergeWaveChart() {
        mMergeData.clear();
        for (int i = 0; i < mAdapter.selectCheckBoxs.size(); i++) {
            if (mAdapter.selectCheckBoxs.get(i) && mData.get(i).getType() != 3) {
                mMergeData.add(mData.get(i));
            }
        }

        // The count covers both lines, so after setup it is 2, and every later call appends.
        if (mWaveMergeChart.getData() != null && mWaveMergeChart.getData().getEntryCount() > 1) {
            LineDataSet setLeft = (LineDataSet) mWaveMergeChart.getData().getDataSetByIndex(0);
            LineDataSet setRight = (LineDataSet) mWaveMergeChart.getData().getDataSetByIndex(1);

            if (mMergeData.get(0) != null) {
                String data = mMergeData.get(0).getValueStr();
                Entry entry;
                // NODATA is plotted as 0, so both lines gain a point on every pass and stay the
                // same length.
                if ("NODATA".equals(data)) {//处理无效数据
                    entry = new Entry(setLeft.getEntryCount(), 0);
                } else {
                    entry = new Entry(setLeft.getEntryCount(), Float.parseFloat(data));
                }
                mWaveMergeChart.getData().addEntry(entry, 0);
                setLeft.setLabel(mMergeData.get(0).getName() + "=" + "[" + mMergeData.get(0).getValue() + mMergeData.get(0).getUnit() + "]");
            }

            if (mMergeData.get(1) != null) {
                String data = mMergeData.get(1).getValueStr();
                Entry entry;
                if ("NODATA".equals(data)) {//处理无效数据
                    entry = new Entry(setRight.getEntryCount(), 0);
                } else {
                    entry = new Entry(setRight.getEntryCount(), Float.parseFloat(data));
                }
                mWaveMergeChart.getData().addEntry(entry, 1);
                setRight.setLabel(mMergeData.get(1).getName() + "=" + "[" + mMergeData.get(1).getValue() + mMergeData.get(1).getUnit() + "]");

            }

            mWaveMergeChart.getData().notifyDataChanged();
            mWaveMergeChart.notifyDataSetChanged();
            // Shows at most 150 x steps at a time, so once there is more history the view scrolls.
            mWaveMergeChart.setVisibleXRangeMaximum(150);
            mWaveMergeChart.moveViewToX(mWaveMergeChart.getData().getEntryCount());
        } else {
            mWaveMergeChart.setDrawBorders(true);//区域描线
            //x轴配置
            XAxis xAxis = mWaveMergeChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
            xAxis.setGranularity(1f);
            xAxis.setLabelCount(10, false);
            xAxis.setGridColor(Color.GRAY);

            //左侧y轴配置
            YAxis leftAxis = mWaveMergeChart.getAxisLeft();
            leftAxis.setTextColor(0xffff0000);
            leftAxis.setGridColor(Color.GRAY);
            leftAxis.setDrawGridLines(true);//直线
            leftAxis.setGranularityEnabled(true);

            //右侧y轴配置
            YAxis rightAxis = mWaveMergeChart.getAxisRight();
            rightAxis.setTextColor(0xff0000ff);
            rightAxis.setGridColor(Color.GRAY);
            rightAxis.setDrawGridLines(false);
            rightAxis.setDrawZeroLine(false);
            rightAxis.setGranularityEnabled(false);

            //图例配置
            Legend legend = mWaveMergeChart.getLegend();
            legend.setTextColor(Color.BLACK);
            legend.setForm(Legend.LegendForm.LINE);
            legend.setWordWrapEnabled(true);
            legend.setTextSize(15);

            Description description = mWaveMergeChart.getDescription();
            description.setEnabled(false);

            List<Entry> valuesLeft = new ArrayList<>();
            // The left line uses the red left axis and the right line uses the blue right axis, so
            // two readings with different ranges can share one chart.
            valuesLeft.add(new Entry(0, mMergeData.get(0).getValue()));
            LineDataSet setLeft = new LineDataSet(valuesLeft, "");
            setLeft.setAxisDependency(YAxis.AxisDependency.LEFT);
            setLeft.setDrawCircles(false);//不画圆点
            setLeft.setDrawValues(false);//不显示每个点的值
            setLeft.setMode(LineDataSet.Mode.LINEAR);
            setLeft.setColor(0xffff0000);//折线颜色：红色
            setLeft.setLabel(mMergeData.get(0).getName() + "=" + "[" + mMergeData.get(0).getValue() + mMergeData.get(0).getUnit() + "]");
            setLeft.setLineWidth(1);


            List<Entry> valuesRight = new ArrayList<>();
            valuesRight.add(new Entry(0, mMergeData.get(1).getValue()));
            LineDataSet setRight = new LineDataSet(valuesRight, "");
            setRight.setAxisDependency(YAxis.AxisDependency.RIGHT);
            setRight.setDrawCircles(false);//不画圆点
            setRight.setDrawValues(false);//不显示每个点的值
            setRight.setMode(LineDataSet.Mode.LINEAR);
            setRight.setColor(0xff0000ff);//折线颜色：蓝色
            setRight.setLabel(mMergeData.get(1).getName() + "=" + "[" + mMergeData.get(1).getValue() + mMergeData.get(1).getUnit() + "]");
            setRight.setLineWidth(1);

            LineData data = new LineData(setLeft, setRight);
            mWaveMergeChart.setData(data);
        }
    }


    /**
     * Called at the end of each portrait pass. While recording, it writes a JSON snapshot of rows
     * mFirst..mLast and then a separator to one file per recording session, named at the first
     * snapshot. While not recording, it sets up a new file name for the next session.
     */
    private void transcribeDataStream() {
        if (isTranscribe) {
            if (isFirstCreateFile) {
                String name = "PB_" + TimestampUtil.getNowTimestamp() + ".txt";
                playbackFileName = name;
                isFirstCreateFile = false;
            }
            Gson gson = new Gson();
            PlaybackBean playbackBean = new PlaybackBean();
            List<PlaybackBean.DataBean> dataBeanList = new ArrayList<>();
            // Only the window's rows are saved, so a narrow visible window records fewer readings
            // per snapshot.
            for (int i = mFirst; i <= mLast; i++) {
                LiveDataBean liveDataBean = mData.get(i);
                PlaybackBean.DataBean data = new PlaybackBean.DataBean();
                data.setName(liveDataBean.getName());
                data.setValue(liveDataBean.getValueStr());
                data.setUnit(liveDataBean.getUnit());
                dataBeanList.add(data);
            }
            playbackBean.setData(dataBeanList);
            // The snapshot and the separator are written in two calls using the same directory and
            // the same file name.
            HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), playbackFileName, gson.toJson(playbackBean));
            HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), playbackFileName, "***");//分隔符
        } else {
            isFirstCreateFile = true;
        }
    }

    /**
     * Resuming calls getData directly because the ended chain does not restart by itself. Pausing
     * only clears the flag; a request still in flight updates its row until the resume, which
     * starts a new generation so that its reply starts no second chain.
     */
    private void pauseOrStartUpdateUI() {
        if (!mIsReading) {
            // Resuming: the flag is set before the generation bump and the direct call, so the new
            // chain's replies pass both checks.
            mPauseIv.setImageResource(R.mipmap.meu_ico_play);
            mIsReading = true;
            mReadGeneration++;
            getData();
        } else {
            // Pausing: only the flag changes; the icon switches to the stop image.
            mPauseIv.setImageResource(R.mipmap.meu_ico_stop);
            mIsReading = false;
        }
    }
}
