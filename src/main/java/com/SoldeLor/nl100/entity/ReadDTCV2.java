package com.SoldeLor.nl100.entity;

/**
 * @Description：读dtc 实体类
 */
public class ReadDTCV2 extends ReadDTC {
    /**
     * 该DTC是否处于START Standby状态
     */
    public int iDtcstatus;
    /**
     * 是否为需要联网查询的DTC
     */
    public boolean bNet;
    /**
     * 是否有帮助文本
     */
    public boolean bHelp;

    /**
     * 帮助文本内容。strHelpNote == null 无帮助
     */
    public String strHelpNote;
}
