/*
 * One process-wide boolean, held in a static field, that is false until setFlag is called.
 */
package com.SoldeLor.nl100.bean;

public class CommWithECUData {
	private static boolean bFlag;
	
	public static void setFlag(boolean flag) {
		bFlag = flag;
	}
	
	public static boolean getFlag() {
		return bFlag;
	}

}
