package com.SoldeLor.nl100.entity;

/**
 * Each display string has a float twin. The floats default to 0, and nothing here keeps a pair in
 * step.
 */
public class DataStreamUI extends Entity {
	//数据流名称
	public String name;
	//单位
	public String unit;
	//当前值
	public String value;
	//是否显示当前值
	public boolean isHavaValueNumber;
	//当前值（大于0）
	public float valueNumber;
	//最小值
	public String min;
	//最小值（大于0）
	public float minNumber;
	//最大值
	public String max;
	//最大值（大于0）
	public float maxNumber;
	//是否有指针式表
	public boolean isHaveMeter;
	//是否选中指针表
	public boolean isShowMeter;
	//是否有最大值最小值
	public boolean isHaveMinMax;
	//是否选中最大值最小值
	public boolean isShowMinMax;
	//是否有波形
	public boolean isHaveWave;
	//是否选中波形
	public boolean isShowWave;
}
