package com.SoldeLor.nl100.entity;

/**
 * @ClassName:VCIInformation
 * @Description: VCI连接后信息实例类，用于显示信息
 */
public class VCIInformation {
	/**
	 * Both fields start null, the same as Java's default.
	 */
	public String leftName = null;// 显示的内容
	public String rightValue = null;// 显示的内容的值
}
