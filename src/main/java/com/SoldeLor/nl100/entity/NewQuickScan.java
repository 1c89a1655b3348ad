/*
 * Holds the result of scanning one system: its id, name, value, scan status, per-item status and
 * DtcCode list. StatusType and ItemStatusType hold the int codes for the two status fields, and
 * ItemStatusType adds a fourth code.
 */
package com.SoldeLor.nl100.entity;

import com.SoldeLor.nl100.entity.base.BasicEntity;

import java.util.List;

/**
 * @description: 全系快扫最新状态
 **/
public class NewQuickScan extends BasicEntity {

    /**
     * 系统id
     */
    public int sysId;

    /**
     * 系统名称
     */
    public String sysName;

    /**
     * KEY_INT_SYSID值
     */
    public String value;

    /**
     * 快扫状态
     */
    public int status;

    /**
     * 快扫状态
     */
    public int itemStatus;

    /**
     * 系统DTC对象
     */
    public List<DtcCode> dtcs;

    public NewQuickScan() {
    }

    public int getDtcCount() {
        // Treats a null list as zero codes, so callers need no null check; a list of three codes
        // gives 3.
        return dtcs == null ? 0 : dtcs.size();
    }

    public int getItemStatus() {
        return itemStatus;
    }

    @Override
    public String toString() {
        // dtcs prints through List.toString, which calls DtcCode.toString on each element; a null
        // list prints as null.
        return "NewQuickScan{" +
                "sysId=" + sysId +
                ", sysName='" + sysName + '\'' +
                ", value='" + value + '\'' +
                ", status=" + status +
                ", itemStatus=" + itemStatus +
                ", dtcs=" + dtcs +
                '}';
    }

    /**
     * @Description：该常量类表示扫描状态常量
     */
    public static final class StatusType {
        public static final int FAULT = 0;
        public static final int SUCCESS = 1;

        public static final int ING = 2;
    }

    /**
     * @Description：该常量类表示扫描项状态常量
     */
    public static final class ItemStatusType {
        public static final int ITEM_FAULT = 0;
        public static final int ITEM_SUCCESS = 1;
        public static final int ITEM_ING = 2;
        /**
         * Only the item status has this fourth code, while StatusType stops at ING = 2.
         */
        public static final int ITEM_HAVE_DTC = 3;

    }


}
