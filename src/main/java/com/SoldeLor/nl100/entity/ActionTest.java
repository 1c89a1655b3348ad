/*
 * Plain data holder that extends Entity, so it inherits the title, column count and contents array
 * and is Serializable.
 */
package com.SoldeLor.nl100.entity;

import java.util.List;

public class ActionTest extends Entity {
    public int form_Ds;
    public char bOnlyString;
    public String strExplain;
    public int m_usFlag;// 数据类型标识
    public char[] cStatus;
    public boolean bActiveTest;
    public char selectMode;// 选择模式 0:单选 1:多选
    public List<String> strButton;
    public boolean bAutoSendResult;
}
