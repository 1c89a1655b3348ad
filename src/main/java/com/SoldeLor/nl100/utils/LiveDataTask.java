/*
 * Drives a single-series MPAndroidChart LineChart for one live value. The constructor styles the
 * chart and seeds one data set with the bean's current value at x = 0. addEntry appends points to
 * that set and scrolls, and clearEntry rebuilds the data from a bean. All three work on mLineData,
 * which initChart replaces on every call.
 */
package com.SoldeLor.nl100.utils;

import android.graphics.Color;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.LiveDataBean;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LiveDataTask {
    /**
     * Line and fill colours are chosen by indexing this array with the bean's color value, so that
     * value must be 0 to 7.
     */
    private int[] mColor = {R.color.live_color2, R.color.live_color3, R.color.live_color4, R.color.live_color5, R.color.live_color6, R.color.live_color7, R.color.live_color8, R.color.live_color9};
    private LineChart mLineChart;
    private LineDataSet mLineDataSet;
    private LineData mLineData;

    public LiveDataTask(LineChart lineChart, LiveDataBean liveDataBean){
        mLineChart = lineChart;
        initChart(liveDataBean);
    }

    private void initChart(LiveDataBean liveDataBean){
        mLineChart.setDrawBorders(true);
        XAxis xAxis = mLineChart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setGranularity(1f);
        // Forces exactly ten evenly spaced x labels regardless of the visible range.
        xAxis.setLabelCount(10,true);
        xAxis.setGridColor(Color.GRAY);
        mLineChart.getAxisRight().setEnabled(false);
        mLineChart.getAxisLeft().setGridColor(Color.GRAY);
        mLineChart.getLegend().setEnabled(false);
        mLineChart.getDescription().setEnabled(false);

        List<Entry> entries = new ArrayList<>();
        entries.add(new Entry(0, liveDataBean.getValue()));

        mLineDataSet = new LineDataSet(entries, "");

        mLineDataSet.setDrawCircles(false);
        mLineDataSet.setDrawValues(false);
        mLineDataSet.setMode(LineDataSet.Mode.LINEAR);
        mLineDataSet.setColor(ResUtil.getColor(mColor[liveDataBean.getColor()]));
        mLineDataSet.setLineWidth(1f);
        mLineDataSet.setDrawFilled(true);
        mLineDataSet.setFillColor(ResUtil.getColor(mColor[liveDataBean.getColor()]));
        // Fill alpha is on the 0 to 255 scale, so 20 gives a faint tint under the line.
        mLineDataSet.setFillAlpha(20);

        mLineData = new LineData(mLineDataSet);
        mLineChart.setData(mLineData);
    }

    /**
     * Appends to data set 0, then notifies the data and then the chart, so axis ranges are
     * recomputed before scrolling. The view then moves to the entry count, e.g. after 30 points it
     * moves to x = 30.
     */
    public void addEntry(LineChart lineChart,float entryX,float entryY){
        Entry e = new Entry(entryX, entryY);
        mLineData.addEntry(e, 0);
        mLineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
        lineChart.moveViewToX(mLineData.getEntryCount());
    }

    public void clearEntry(LineChart lineChart,LiveDataBean liveDataBean){
        mLineData.removeAllEntry(0);
        // initChart builds a new data set seeded at x = 0 with the bean's value and sets fresh
        // LineData on the chart, so the notify calls that follow act on that new object.
        initChart(liveDataBean);
        mLineData.notifyDataChanged();
        lineChart.notifyDataSetChanged();
    }

    public LineData getLineData(){
        return mLineData;
    }
}
