package com.SoldeLor.nl100.entity;

public class UserReset extends Entity {

    public char cStatus;
    /**
     * Boxed Booleans start null, which is neither true nor false. Unboxing one that is unset
     * throws NullPointerException.
     */
    public Boolean bButton;// true 有按钮 false 无按钮
    public String strBntContent;
    public String strInputRange;
    public String strInputGuide;
    public String strPictureName;// 图片名称,若为null则无图
    public Boolean bInputEdit;// true 可输入 false 不可输入
    public Boolean bExplain;// true 有说明 false 无说明
    public String strExplain;

}
