/*
 * Prompt, default, bounds and format of one input field, all as strings.
 */
package com.SoldeLor.nl100.entity;

public class Input extends Entity {

	public String strPrompt;
	public String strDefault; // 默认值 或 OK图标文件名
	public String strMaxValue;
	public String strMinValue;
	public String strFormat;
}
