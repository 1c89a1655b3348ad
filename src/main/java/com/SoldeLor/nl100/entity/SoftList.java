/*
 * Holds one downloadable software item with its codes, version, paths, prices, purchase state and
 * download state. Because it extends BaseEntity<SoftList>, an instance can also hold lists of
 * further SoftList items in datas and Menus. The nested classes hold code constants for purchase,
 * billing, software kind, platform and download state.
 */
package com.SoldeLor.nl100.entity;

public class SoftList extends BaseEntity<SoftList> {
    public String LanguageCode; // 语言
    public String SoftwareCode; // 软件编码
    public String SerialNumber; // 序列号
    /**
     * The values 0, 1 and 2 share their numbers with DownloadType's TYPE_NEW, TYPE_UPDATE and
     * TYPE_LATEST.
     */
    public Integer type; // 0最新 1更新 2已是最新
    public String SoftwareUploadid;
    public String Region;
    public String Version;//软件当前版本
    public String MainPath; //主文件路径
    public String FullPathFileName; //软件名称
    public String size; //软件尺寸
    public int downloadId;
    public Integer test;
    public String ename; // 英文
    public String tname;
    public String cname; // 中文
    public String price; // 价格
    public Integer isBuy;
    public Integer isFree; //免费升级类型 1免费升级,2仅升级,3其他,4不是车系
    public Integer isDownloadType; //下载类型0可以操作1正在准备,2正在下载,3下载失败
    public String vehicleName;//对应的车系
    public String downloadURL;
    public String downloadPath;
    public String downloadSpeed;
    /**
     * downloadProgress starts at 0 and isDownload starts at false, while download, also a Boolean,
     * starts as null.
     */
    public Integer downloadProgress = 0;
    public Boolean download; //下载
    public Boolean isDownload = false; //是否下载
    public String txtContent; // 升级须知
    public String txtPathA; // 升级须知A
    public String txtPathB; // 升级须知B
    public String iType;//1:常用软件，2：专家软件
    public String subType;//1:套件
    public String flag;
    /**
     * This is a separate field from SoftwareUploadid. Java names are case-sensitive, so each one
     * is set and read on its own, as are SerialNumber, serialNumber and serialNum.
     */
    public String softwareUploadid;
    public String serialNum;//序列号
    public String congName;
    public String serialNumber;
    public String versionCode;


    /**
     * These constants are static but non-final Integer objects, so compare them to Integer fields
     * such as isBuy with equals rather than ==.
     */
    public static class IsBuy {
        public static Integer TYPE_NO_BUY = 0;//未购买
        public static Integer TYPE_END_BUY = 1;//购买
    }

    public static class BuyType {
        public static Integer TYPE_YEAR_BUY = 1;//年付
        public static Integer TYPE_ONE_BUY = 2;//一次性付款
    }

    public static class IType {
        public static Integer TYPE_USUAL = 1;//常用软件
        public static Integer TYPE_EXPERT = 2;//专家软件
        public static Integer TYPE_EXE = 3;//可执行文件（用在下载详情用）
        public static Integer TYPE_7Z = 4;//系统软件（用在下载详情用）
        public static Integer TYPE_DIESEL = 5;//柴油机软件（用在下载详情用）
        public static Integer TYPE_ECU = 6;//ECU重写软件（用在下载详情用）

    }

    public static class SubType {
        public static Integer TYPE_WINDOW = 1;//windows
        public static Integer TYPE_ANDROID = 2;//android
    }

    /**
     * Unlike the Integer classes above, these are final int constants, so they can be used as
     * switch labels.
     */
    public static class DownloadType {
        public static final int TYPE_NEW = 0;//可以下载
        public static final int TYPE_UPDATE = 1;//可更新
        public static final int TYPE_LATEST = 2;//最新的
        public static final int TYPE_ING = 3;//正在下载，准备下载
        public static final int TYPE_INSTALL = 4;//正在安装
        public static final int TYPE_PAUSE = 5;//暂停下载
        public static final int TYPE_PROHIBIT = 6;//禁止下载

    }
}
