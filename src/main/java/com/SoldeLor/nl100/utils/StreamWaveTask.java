/*
 * Plots a live single-line waveform on a LineChart. The constructor styles the chart and seeds one
 * data set with the stream's current value at x = 0. Each later addEntry call appends a value at
 * the next x index and scrolls the view toward it. The LineData built at construction is kept and
 * returned by getLineData, so every appended point lands in that same data set at index 0.
 */
package com.SoldeLor.nl100.utils;

import android.graphics.Color;

import com.SoldeLor.nl100.entity.DataStreamUI;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class StreamWaveTask {
	private LineChart mLineChart;
	private LineDataSet mLineDataSet;
	private LineData mLineData;

	public StreamWaveTask(LineChart mLineChart, DataStreamUI ui) {
		this.mLineChart = mLineChart;
		initChart(ui);
	}

	/**
	 * 初始化LineChart
	 */
	private void initChart(DataStreamUI ui) {
		mLineChart.setDrawBorders(true);//设置是否在图表周围绘制线

		XAxis xAxis = mLineChart.getXAxis();//x轴的标识
		xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴标识在底部显示
		// Granularity 1 keeps x-axis labels on whole sample indices, since every point sits at an
		// integer x; about 10 labels are drawn, not forced.
		xAxis.setGranularity(1f);
		xAxis.setLabelCount(10,false);
		xAxis.setGridColor(Color.GRAY);
		mLineChart.getAxisRight().setEnabled(false);//关闭右边的那个y轴
		mLineChart.getAxisLeft().setGridColor(Color.GRAY);
		mLineChart.getLegend().setEnabled(false);//隐藏标识，就是那个底下的标识
		mLineChart.getDescription().setEnabled(false);//取消描述

		List<Entry> entries = new ArrayList<>();
		// Seeds the set with the current reading, so the chart has one point at x = 0 before any
		// addEntry call and the set is never empty.
		entries.add(new Entry(0f, ui.valueNumber));//数据集合，Entry有很多种构造方法，详情请看继承类
		mLineDataSet = new LineDataSet(entries, "");

		mLineDataSet.setDrawCircles(false); // 设置不作曲线上点的圆点
		mLineDataSet.setDrawValues(false); // 设置不显示曲线上的值
		mLineDataSet.setMode(LineDataSet.Mode.LINEAR); // 将曲线上的点，设置成直线，
		mLineDataSet.setColor(Color.BLUE); // 设置曲线的颜色
		mLineDataSet.setLineWidth(1f); // 设置曲线的宽度

		mLineDataSet.setDrawFilled(true);
		mLineDataSet.setFillColor(Color.parseColor("#0000CD"));
		// Fill alpha is on the 0–255 scale, so 10 gives only a faint tint under the line.
		mLineDataSet.setFillAlpha(10);

		mLineData = new LineData(mLineDataSet);
		mLineChart.setData(mLineData);//LineDate绘制完成

	}

	/**
	 * 添加数据
	 */
	public void addEntry(LineChart mLineChart, float data) {
		// The x value is the entry count before adding, so points get consecutive indices: after
		// the seed at 0, the first added value sits at x = 1, the next at 2.
		Entry entry = new Entry(mLineData.getEntryCount(), data);
		mLineData.addEntry(entry, 0);
		// Both the data and the chart are notified so the chart recomputes its bounds before the
		// viewport is moved below.
		mLineData.notifyDataChanged();
		mLineChart.notifyDataSetChanged();

		//最多显示100个点，并移动到最新的点
		mLineChart.setVisibleXRangeMaximum(100);
		// Moving to the latest x index keeps the newest point in view while the window spans at
		// most 100 x units.
		mLineChart.moveViewToX(mLineData.getEntryCount());
	}

	public LineData getLineData() {
		return this.mLineData;
	}

}
