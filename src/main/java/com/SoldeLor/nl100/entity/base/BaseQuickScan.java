/*
 * Holds the fields of a quick-scan display message: system count, drive mode, scan title, final
 * scan data, an int scan type and the list of scanned items. It inherits the debug flag and
 * function fields, and it is serializable through BasicEntity. The nested ScanType class defines
 * the int codes 0, 1 and 2 for ended, running and paused.
 */
package com.SoldeLor.nl100.entity.base;

import com.SoldeLor.nl100.entity.NewQuickScan;

import java.util.List;

/**
 * 快速诊断扫描项显示;JSON表达清单
 */
public class BaseQuickScan extends BaseDiagEntity {
    /**
     * 五大系统数量 msg_sysCount
     */
    public String Key_sysCount;
    /**
     * 诊断模式，msg_DataDrvMode
     */
    public String Key_DataDrvMode;
    /**
     * 快速扫描系统名称      msg_ShortTestTitle
     */
    public String Key_ShortTestTitle;
    /**
     * 所有扫描完成后，最后数据        msg_ScanOverCount
     */
    public String Key_scanOverCount;
    /**
     * 当扫描时候，显示的扫描类型    msg_ScanType
     */
    public int Key_scanType;
    /**
     * Items shown for the scan. Nothing here creates the list, so it stays null until it is
     * assigned.
     */
    public List<NewQuickScan> datas;

    public BaseQuickScan() {
    }

    @Override
    public String toString() {
        // Key_scanOverCount, Key_scanType and the inherited fields are not part of this text.
        return "BaseQuickScan{" +
                "Key_sysCount='" + Key_sysCount + '\'' +
                ", Key_DataDrvMode='" + Key_DataDrvMode + '\'' +
                ", Key_ShortTestTitle='" + Key_ShortTestTitle + '\'' +
                ", datas=" + datas +
                '}';
    }

    /**
     * 扫描类型
     */
    public static final class ScanType {

        /**
         * 当前扫描结束
         */
        public static final int END = 0;
        /**
         * 当前扫描进行中
         */
        public static final int ING = 1;

        /**
         * 暂停此时进度条不动
         */
        public static final int PAUSE = 2;
    }



}
