/*
 * Binds each live data reading to a list row that shows its name, value, unit and range, and lets
 * the user switch units, mark the row, and open either a line chart or a dial gauge for it.
 * Per-row state is kept in maps and a list indexed by adapter position: the mark flags, the wave
 * start times, one LiveDataTask per charted row, and a view mode of 0 (none), 1 (chart) or 2
 * (dial). getView reads that state on every bind, and while a row is in chart mode each bind calls
 * showWave, which appends one point timed from that row's start time. A unit switch rewrites the
 * bean from its CmdInfo record and refreshes the whole list.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.LiveDataBean;
import com.SoldeLor.nl100.bean.UnitBean;
import com.SoldeLor.nl100.config.RunEnvironmentSetting;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.db.service.CmdInfoService;
import com.SoldeLor.nl100.utils.CommUtils;
import com.SoldeLor.nl100.utils.LiveDataTask;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.view.ChartView;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LiveAdapter extends BaseAdapter{
    private Context mContext;
    private List<LiveDataBean> mData;
    /**
     * Mark state per position, all false at construction; only positions present then have an
     * entry, and the llCheck click unboxes that entry.
     */
    public HashMap<Integer, Boolean> selectCheckBoxs = new HashMap<>();
    /**
     * Wall-clock millis at which each row's wave started; showWave subtracts it from now to get
     * the x value in seconds, and a unit switch resets it.
     */
    public HashMap<Integer, Long> startTimes = new HashMap<>();
    private String TAG = "LiveAdapter";
    /**
     * One LiveDataTask per position that has drawn a wave; showWave creates entries lazily and
     * closing the chart does not remove them, so reopening it continues the same series.
     */
    Map<Integer, LiveDataTask> streamWaveTasks = new HashMap<>();
