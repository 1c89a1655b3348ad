/*
 * Public static fields shared as process-wide state, which any code can read or overwrite without
 * locking, and which start again from their initial values when the process restarts.
 * downCarVersion and bDemo are separate from RunEnvironmentSetting.downCarVersion and isbDemo;
 * writing one does not update the other, and bDemo starts as true while isbDemo starts as false.
 */
package com.SoldeLor.nl100.config;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

/* StaticClass 存储大量的静态变量 */
public class StaticClass {

    /**
     * Activities added to this list or to activities stay reachable for the life of the process
     * until they are removed.
     */
    public static List<Activity> downLoadBack = new ArrayList<>();
    //点击下载哪个数据包
    public static String downCarVersion;
    public static int selectPage = 0;
    //翻译标题
    public static List<String> tableTitle = new ArrayList<>();
    public static String inDiag = null;
    public static boolean bDemo = true;         //是否为demo模式
    public static String strCoverage;
    public static String diagSigin = null;
    public static String updataInfo = null;
    // 保存key选择的tab页的id
    public static int selectRunModeItem = 0;
    //进入按键时的动作事件
    public static int in = 0;
    public static boolean siginInDiag = false;
    public static List<Activity> activities = new ArrayList<>();
    //控制显示tip次数
    public static int diaLogSign = 0;
    //判断是否激活,固件
    public static boolean isActivation = false;
    public static String strActivation = null;

    public static boolean EverEnterTheDiagnosis = false;
    public static Intent screenIntent = null;
    public static String NEWDIAGNOSEFLAG = "new_diagnose_flag";
    //已下载文件的翻译数据
    public static String dataESS;
    public static String dataAndroidESS;
    public static String strUpDataInfo;
    //下载包的扫描横幅
    public static String jihuodata;
    //button显示key中文名称
    public static String buttonName;
    public static String downCarName;
    //是否已激活当前免费包
    public static String loginState;

}
