/*
 * Holds process-wide settings as public static fields that screens read and write directly, with
 * no locking and no saving, so the values last only while the process runs. ActivityFlag is a bit
 * set of screen positions: ResetOthreActivity replaces it with a single bit, and getAssignState
 * tests whether a bit is clear.
 */
package com.SoldeLor.nl100.config;

import android.content.Context;

import com.SoldeLor.nl100.bean.VehicleBean;

import java.util.ArrayList;
import java.util.List;

/*多界面操作函数*/
public class RunEnvironmentSetting {
    public static Context mContext;
    //是否使用蓝牙进行通信
    public static boolean bluetoothConnection;
    //蓝牙BLE4.2连接时需要的Address
    public static String BLE4_2_ADDR;
    //0：wifi方式; 1：blE2.0; 2:BLE4.2
    public static int ContectedType;
    //通过vin号生成 显示camera界面使用
    public static String vehicleRootId = "";
    //当前所选车辆的级别
    public static List<Integer> vehicleFunctionLevel = new ArrayList<>();
    /****
     * 获取具体车型信息
     */
    public static String DiagnosePath;
    public static String DiagnoseCodeFlag;
    public static String DiagnosisLogPath;
    public static String diagnoseU3VhicleName;
    public static String diagnoseU3Version;
    public static String diagnoseU3Region;
    public static String downCarVersion;
    public static String vehicleName;
    public static String vehicleNameReality;
    public static String diagnoseVehicleName;
    // 菜单头
    public static String menuTitle;
    public static int brandID;
    //为正常状态还是注册状态
    public static boolean bUnitModel;
    //OBDII连接类型
    public static int OBDIITYPE = 2;
    //自动诊断的目录
    public static String DiagnosePath_new;
    //当前根目录
    public static String diagDir = "";
    //发送数据包最大字节数
    public static int MTU = 20;
    //判断是否进入具体车型诊断
    public static Boolean isStartDiagnose = false;

    /*进入车型类型:0,1为U3.2车型 2为U3.0车型*/
    public static int DIAGNOSES_TYPE = 0;
    //车辆车型列表
    public static VehicleBean vehicleBean;
    /*系统版本信息*/
    public static String baseSOLibVer;

    //是否为demo模式
    public static boolean isbDemo;
    //ActivityFlag的tag值
    public static final int ABSBLEEDING = 1011;
    public static final int BATTERY = 1012;
    public static final int DPF = 1013;
    public static final int EPB = 1014;
    public static final int IMMOKEYS = 1015;
    public static final int INJECTOR = 1016;
    public static final int OILRESET = 1017;
    public static final int TPMS = 1018;
    public static final int ETS = 1019;
    public static final int SAS = 1020;
    public static final int SRS = 1021;
    public static final int EAT = 1022;
    public static final int VIN = 1023;
    //判断哪些controller类的界面已完成跳转
    public static int ActivityFlag = 0;
    //诊断界面反馈信息最大时间
    public static int WaitCommPacketMaxTime = 10000;
    public static String DiagFunID = "0xFFFFFFFF";
    public static byte HardwareVersion = -1;

    //当跳转到诊断Controller类时值传递给ActivityFlag，根据该值判断哪些界面已跳转
    public static void ResetOthreActivity(int Active) {
        // & binds tighter than |, and ActivityFlag & 0 is always 0, so every other bit is cleared
        // and only bit Active is set. For example, Active 3 gives 8. A shift count above 31 uses
        // only its low five bits, so 1011 shifts by 19.
        ActivityFlag = ActivityFlag & 0 | (1 << Active) ;
    }

    //判断指定界面的标志位是否未被设置
    public static boolean getAssignState(int Active) {
        // Returns true when bit Active is clear: after ResetOthreActivity(3), getAssignState(3) is
        // false and getAssignState(4) is true.
        return (ActivityFlag>>Active&1)!=1;
    }


}
