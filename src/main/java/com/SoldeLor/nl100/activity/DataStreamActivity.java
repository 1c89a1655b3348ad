/*
 * Shows a live table of diagnostic data-stream rows, driven by a request/answer loop over
 * broadcasts. Each request (code 1012, with topItem and itemsInView) goes to the diagnose service
 * receiver. Each answer 2003 reaching dsReceiver carries a DataStream, which is recorded, used to
 * refresh the bottom buttons and parsed by updateUI into the shared mData list; updateUI then
 * sends the next request unless the stream is paused or exiting. The contents array packs five
 * strings per row (name, value, unit, min, max), and rows with numeric values can show a per-row
 * wave, a meter and, in landscape, a two-line merged chart. Back handling stops the loop and
 * repeats a default button request every second for up to eight seconds.
 */
package com.SoldeLor.nl100.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.DiagnoseInter;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DataStreamAdapter;
import com.SoldeLor.nl100.bean.PlaybackBean;
import com.SoldeLor.nl100.bean.UnitType;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.config.CommCache;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.entity.AddButton;
import com.SoldeLor.nl100.entity.DataStream;
import com.SoldeLor.nl100.entity.DataStreamUI;
import com.SoldeLor.nl100.utils.CreateReportUtil;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.SoldeLor.nl100.utils.HandleDataUtil;
import com.SoldeLor.nl100.utils.StreamWaveTask;
import com.SoldeLor.nl100.utils.TimestampUtil;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.SoldeLor.nl100.utils.ValidateUtil;
import com.ble.api.DataUtil;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Handles its own clicks for both the fixed toolbar icons and the bottom buttons built at runtime,
 * whose view ids are their list indices.
 */
public class DataStreamActivity extends BaseActivity implements View.OnClickListener, DiagnoseInter {
    public static final String TAG = "dataStreamTest";
    private ListView mLv;

    private LineChart mWaveMergeChart;
    private ImageView mSavePDFIv;
    private ImageView mTranscribeIv;  //录制
    private ImageView mMergeIv;  //合并
    private ImageView mPauseIv;  //播放暂停切换
    private ImageView mUnitIv;  //切换单位
    private HorizontalScrollView mHsvBottom;

    private DataStreamAdapter mAdapter;
    /**
     * Row models rendered by mAdapter; index i here matches list position i and index i of the
     * adapter's selection maps.
     */
    private List<DataStreamUI> mData = new ArrayList<>();

    /**
     * Latest frame; replaced by each 2003 answer and read by the report, the screen-layout switch
     * and initDataStreamInfo.
     */
    private DataStream mDataStream;
    /**
     * Set by backPressed; once true, updateUI stops requesting frames, and later answers only
     * clear the adapter selection.
     */
    private boolean isLastFram = false;
    /**
     * While true, updateUI still draws but does not request the next frame, so the loop stops
     * until pauseOrStartUpdateUI resumes it.
     */
    private boolean isPauseData;//是否暂停刷新
    /**
     * Zero means not yet known, and sendDataToDiagnose then picks a default; after scrolling it
     * holds the list's last visible position.
     */
    private int itemsInView = 0;

    /**
     * 0x0B means no pending selection: onClick stores a bottom button id here, and refreshButton
     * sends it with the next frame that has buttons, then resets it to 0x0B.
     */
    private byte isButtonSelect = 0x0B;         //判断是否点击过底部按钮
    /**
     * Bottom buttons are laid out from the first frame that has them; addButtonLayout clears this,
     * so later frames only resend selections.
     */
    private boolean isFirstAddButton = true;

    /**
     * First visible list position after scrolling stops; it is sent as topItem so the service
     * returns rows from there.
     */
    private int topItem = 0;
    /**
     * Per-row wave state keyed by list position; cleared when a bottom button is clicked.
     */
    Map<Integer, StreamWaveTask> streamWaveTasks = new HashMap<>();

    /**
     * Holds the buttons built by addButtonLayout with their text and enabled state; rebuilt
     * whenever the bar is rebuilt.
     */
    private List<AddButton> listButton = new ArrayList<>();    //显示按钮集合
    /**
     * Counts frames after a bottom button click; after two, isClickBottomButton is cleared and the
     * extra adapter refresh stops.
     */
    private int updateUICount = 0;
    /**
     * Total row count from the first frame; values from 1 to 9 set the default request window,
     * anything else gives 10.
     */
    private int MaxItems = 12;

    /**
     * 1 is the portrait list view, 2 is the landscape merged chart; changeScreenLayout toggles
     * between them.
     */
    private int isScreenDirection = 1;           //判断屏幕方向

    /**
     * Created by isCanMergeWave, which runs before landscape mode is entered, so mergeWaveChart
     * can reuse it there.
     */
    private List<DataStreamUI> mMergeData;

