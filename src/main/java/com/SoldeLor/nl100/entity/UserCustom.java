/*
 * Describes a custom ECU screen: a hint plus lists of menu rows, radio groups, drop-downs, inputs
 * and buttons, each typed by a nested class.
 */
package com.SoldeLor.nl100.entity;

import java.util.List;

/**
 * @ClassName:UserCustom
 * @Description:自定义ECU模块
 */
public class UserCustom extends Entity {

	public String strHint;// 标题

	/**
	 * Typed as UserBase, so the list holds UserMenu, UserInput or any other UserBase subclass.
	 */
	public List<UserBase> listMenu;// 列表框
	public List<UserRadio> listRadio;// 单选
	public List<UserDrop> listDrop;// 下拉框
	public List<UserInput> listInput;// 输入框
	public List<UserButton> listButton;// 按钮

	/**
	 * @Description:通用自定义ECU类
	 */
	public class UserBase {
		public String strHint;
		public String strDefault;
	}

	/**
	 * @Description:列表框扩展类
	 */
	public class UserMenu extends UserBase {

	}

	/**
	 * @Description:单选扩展类
	 */
	public class UserRadio extends UserBase {
		public List<String> listValues;
	}

	/**
	 * @Description:下拉框扩展类
	 */
	public class UserDrop extends UserBase {
		public List<String> listValues;
	}

	/**
	 * @Description:输入框扩展类
	 */
	public class UserInput extends UserBase {

	}

	/**
	 * @Description:按钮扩展类
	 */
	public class UserButton {
		/**
		 * UserButton does not extend UserBase, so it has no hint or default, only its content and
		 * an int status.
		 */
		public String strContent;
		public int cStatus;
	}

}
