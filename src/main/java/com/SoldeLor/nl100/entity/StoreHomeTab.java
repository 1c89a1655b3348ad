/*
 * Holds a store tab's index and name. TabType gives the three tab indices, 0 to 2, for the ESS,
 * MSS and ECU tabs.
 */
package com.SoldeLor.nl100.entity;

public class StoreHomeTab {

	public int tabID;// tab index
	public String tabName;// tab name

	public StoreHomeTab() {
		super();
	}

	public StoreHomeTab(int tabID, String tabName) {
		super();
		this.tabID = tabID;
		this.tabName = tabName;
	}

	/**
	 * @Description: 此处为Constants类
	 */
	public static final class TabType {
		public static final int TAB_ESS = 0;
		public static final int TAB_MSS = 1;
		public static final int TAB_ECU = 2;

	}

}