    /**
     * Once started by backPressed, repeats message 1 every second, each run sending request 1006
     * with button 0x0B. Only removeCallbacksAndMessages, in the delayed runnable of backPressed or
     * in onDestroy, stops it.
     */
    Handler handler2 = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                try {
                    // 发送默认按钮请求
                    Bundle extras = new Bundle();
                    extras.putInt("REQUEST", 1006);
                    extras.putByte("SELECT_BUTTON", (byte) 0x0B);
                    sendDataToDiagnose(extras);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Rescheduled even when sending throws, so a failed broadcast does not end the
                // loop.
                handler2.sendEmptyMessageDelayed(1, 1000);
            }
            return false;
        }
    });

    // 监听滚动，获取当前可见的首项和末项
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        // Only the settled position is used, so the request window changes at most once per
        // scroll.
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // 这里只监听当用户滑动完成后，在停留在当前页面显示的第一项，和最后一个显示的项
            if (scrollState == SCROLL_STATE_IDLE) {
                //获取第一项
                topItem = view.getFirstVisiblePosition();
                //获取当前可显示最后一项
                itemsInView = view.getLastVisiblePosition();
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            //当滚动过程中 不做处理
        }
    };
    /**
     * Receives answers from the diagnose side; only intents with the matching action and ANSWER
     * 2003 are acted on.
     */
    private BroadcastReceiver dsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.SoldeLor.nl100.DatastreamActivity.RECEIVER".equals(intent.getAction())) {
                Bundle ext = intent.getExtras();

                switch (ext.getInt("ANSWER")) {
                    // 播放流数据
                    case 2003:
                        // After backPressed the frame is ignored apart from clearing the adapter's
                        // selected item, so no new request follows and the request loop ends.
                        if (isLastFram) {
                            mAdapter.clearSelectItem();
                        } else {

                            // The frame is stored before use so that initDataStreamInfo can read
                            // its bHaveMaxMin flag through mDataStream.
                            mDataStream = (DataStream) ext.getSerializable("GUIPARAM");

                            //录制数据流
                            transcribeDataStream(mDataStream);

                            // Buttons are refreshed before updateUI, so a pending selection is
                            // sent ahead of the next frame request; recording above ran against
                            // mData from the previous frame.
                            refreshButton(mDataStream);
                            updateUI(mDataStream);
                        }
                        break;

                    default:
                        break;
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_stream);

        // Order matters: views must exist before listeners are set, and initData must load
        // mDataStream and MaxItems before initUI parses it and sends the first request.
        initView();
        initListener();
        initData();
        initUI();
    }

    @Override
    protected void onDataAvailable(byte[] data) {
        super.onDataAvailable(data);
        // Each incoming byte frame is rendered as a hex string, passed to the base interrupt
        // handling, then compared as text against the back-key frame.
        String echo = DataUtil.byteArrayToHex(data);
        super.interrupt(this, echo);
        // 返回键
        if (echo.contentEquals("AA 55 00 03 FF FC 01 01 E0 F0 CF")) {
            backPressed();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        // Flags the intent with fromHome and keeps it in homeIntent so onResume sends a request;
        // since homeIntent is never cleared, every later onResume does so too.
        intent.putExtra("fromHome", true);
        homeIntent = intent;
        RunEnvironmentSetting.mContext = this;
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }

    /**
     * 暂停或开始刷新界面
     */
    private void pauseOrStartUpdateUI() {
        // Resuming must send a request itself, because updateUI skipped sending while paused and
        // no request is in flight.
        if (isPauseData) {
            mPauseIv.setImageResource(R.mipmap.meu_ico_play);
            isPauseData = false;
            // 继续数据流界面刷新
            sendDataToDiagnose();
        } else {
            mPauseIv.setImageResource(R.mipmap.meu_ico_stop);
            isPauseData = true;
        }
    }

    /**
     * 切换单位
     */
    private void switchUnit() {
        // The dialog preselects the stored unit type; choosing 0, 1 or 2 posts a UnitType event,
        // saves the choice and closes the dialog, while cancel changes nothing.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.unit))
                .setSingleChoiceItems(new String[]{getString(R.string.imperial), getString(R.string.metric), getString(R.string.defaultUnit)}, CommCache.getUnitType(this), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0://英制
                                EventBus.getDefault().post(new UnitType(0));
                                CommCache.saveUnitType(DataStreamActivity.this, 0);
                                dialog.dismiss();
                                break;
                            case 1://公制
                                EventBus.getDefault().post(new UnitType(1));
                                CommCache.saveUnitType(DataStreamActivity.this, 1);
                                dialog.dismiss();
                                break;

                            case 2://默认
                                EventBus.getDefault().post(new UnitType(2));
                                CommCache.saveUnitType(DataStreamActivity.this, 2);
                                dialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                })
                .setNegativeButton(getString(R.string.dialog_cancel), null)
                .show();
    }

    /**
     * 销毁后
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the back-key request loop so it cannot fire after the activity is gone.
        handler2.removeCallbacksAndMessages(null);
        if (dsReceiver != null) {
            unregisterReceiver(dsReceiver);
        }
    }

    /**
     * 暂停
     */
    @Override
    protected void onPause() {
        super.onPause();
        // updateUI checks this flag and drops frames while it is set.
        pause = true;
    }

    /**
     * Set only by onNewIntent.
     */
    private Intent homeIntent;

    /**
     * 返回后
     */
    @Override
    public void onResume() {
        super.onResume();
        pause = false;
        RunEnvironmentSetting.mContext = this;
        // A dropped frame triggers a resend only if the stream is neither user-paused nor exiting;
        // for example, a frame arriving in the background sets frameDropped, and on return the
        // loop restarts here.
        boolean resend = frameDropped && !isPauseData && !isLastFram;
        frameDropped = false;
        if (resend || (homeIntent != null && homeIntent.getBooleanExtra("fromHome", false))) {
            sendDataToDiagnose();
        }
    }

    private boolean pause;
    /**
     * Set by updateUI when it drops a frame in the background; consumed and cleared by onResume.
     */
    private boolean frameDropped;


    /**
     * 合并示波数据
     */
    private void mergeWaveChart() {
        // mMergeData is rebuilt from the current checkbox selection on every frame. When fewer
        // than two selected rows still have a wave, the frame leaves the chart unchanged.
        mMergeData.clear();
        // Index i of selectCheckBoxs matches row i of mData; the first two matches become the left
        // and right lines.
        for (int i = 0; i < mAdapter.selectCheckBoxs.size(); i++) {
            if (Boolean.TRUE.equals(mAdapter.selectCheckBoxs.get(i))) {
                if (mData.get(i).isHaveWave) {
                    mMergeData.add(mData.get(i));
                }
            }
        }
        if (mMergeData.size() < 2) {
            return;
        }

        // getEntryCount counts entries across both datasets, so the chart is built from scratch
        // when it has no data or a single entry, and every later frame appends.
        if (mWaveMergeChart.getData() == null || mWaveMergeChart.getData().getEntryCount() <= 1) {

            mWaveMergeChart.setDrawBorders(true);// 显示边界

            XAxis xAxis = mWaveMergeChart.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴数值在底部
            xAxis.setGranularity(1.0f);  //强制x轴间间隔一致，不然会出现相同的点
            xAxis.setLabelCount(10, false);//设置X轴标签数量
            xAxis.setGridColor(Color.GRAY);             // 网格的颜色


            YAxis axisLeft = mWaveMergeChart.getAxisLeft();//左侧Y轴
            axisLeft.setTextColor(Color.RED);      //左边Y轴颜色
            axisLeft.setGridColor(Color.GRAY);             // 网格的颜色
            axisLeft.setDrawGridLines(true);
            axisLeft.setGranularityEnabled(true);//Y左轴数值显示精度

            YAxis axisRight = mWaveMergeChart.getAxisRight();//右侧Y轴
            axisRight.setTextColor(Color.BLUE);    //右边Y轴颜色
            axisRight.setGridColor(Color.GRAY);             // 网格的颜色
            axisRight.setDrawGridLines(false);

            axisRight.setDrawZeroLine(false);
            axisRight.setGranularityEnabled(false);//Y右轴数值显示精度

            Legend mLegend = mWaveMergeChart.getLegend();         //获取图例
            mLegend.setTextColor(Color.BLACK);  //图例文字颜色
            mLegend.setForm(Legend.LegendForm.LINE); //标示的形状
            mLegend.setWordWrapEnabled(true); //标示自动换行
            mLegend.setTextSize(15.0f);//标示文字的大小

            mWaveMergeChart.getDescription().setEnabled(false);//不显示描述

            // create a dataset and give it a type
            List<Entry> yValues1 = new ArrayList<>();
            // The first selected row plots on the left axis in red and the second on the right in
            // blue, each starting at x = 0 with its valueNumber.
            yValues1.add(new Entry(0, mMergeData.get(0).valueNumber));
            LineDataSet mLineDataSet1 = new LineDataSet(yValues1, "");

            mLineDataSet1.setAxisDependency(YAxis.AxisDependency.LEFT);// 表示Y坐标的哪一边的那个参数
            mLineDataSet1.setDrawCircles(false);// 是否绘制圆点
            mLineDataSet1.setDrawValues(false);// 是否显示数值
            mLineDataSet1.setMode(LineDataSet.Mode.LINEAR);
            mLineDataSet1.setColor(Color.RED);
            // The legend label shows the row's current value and unit and is rewritten on every
            // appended frame.
            mLineDataSet1.setLabel(mMergeData.get(0).name + "=[" + mMergeData.get(0).value + mMergeData.get(0).unit + "]");
            mLineDataSet1.setLineWidth(1);

            List<Entry> yValues2 = new ArrayList<>();
            yValues2.add(new Entry(0, mMergeData.get(1).valueNumber));
            LineDataSet mLineDataSet2 = new LineDataSet(yValues2, "");
            mLineDataSet2.setAxisDependency(YAxis.AxisDependency.RIGHT);  //表示Y坐标的哪一边的那个参数
            mLineDataSet2.setDrawCircles(false);// 是否绘制圆点
            mLineDataSet2.setDrawValues(false);// 是否显示数值
            mLineDataSet2.setMode(LineDataSet.Mode.LINEAR);
            mLineDataSet2.setColor(Color.BLUE);

            mLineDataSet2.setLabel(mMergeData.get(1).name + "=[" + mMergeData.get(1).value + mMergeData.get(1).unit + "]");
            mLineDataSet2.setLineWidth(1);

            // create a data object with the data sets
            LineData mLineData = new LineData(mLineDataSet1, mLineDataSet2);

            // set data
            mWaveMergeChart.setData(mLineData);
        } else {
            // Datasets 0 and 1 exist because the build branch created exactly two.
            LineDataSet set1 = (LineDataSet) mWaveMergeChart.getData().getDataSetByIndex(0);
            LineDataSet set2 = (LineDataSet) mWaveMergeChart.getData().getDataSetByIndex(1);
            Entry value;
            if (mMergeData.get(0) != null) {
                // Each new point goes at x equal to the dataset's current entry count: after the
                // build each set has one entry, so the next values land at x = 1, then 2, and so
                // on; y is parsed from the text value.
                value = new Entry(set1.getEntryCount(), Float.parseFloat(mMergeData.get(0).value));
                mWaveMergeChart.getData().addEntry(value, 0);
                set1.setLabel(mMergeData.get(0).name + "=[" + mMergeData.get(0).value + mMergeData.get(0).unit + "]");
            }

            if (mMergeData.get(1) != null) {
                value = new Entry(set2.getEntryCount(), Float.parseFloat(mMergeData.get(1).value));
                mWaveMergeChart.getData().addEntry(value, 1);
                set2.setLabel(mMergeData.get(1).name + "=[" + mMergeData.get(1).value + mMergeData.get(1).unit + "]");
            }

            mWaveMergeChart.getData().notifyDataChanged();
            mWaveMergeChart.notifyDataSetChanged();
            // Limits the window to 150 x units and scrolls to the newest x, so older points move
            // off to the left.
            mWaveMergeChart.setVisibleXRangeMaximum(150);
            // this automatically refreshes the chart (calls invalidate())
            mWaveMergeChart.moveViewToX(mWaveMergeChart.getData().getEntryCount());
        }
    }


    /**
     * 返回前做处理
     */
    private void backPressed() {
        // In landscape, back only returns to the portrait list view.
        if (isScreenDirection == 2) {
            changeScreenLayout();
            return;
        }

        showDialog(true);
        // Eight seconds after back, the default button loop is stopped and the progress dialog
        // dismissed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                handler2.removeCallbacksAndMessages(null);
                dismissDialog();
            }
        }, 8000);

        // Pausing and marking the last frame make updateUI stop requesting frames and make the
        // receiver stop drawing answers.
        isPauseData = true;

        isLastFram = true;
        handler2.sendEmptyMessage(1);
    }


    //region 初始化控件
    private void initData() {

        // The launching intent must carry the first DataStream under GUIPARAM; its allItems
        // becomes MaxItems for the default request window.
        mDataStream = (DataStream) getIntent().getExtras().getSerializable("GUIPARAM");
        Log.d(TAG, "initData: mDataStream= " + mDataStream);
        MaxItems = mDataStream.allItems;
        Log.d(TAG, "initData: MaxItems= " + MaxItems);
        // The receiver is registered here and unregistered in onDestroy.
        registerBroadcastReceiver();
    }

    private void registerBroadcastReceiver() {
        IntentFilter intentf = new IntentFilter();
        intentf.addAction("com.SoldeLor.nl100.DatastreamActivity.RECEIVER");
        // RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out of this receiver.
        ContextCompat.registerReceiver(this, dsReceiver, intentf, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void sendDataToDiagnose() {
        // Before the first scroll, the window starts at row 0: MaxItems = 4 gives itemsInView 4,
        // while MaxItems = 0 or 25 gives 10.
        if (itemsInView == 0) {
            topItem = 0;
            if (MaxItems < 10 && MaxItems > 0) {
                itemsInView = MaxItems;
            } else {
                itemsInView = 10;
            }
        }

        Bundle extras = new Bundle();
        extras.putInt("REQUEST", 1012);
        extras.putInt("topItem", topItem);
        extras.putInt("itemsInView", itemsInView);
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        // Both senders tag the request with where_are_you_from 20 before broadcasting it.
        extras.putInt("where_are_you_from", 20);
        intent.putExtras(extras);
        sendBroadcast(intent);
        com.SoldeLor.nl100.utils.LogUtil.dt("dong", "sendDataToDiagnose  topItem: " + topItem + "  itemsInView: " + itemsInView);
    }

    /**
     * Sends a caller-built request with the same source tag; used for button selections and the
     * back-key loop.
     */
    private void sendDataToDiagnose(Bundle extras) {
        Intent intent = new Intent("com.SoldeLor.nl100.DiagnoseService.RECEIVER");
        extras.putInt("where_are_you_from", 20);
        intent.putExtras(extras);
        sendBroadcast(intent);
    }

    /**
     * Parses five strings per row from contents into mData. A full rebuild happens when the frame
     * has bottom buttons or mData is empty; otherwise only the rows from topItem onward are
     * replaced.
     */
    private void initDataStreamInfo(DataStream dataStream) {
        String[] contents = dataStream.contents;
        int items = dataStream.currentItems;
        if (dataStream.bHaveButton) {
            mData.clear(); //如果有底部按钮，则清空重新添加数据
        }
        // The full build needs currentItems * 5 strings: currentItems = 3 reads contents[0..14] as
        // three rows, and if contents is shorter, mData stays empty.
        if (mData.isEmpty()) {
            if (items > 0) {
                int max = items * 5;
                if (max <= contents.length) {
                    for (int i = 0; i < max; i += 5) {
                        DataStreamUI stream = new DataStreamUI();
                        stream.name = contents[i];
                        stream.value = contents[i + 1];
                        stream.unit = contents[i + 2];
                        stream.min = contents[i + 3];
                        stream.max = contents[i + 4];
                        mData.add(stream);
                    }
                }
            }

        } else {
            // Partial frames replace rows in place: with topItem = 8 and currentItems = 3,
            // positions 8, 9 and 10 get new objects; positions at or beyond mData.size() are
            // dropped, so the list never grows here.
            for (int i = 0; i < items * 5; i += 5) {
                DataStreamUI stream = new DataStreamUI();
                stream.name = contents[i];
                stream.value = contents[i + 1];
                stream.unit = contents[i + 2];
                stream.min = contents[i + 3];
                stream.max = contents[i + 4];

                int position = i / 5 + dataStream.topItem;//获取当前UI位置
                int size = mData.size();
                if (position < size) {
                    mData.set(position, stream);
                }
            }
        }

        //处理数值、波形和仪表的最大最小值
        for (int i = 0; i < mData.size(); i++) {
            // A numeric value enables the wave; a meter also needs bHaveMaxMin on mDataStream and
            // numeric min and max, and an empty min or max turns the meter off.
            if (ValidateUtil.isNumber(mData.get(i).value)) {
                mData.get(i).valueNumber = Float.parseFloat(mData.get(i).value);
                mData.get(i).isHavaValueNumber = true;
                mData.get(i).isHaveWave = true;
                if (mDataStream.bHaveMaxMin) {
                    if (mData.get(i).min.equals("") || mData.get(i).max.equals("")) {
                        mData.get(i).isHaveMeter = false;
                    } else {
                        if (ValidateUtil.isNumber(mData.get(i).min) && ValidateUtil.isNumber(mData.get(i).max)) {
                            mData.get(i).minNumber = Float.parseFloat(mData.get(i).min);
                            mData.get(i).maxNumber = Float.parseFloat(mData.get(i).max);
                            mData.get(i).isHaveMeter = true;
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据位置返回UI
     */
    private DataStreamAdapter.ViewHolder getViewHolder(int index) {

        // 获取当前位置的convertView
        View convertView = mLv.getChildAt
                (index - mLv.getFirstVisiblePosition());

        // convertView是listView的item View,我们可以通过getTag()重新得到我们的ViewHolder
        DataStreamAdapter.ViewHolder holder = (DataStreamAdapter.ViewHolder) convertView.getTag();
        // The child index is the list position minus the first visible position, so callers must
        // check visibility first; an offscreen row has no child view.
        return holder;
    }

    /**
     * 判断当前某个项是否可见
     */
    private boolean isCurrentItemVisible(int index) {
        // Inclusive range: first 3 and last 9 make rows 3 through 9 visible.
        int firstPos = mLv.getFirstVisiblePosition();
        int lastPos = mLv.getLastVisiblePosition();
        return firstPos <= index && index <= lastPos;
    }

    /**
     * 更新UI
     */

    private void updateUI(DataStream dataStream) {

        // While the activity is paused, the frame is dropped without requesting the next one.
        // onResume restarts requests when a frame was dropped or homeIntent was flagged by onNewIntent.
        if (pause) {
            frameDropped = true;
            return;
        }
        // mData is rebuilt first, then the adapter is told to redraw, and visible rows are also
        // set directly through their ViewHolders.
        initDataStreamInfo(dataStream);

        mAdapter.notifyDataSetChanged();

        // Only rows currently on screen are touched, since only they have a child view.
        for (int i = 0; i < mData.size(); i++) {
            if (isCurrentItemVisible(i)) {

                DataStreamAdapter.ViewHolder holder = getViewHolder(i);
                // The row chart view is tagged with its row index.
                holder.mWaveLc.setTag(i);
                DataStreamUI DataStreamUi = mData.get(i);

                holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#58a1ff\">" + DataStreamUi.value + "</font>" + "<font size=\"20\" color=\"#000000\">" + DataStreamUi.unit + "</font>"));
                holder.tvName.setText(DataStreamUi.name);
                com.SoldeLor.nl100.utils.LogUtil.dt("dong", "真实更新新项目： " + i + "  DataStreamUI: " + new Gson().toJson(DataStreamUi));

                if (DataStreamUi.isHaveMeter) {
                    if (mAdapter.isNeedShowMinMax) {
                        holder.tvRange.setVisibility(View.VISIBLE);
                        try {
                            // Values below minNumber or above maxNumber are drawn in #FF4081
                            // instead of #58a1ff; with range 0 - 100, a value of 120 takes the
                            // #FF4081 color.
                            if ((DataStreamUi.valueNumber < DataStreamUi.minNumber)
                                    || (DataStreamUi.valueNumber > DataStreamUi.maxNumber)) {

                                holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#FF4081\">" + DataStreamUi.value + "</font>" + "<font size=\"20\" color=\"#000000\">" + DataStreamUi.unit + "</font>"));
                            } else {
                                holder.tvValue.setText(Html.fromHtml("<font size=\"35\" color=\"#58a1ff\">" + DataStreamUi.value + "</font>" + "<font size=\"20\" color=\"#000000\">" + DataStreamUi.unit + "</font>"));
                            }
                            holder.tvRange.setText("[" + DataStreamUi.minNumber + " - " + DataStreamUi.maxNumber + "]");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        holder.tvRange.setVisibility(View.GONE);
                    }
                } else {
                    holder.tvRange.setVisibility(View.GONE);
                }

                if (DataStreamUi.isHaveWave) {
                    holder.cb.setVisibility(View.VISIBLE);
                    holder.ivGraph.setVisibility(View.VISIBLE);
                } else {
                    holder.cb.setVisibility(View.GONE);
                    holder.ivGraph.setVisibility(View.GONE);
                }

                if (DataStreamUi.isHaveMeter) {
                    holder.ivDashboard.setVisibility(View.VISIBLE);
                } else {
                    holder.ivDashboard.setVisibility(View.GONE);
                }

                // A row shows the meter in place of the value text only when its adapter meter
                // switch is on and the row has a meter.
                if (mAdapter.selectShowMeter.get(i) != null) {
                    if (DataStreamUi.isHaveMeter && mAdapter.selectShowMeter.get(i)) {
                        holder.mMeterCmv.setMaxMinValue(DataStreamUi.minNumber, DataStreamUi.maxNumber);
                        holder.mMeterCmv.setProgress(DataStreamUi.valueNumber, DataStreamUi.unit);
                        holder.tvValue.setVisibility(View.GONE);
                    } else {
                        holder.tvValue.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.tvValue.setVisibility(View.VISIBLE);
                }

                // Waves are fed only for rows that the adapter marks to show one and that have a
                // numeric value.
                if (mAdapter.selectShowWaves.get(i) != null && DataStreamUi.isHavaValueNumber) {
                    if (mAdapter.selectShowWaves.get(i)) {

                        showWave(i, holder.mWaveLc, DataStreamUi);
                    }
                }
            }
        }
        // The merged chart and the next request run only when not paused; the request is sent
        // after drawing, so each answer triggers one request.
        if (!isPauseData) {
            //横屏时刷新合并波形
            if (isScreenDirection == 2) {
                mergeWaveChart();
            }
            //未退出时继续请求数据
            if (!isLastFram) {
                sendDataToDiagnose();
                // After a bottom button click the adapter is refreshed on two more frames, then
                // the flag is cleared.
                if (isClickBottomButton) {
                    mAdapter.notifyDataSetChanged();
                    updateUICount++;
                    if (updateUICount == 2) {
                        updateUICount = 0;
                        isClickBottomButton = false;
                    }
                }
            }
        }
    }

    /**
     * 显示波形图
     */
    public void showWave(int index, LineChart mWaveLc, DataStreamUI mDataStreamUI) {
        // Creates the wave map if needed. The first row with a wave, and any row without a task
        // yet, only gets a task seeded with its first value; the chart is styled and drawn from
        // that row's next frame, once its task exists.
        if (streamWaveTasks == null) {
            streamWaveTasks = new HashMap<>();
        }

        if (streamWaveTasks.size() == 0) {
            StreamWaveTask streamWaveTask = new StreamWaveTask(mWaveLc, mDataStreamUI);
            streamWaveTask.addEntry(mWaveLc, mDataStreamUI.valueNumber);
            streamWaveTasks.put(index, streamWaveTask);

        } else if (null != streamWaveTasks.get(index)) {
            // Styles the row chart on each frame with a single left axis and no legend or
            // description, then appends the value and sets the task's data.
            mWaveLc.setDrawBorders(true);// 显示边界

            XAxis xAxis = mWaveLc.getXAxis();
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置X轴数值在底部
            xAxis.setGranularity(1.0f);  //强制x轴间间隔一致，不然会出现相同的点
            xAxis.setLabelCount(10, false);//设置X轴标签数量
            xAxis.setGridColor(Color.GRAY);             // 网格的颜色

            mWaveLc.getAxisRight().setEnabled(false);
            mWaveLc.getAxisLeft().setGridColor(Color.GRAY);             // 网格的颜色
            mWaveLc.getLegend().setEnabled(false);
            mWaveLc.getDescription().setEnabled(false);

            streamWaveTasks.get(index).addEntry(mWaveLc, mDataStreamUI.valueNumber);
            mWaveLc.setData(streamWaveTasks.get(index).getLineData());
            mWaveLc.notifyDataSetChanged();

        } else {
            StreamWaveTask streamWaveTask = new StreamWaveTask(mWaveLc, mDataStreamUI);
            streamWaveTask.addEntry(mWaveLc, mDataStreamUI.valueNumber);

            // index对应图表
            streamWaveTasks.put(index, streamWaveTask);

        }
    }

    /**
     * 重置底部按钮
     */
    private void refreshButton(DataStream dataStream) {
        // Frames without buttons hide the bottom bar.
        if (dataStream.bHaveButton) {

            // A pending selection from onClick is sent once and then cleared.
            if (isButtonSelect != 0x0B) {
                //发送选中的按钮
                Bundle extras = new Bundle();
                extras.putInt("REQUEST", 1006);
                extras.putByte("SELECT_BUTTON", isButtonSelect);
                isButtonSelect = 0x0B;
                sendDataToDiagnose(extras);
            }

            if (isFirstAddButton) {
                mHsvBottom.setVisibility(View.VISIBLE);
                addButtonLayout(dataStream.listButton);
            }
        } else {
            mHsvBottom.setVisibility(View.GONE);
        }
    }

    /**
     * 添加底部按钮布局
     */
    private void addButtonLayout(List<DataStream.DsButton> mlistButton) {
        // Replaces any previous buttons, both in the bar and in listButton.
        mHsvBottom.removeAllViews();
        listButton.clear();

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        // Three buttons fit per screen width: a width of 1080 gives 1080 / 3 - 20 = 340 per
        // button, plus a 10 right margin.
        int mBtnWidth = DensityUtil.getScreenWidth(this) / 3 - 20;//按钮宽度
        for (int i = 0; i < mlistButton.size(); i++) {
            Button button = new Button(this);
            // The view id equals the list index, and onClick's fallthrough stores it in
            // isButtonSelect as the selected button.
            button.setId(i);
            button.setText(mlistButton.get(i).strContent);//添加文字
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16.0f);
            button.setTextColor(ContextCompat.getColor(this, R.color.gray_333));
            button.setGravity(Gravity.CENTER);
            button.setBackgroundResource(R.drawable.selector_layout_bg);//添加背景选择器
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mBtnWidth, LinearLayout.LayoutParams.MATCH_PARENT);
            params.setMargins(0, 0, 10, 0);             //设置按钮间间距
            linearLayout.addView(button, params);

            // Disabled buttons get gray text and no click listener.
            if (!mlistButton.get(i).bStatus) {  //是否启用
                button.setEnabled(false);
                button.setTextColor(ContextCompat.getColor(this, R.color.gray_999));//置灰
            } else {
                button.setEnabled(true);
                button.setTextColor(ContextCompat.getColor(this, R.color.gray_333));
                button.setOnClickListener(this);
            }

            AddButton addButton = new AddButton();
            addButton.mButton = button;
            addButton.name = mlistButton.get(i).strContent;
            addButton.status = mlistButton.get(i).bStatus;
            listButton.add(addButton);
        }
        mHsvBottom.addView(linearLayout);
        isFirstAddButton = false;
    }


    /**
     * 录制数据流
     */
    private void transcribeDataStream(DataStream mDataStream) {
        // While recording, each frame writes one JSON snapshot to the playback file, followed by a
        // *** separator.
        if (isTranscribe) {
            if (isFirstCreateFile) {
                // The file name is chosen once per recording session from the vehicle name and the
                // current timestamp.
                playbackFileName = "PB_" + RunEnvironmentSetting.vehicleNameReality + "_" + TimestampUtil.getNowTimestamp() + ".txt";
                isFirstCreateFile = false;
            }
            Gson gson = new Gson();
            PlaybackBean playbackBean = new PlaybackBean();
            List<PlaybackBean.DataBean> dataBeans = new ArrayList<>();
            String[] contents = mDataStream.contents;
            for (int i = 0; i < mData.size(); i++) {

                // Rows are bounded by mData.size(), and a row is written only if its unit slot
                // exists: with 10 strings, rows 0 and 1 qualify since 7 < 10, but row 2 would need
                // index 12.
                if (5 * i + 2 < contents.length) {
                    PlaybackBean.DataBean dataBean = new PlaybackBean.DataBean();
                    // Line breaks are removed from name, value and unit.
                    dataBean.setName(contents[5 * i].replaceAll("\n", ""));
                    dataBean.setValue(contents[5 * i + 1].replaceAll("\n", ""));
                    dataBean.setUnit(contents[5 * i + 2].replaceAll("\n", ""));
                    dataBeans.add(dataBean);
                }

            }
            playbackBean.setData(dataBeans);
            HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), playbackFileName, gson.toJson(playbackBean));
            HandleDataUtil.saveStrToFile(AppFilePath.getPath(19), playbackFileName, "***");

        } else {
            // Stopping recording resets this, so the next session starts a new file.
            isFirstCreateFile = true;
        }
    }

    private boolean isTranscribe = false;
    private boolean isFirstCreateFile = true;
    private String playbackFileName = null;

    //endregion

    private void initView() {

        mWaveMergeChart = findViewById(R.id.lc_dia_datastream_merge_chart);
        mPauseIv = findViewById(R.id.iv_dia_datastream_bottom_pause);
        mUnitIv = findViewById(R.id.iv_switch_unit2);
        mTranscribeIv = findViewById(R.id.iv_dia_datastream_bottom_transcribe);
        mSavePDFIv = findViewById(R.id.iv_dia_datastream_bottom_save_pdf);
        mMergeIv = findViewById(R.id.iv_dia_datastream_bottom_merge);

        mLv = (ListView) findViewById(R.id.lv_data_stream);
        mHsvBottom = findViewById(R.id.hsv_dia_datastram_bottom_add_button);

        RunEnvironmentSetting.mContext = this;
        // The title comes from the shared menu title.
        mTitle.tvTitle.setText(RunEnvironmentSetting.menuTitle);
        mAdapter = new DataStreamAdapter(this, mData);
        mLv.setAdapter(mAdapter);
    }

    private void initUI() {
        if (mDataStream.bHaveButton) {
            mHsvBottom.setVisibility(View.VISIBLE);
        }

        initDataStreamInfo(mDataStream);
        // The adapter is created again over mData after the first frame has been parsed.
        mAdapter = new DataStreamAdapter(this, mData);
        mLv.setAdapter(mAdapter);
        // 调用滚动监听器
        mLv.setOnScrollListener(scrollListener);

        // 发送消息获取数据
        sendDataToDiagnose();
    }

    private void initListener() {
        mSavePDFIv.setOnClickListener(this);
        mTranscribeIv.setOnClickListener(this);
        mMergeIv.setOnClickListener(this);
        mPauseIv.setOnClickListener(this);
        mUnitIv.setOnClickListener(this);
        mTitle.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });
    }

    //region 事件点击

    @Override
    public void onClick(View v) {
        // Fixed toolbar icons return from the switch; any other id is a bottom button from
        // addButtonLayout.
        switch (v.getId()) {
            //暂停
            case R.id.iv_dia_datastream_bottom_pause:
                pauseOrStartUpdateUI();
                return;

            //单位
            case R.id.iv_switch_unit2:
                switchUnit();
                return;

            //录制
            case R.id.iv_dia_datastream_bottom_transcribe:
                if (isTranscribe) {
                    mTranscribeIv.setImageResource(R.mipmap.meu_ico_rec_nor);
                    isTranscribe = false;
                } else {
                    mTranscribeIv.setImageResource(R.mipmap.meu_ico_rec_sel);
                    isTranscribe = true;
                }
                return;

            //合并
            case R.id.iv_dia_datastream_bottom_merge:
                changeScreenLayout();
                return;

            //保存报告
            case R.id.iv_dia_datastream_bottom_save_pdf:
                saveReportToHTML(mDataStream);
                return;
        }

        // While streaming, a bottom button click clears row selections and waves and marks the
        // button for refreshButton to send with the next frame; while paused, the click is
        // ignored.
        if (!isPauseData) {
            mAdapter.clearSelectItem();
            mAdapter.clearSelectWave();
            streamWaveTasks.clear();

            mAdapter.notifyDataSetChanged();
            isClickBottomButton = true;
            isButtonSelect = (byte) v.getId();
        }
    }

    /**
     * 更改横竖屏幕
     */
    private void changeScreenLayout() {
        // Leaving landscape clears the merged chart, so the next merge starts with a fresh build.
        if (isScreenDirection == 2) {  //横合并屏幕
            mTitle.setVisibility(View.VISIBLE);
            if (mWaveMergeChart.getData() != null) {
                mWaveMergeChart.getData().clearValues();
                mWaveMergeChart.clearValues();
                mWaveMergeChart.clear();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            if (mDataStream.bHaveButton) {
                mHsvBottom.setVisibility(View.VISIBLE);
            }
            mWaveMergeChart.setVisibility(View.GONE);
            mLv.setVisibility(View.VISIBLE);
            mMergeIv.setImageResource(R.mipmap.meu_ico_swi);
            isScreenDirection = 1;
        } else if (isScreenDirection == 1) {//竖屏幕
            // Landscape is entered only when exactly two selected rows have waves; otherwise a
            // toast asks for a selection.
            if (isCanMergeWave()) {  //判断是否可以合并
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                mTitle.setVisibility(View.GONE);
                if (mDataStream.bHaveButton) {
                    mHsvBottom.setVisibility(View.GONE);
                }
                mWaveMergeChart.setVisibility(View.VISIBLE);
                mLv.setVisibility(View.GONE);
                mMergeIv.setImageResource(R.mipmap.meu_ico_swi_lan);
                isScreenDirection = 2;
            } else {
                ToastUtil.showToast(DataStreamActivity.this, getString(R.string.dia_datastream_select_items));
            }
        }
    }


    /**
     * 判断是否恰好选择了两项波形数据
     */
    private boolean isCanMergeWave() {

        if (mMergeData == null) {
            mMergeData = new ArrayList<>();
        }

        mMergeData.clear();
        // Collects checked rows that have a wave, in row order.
        for (int i = 0; i < mAdapter.selectCheckBoxs.size(); i++) {
            if (Boolean.TRUE.equals(mAdapter.selectCheckBoxs.get(i))) {
                if (mData.get(i).isHaveWave) {
                    mMergeData.add(mData.get(i));
                }
            }
        }
        return mMergeData.size() == 2;
    }

    /**
     * 保存数据流
     *
     * @param DataStream 数据流对象
     */
    private void saveReportToHTML(DataStream DataStream) {
        // Report rows come from the raw contents of the given frame, not from mData. A null frame,
        // or one shorter than currentItems * 5, gives an empty list, and the report and success
        // toast are still made.
        List<DataStreamUI> reportDataStreamBeans = new ArrayList<>();

        if (null != DataStream) {
            String[] contents = DataStream.contents;
            int items = DataStream.currentItems;
            if (items > 0) {
                int max = items * 5;
                if (max <= contents.length) {
                    for (int i = 0; i < max; i += 5) {
                        DataStreamUI reportDataStreamBean = new DataStreamUI();
                        reportDataStreamBean.name = contents[i];
                        reportDataStreamBean.value = contents[i + 1];
                        reportDataStreamBean.unit = contents[i + 2];
                        reportDataStreamBeans.add(reportDataStreamBean);
                    }
                }
            }
        }

        CreateReportUtil.createHtmlReportDataStream(this, reportDataStreamBeans);

        ToastUtil.showToast(this, getString(R.string.save_image_suc));
    }

    //endregion
}
