package com.SoldeLor.nl100.entity;

/**
 * @ClassName:VehicleInfo
 * @Description: 车辆识别码参数列表项 包含 左右2个文本框
 */
public class VehicleInfo {

    public String name;// 名字
    public String value;// 值

    /**
     * This is the only constructor, so every instance is made with a name and a value, though
     * either may be null.
     */
    public VehicleInfo(String name, String value) {
        super();
        this.name = name;
        this.value = value;
    }


}
