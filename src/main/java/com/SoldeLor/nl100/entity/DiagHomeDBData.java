package com.SoldeLor.nl100.entity;

import java.util.List;

/**
 * Diag Home版本管理数据库数据
 */
public class DiagHomeDBData extends Entity {
    public String DHDBName;//车系名称
    public String DHDBVersion;//车系版本
    public String DHDBLanage;//车系语言
    public String vehicleName;//车系在桌面上显示的别名
    public String vehicleRootId;//车系ID
    public String DHDBLastTime;//上一次诊断时间
    /**
     * Both mode flags default to false, that is user mode and inch units, until set.
     */
    public boolean DHDBRunMode;//运行模式 true管理员模式，false用户模式
    public boolean DHDBRunUnit;//当前单位 true 米单位, false 吋单位
    /**
     * This is a list of boxed Integers, so entries may be null. The list itself stays null until
     * assigned.
     */
    public List<Integer> vehicleFunctionLevel;//车系诊断模式
    public String DHDBDiagStart;// 诊断开始时间
    public String DHDBDiagPath;// 诊断文件路径
    public int DHDBDiagCount;// 诊断次数
}