// 记录图形、仪表开关状态 
    private List<Integer> mTypes;

    /**
     * Seeds all three per-position structures with one entry per item, so they match the size of
     * mData as it is at this moment.
     */
    public LiveAdapter(Context mContext, List<LiveDataBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
        for (int i = 0; i < mData.size(); i++) {
            selectCheckBoxs.put(i, false);
        }
        for (int i = 0; i < mData.size(); i++) {
            startTimes.put(i, 0L);
        }
        mTypes = new ArrayList<>();
        for (int i = 0; i < mData.size(); i++) {
            mTypes.add(0);
        }
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return super.getDropDownView(position, convertView, parent);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live, parent, false);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.ivSwitchUnit = convertView.findViewById(R.id.iv_switch_unit);
            viewHolder.tvUnitChart = convertView.findViewById(R.id.tv_unit_chart);
            viewHolder.tvValue = convertView.findViewById(R.id.tv_value);
            viewHolder.tvRange = convertView.findViewById(R.id.tv_range);
            viewHolder.ivDashboard = convertView.findViewById(R.id.iv_dashboard);
            viewHolder.ivGraph = convertView.findViewById(R.id.iv_graph);
            viewHolder.cv = convertView.findViewById(R.id.cv);
            viewHolder.lcv = convertView.findViewById(R.id.lcv);
            viewHolder.cb = convertView.findViewById(R.id.cb_item_live);
            viewHolder.llCheck = convertView.findViewById(R.id.ll_check);
            viewHolder.rlChart = convertView.findViewById(R.id.rl_chart);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final LiveDataBean bean = mData.get(position);

        // The unit switch button is only shown for readings whose unit choice is not 0.
        if (bean.getUnitChoose() == 0) {
            viewHolder.ivSwitchUnit.setVisibility(View.GONE);

        }else {
            viewHolder.ivSwitchUnit.setVisibility(View.VISIBLE);
            LogUtil.dt(TAG, "ivSwitchUnit:"+bean.getUnitChoose() + "    position=" + position);
        }
        // After converting the bean's unit and range, the click resets this row's start time and
        // asks its LiveDataTask to clear its entries, so the wave restarts near x 0 in the new
        // unit.
        viewHolder.ivSwitchUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.dt(TAG, "ivSwitchUnit ivSwitchUnit ivSwitchUnit");
                switchUnit(position);
                viewHolder.cv.setVelocity(bean.getValue());
                startTimes.put(position, System.currentTimeMillis());
                if (streamWaveTasks.get (position) != null) {
                    streamWaveTasks.get (position).clearEntry(viewHolder.lcv, bean);
                }
            }
        });
        viewHolder.tvName.setText(bean.getName());
        viewHolder.tvUnitChart.setText(bean.getUnit());
        viewHolder.tvValue.setText(bean.getValueStr() + " " + bean.getUnit());
        int type = bean.getType();
        // Type 3 readings get no chart, dial or mark box; every other type shows both mode icons.
        if (type == 3) {
            viewHolder.ivGraph.setVisibility(View.GONE);
            viewHolder.ivDashboard.setVisibility(View.GONE);
            viewHolder.rlChart.setVisibility(View.GONE);
            viewHolder.cv.setVisibility(View.GONE);
        }else {
            viewHolder.ivGraph.setVisibility(View.VISIBLE);
            viewHolder.ivDashboard.setVisibility(View.VISIBLE);
        }

        if (type != 3) {
            viewHolder.cb.setVisibility(View.VISIBLE);

            // Restores icons and panels from the stored mode, since the recycled row may have
            // shown another position's mode. In chart mode this bind also calls showWave, so each
            // list refresh adds one point to the wave.
            if (mTypes.get(position) == 0) {
                // 图形、仪表都未选择
                viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_nor);
                viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_nor);
                viewHolder.cv.setVisibility(View.GONE);
                viewHolder.rlChart.setVisibility(View.GONE);
            }else if (mTypes.get(position) == 1) {
                // 图形被选中
                viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_sel);
                viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_nor);
                viewHolder.cv.setVisibility(View.GONE);
                viewHolder.rlChart.setVisibility(View.VISIBLE);
                showWave(position, viewHolder.lcv, bean);
            }else {
                // 仪表被选中
                viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_nor);
                viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_sel);
                viewHolder.cv.setVisibility(View.VISIBLE);
                viewHolder.rlChart.setVisibility(View.GONE);
                // The dial takes int bounds, so the cast drops any fraction in min and max.
                viewHolder.cv.setMinAndMax((int) bean.getMin(), (int) bean.getMax());
                try {
                    viewHolder.cv.setVelocity(bean.getValue());
                    // In dial mode the value text is rewritten with the raw getValue instead of
                    // the formatted getValueStr set above.
                    viewHolder.tvValue.setText(bean.getValue() + " " + bean.getUnit());
                }catch (Exception e) {
                    e.printStackTrace();
                }
                viewHolder.cv.setUnit(bean.getUnit());
            }

        }else {
            viewHolder.cb.setVisibility(View.GONE);
        }

        if (selectCheckBoxs.get(position) != null) {
            viewHolder.cb.setSelected(selectCheckBoxs.get(position));
        }
        viewHolder.llCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unboxes the stored flag, so the position needs an entry from the constructor.
                boolean old = selectCheckBoxs.get(position);
                boolean newBoolean = !old;
                selectCheckBoxs.put(position, newBoolean);
                viewHolder.cb.setSelected(newBoolean);
            }
        });

        // The range shows min and max in brackets only when the bean reports a max; otherwise it
        // is blanked so a recycled row shows no stale range.
        if (bean.hasMax()) {
            viewHolder.tvRange.setText("[ " + bean.getMin() + "  " + bean.getMax() + " ]");
        }else {
            viewHolder.tvRange.setText("");
        }

        viewHolder.ivGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.dt(TAG, "ivGraph ivGraph ivGraph");

                // Toggles between chart (1) and none (0); closing the chart keeps its LiveDataTask
                // and start time.
                if (mTypes.get(position) == 1) {
                    // 变为普通
                    viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_nor);
                    // position is an int, so remove drops the element at that index and add
                    // inserts the new mode at the same index, leaving every other row's mode in
                    // place.
                    mTypes.remove(position);
                    mTypes.add(position, 0);
                    viewHolder.rlChart.setVisibility(View.GONE);

                }else {
                    // 变为图形
                    viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_sel);
                    // Opening the chart also resets the dial icon and hides the dial, since the
                    // two modes exclude each other.
                    viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_nor);
                    mTypes.remove(position);
                    mTypes.add(position, 1);
                    viewHolder.rlChart.setVisibility(View.VISIBLE);
                    viewHolder.cv.setVisibility(View.GONE);
                    showWave(position, viewHolder.lcv, bean);
                }


            }
        });

        viewHolder.ivDashboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogUtil.dt(TAG, "ivDashboard ivDashboard ivDashboard");

                // Toggles between dial (2) and none (0), mirroring the chart toggle.
                if (mTypes.get(position) == 2) {
                    // 变为普通
                    viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_nor);
                    mTypes.remove(position);
                    mTypes.add(position, 0);
                    viewHolder.cv.setVisibility(View.GONE);
                }else {
                    // 变为仪表
                    viewHolder.ivDashboard.setImageResource(R.mipmap.pvd_dat_ico_mat_sel);
                    viewHolder.ivGraph.setImageResource(R.mipmap.pvd_dat_ico_wav_nor);
                    mTypes.remove(position);
                    mTypes.add(position, 2);
                    viewHolder.cv.setVisibility(View.VISIBLE);
                    viewHolder.rlChart.setVisibility(View.GONE);
                    // Range, unit and current value are pushed to the dial at once, as getView
                    // would otherwise only do so on the next bind.
                    viewHolder.cv.setMinAndMax((int) bean.getMin(), (int) bean.getMax());
                    viewHolder.cv.setUnit(bean.getUnit());
                    viewHolder.cv.setVelocity(bean.getValue());
                    viewHolder.tvValue.setText(bean.getValue() + " " + bean.getUnit());
                }
            }
        });

        return convertView;

    }
    Timer timer;

    /**
     * Schedules a repeating task on one shared daemon Timer that, after 1 s and then every 1 s,
     * appends a wave point for this row while the Bluetooth connection flag is set. The task runs
     * on the Timer thread, and each call adds another task to the same timer.
     */
    private void setLineChartUI(final int position, final ViewHolder holder, final LiveDataBean bean) {
        if (timer == null) {
            timer = new Timer(true);
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                if (RunEnvironmentSetting.bluetoothConnection) {
                    showWave(position, holder.lcv, bean);
                }
            }
        };
        timer.schedule(task, 1000, 1000);

    }

    /**
     * 转换单位
     * @param position
     */
    private void switchUnit(final int position) {
        // Looks up the stored command record for this reading and flips the bean between metric
        // and imperial.
        LiveDataBean bean = mData.get(position);
        CmdInfo cmdInfo = CmdInfoService.instance().getCmdInfoById(bean.getId());
        String dataUnit = cmdInfo.getUnit();
        boolean isMetric = !bean.isMetric();
        String min = cmdInfo.getMin();
        String max = cmdInfo.getMax();
        // A non-empty custom min replaces both stored bounds, so custom min and max are taken as a
        // pair.
        if (!TextUtils.isEmpty(cmdInfo.getCustomMin())) {
            min = cmdInfo.getCustomMin();
            max = cmdInfo.getCustomMax();
        }
        // getUnit picks the target unit from the unit choice, target system and that system's
        // decimals; when it returns null the record's own unit is used and the bean's bounds stay
        // as they were.
        UnitBean unit = CommUtils.getUnit(cmdInfo.getUnitChoose(), isMetric, cmdInfo.getMetricDecimal(), cmdInfo.getImperialDecimal());
        // dataUnit is changed before parsing, so if min or max fails to parse as a double the
        // label still switches while one or both bounds keep their old values.
        try {
            if (unit != null) {
                dataUnit = unit.getUnit();
                String minValue = unit.getValue(Double.parseDouble(min));
                bean.setMin(minValue);
                String maxValue = unit.getValue(Double.parseDouble(max));
                bean.setMax(maxValue);
            }
        }catch (Exception e) {
        }
        // Besides the unit, colour, id and type are also reset from the record;
        // notifyDataSetChanged then rebinds every row with the new values.
        bean.setUnitBean(unit);
        bean.setUnit(dataUnit);
        bean.setColor(cmdInfo.getColor());
        bean.setId((int) cmdInfo.getId());
        bean.setType(cmdInfo.getType());
        bean.setMetric(isMetric);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView tvName;
        ImageView ivSwitchUnit;
        TextView tvUnitChart;
        TextView tvValue;
        TextView tvRange;
        ImageView ivDashboard;
        ImageView ivGraph;
        ChartView cv;
        LineChart lcv;
        ImageView cb;
        LinearLayout llCheck;
        RelativeLayout rlChart;
    }

    /**
     * 保存开始时间，与现在时间取差值
     * @param position
     * @param lineChart
     * @param bean
     */
    public void showWave(int position, LineChart lineChart, LiveDataBean bean) {
        if (streamWaveTasks == null) {
            streamWaveTasks = new HashMap<>();
        }
        // An empty map means no row has charted yet; the first point goes at x 0.01 s, and the
        // chart is neither styled nor given data until the next call for this row.
        if (streamWaveTasks.size () == 0) {
// 第一个显示的图形waveForm，开始时间应该为此时
            startTimes.put(position, System.currentTimeMillis());
            LiveDataTask streamWaveTask = new LiveDataTask(lineChart, bean);
            streamWaveTask.addEntry(lineChart, 0.01f, bean.getValue());
            streamWaveTasks.put(position, streamWaveTask);
            LogUtil.dt(TAG, "1111111111111111111111 startTimes startTimes startTimes");
        }else {
            // A row that already has a task gets its chart styled and one point at the seconds
            // since its start, e.g. start 10000 ms and now 12500 ms give 2500 / 1000 = 2.5; the
            // task's full line data is then set on the chart and redrawn.
            if (streamWaveTasks.get(position) != null) {
                lineChart.setDrawBorders(true);
                XAxis xAxis = lineChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setGranularity(1f);
                xAxis.setGridColor(Color.GRAY);
                YAxis rightAxis = lineChart.getAxisRight();
                rightAxis.setEnabled(false);
                YAxis axisLeft = lineChart.getAxisLeft();
                axisLeft.setGridColor(Color.GRAY);
                axisLeft.setDrawZeroLine(true);
                lineChart.getLegend().setEnabled(false);
                lineChart.getDescription().setEnabled(false);
                float currentTime = System.currentTimeMillis() - startTimes.get(position);
                float time = currentTime / 1000;

                streamWaveTasks.get (position).addEntry(lineChart, time, bean.getValue());
                lineChart.setData(streamWaveTasks.get (position).getLineData());
                lineChart.notifyDataSetChanged();
                LogUtil.dt(TAG, "notifyDataSetChangednotifyDataSetChangednotifyDataSetChanged");
            }else {
                // Another row opening its first chart starts its own clock and task at x 0; as in
                // the first-ever case, nothing is drawn until the next call.
                LogUtil.dt(TAG, "startTimes startTimes startTimes startTimes");
                startTimes.put(position, System.currentTimeMillis());
                LiveDataTask streamWaveTask = new LiveDataTask(lineChart, bean);
                streamWaveTask.addEntry(lineChart, 0.00f, bean.getValue());
                streamWaveTasks.put(position, streamWaveTask);
            }
        }

    }
}
