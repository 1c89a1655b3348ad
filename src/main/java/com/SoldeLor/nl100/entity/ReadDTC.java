package com.SoldeLor.nl100.entity;

/**
 * @Description：读取DTC 实体类
 */
public class ReadDTC extends Entity{

    /**
     * DTC 码编号。如：P0101
     */
    public String dtcName;

    /**
     * DTC 码描述
     */
    public String dtcDescribe;

    /**
     * 是否为冻结帧DTC
     */
    public boolean bFlagFreezeDTC;

    /**
     * DTC 码状态
     */
    public String dtcStatus;

}
