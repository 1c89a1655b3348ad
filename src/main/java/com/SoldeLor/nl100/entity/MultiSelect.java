/*
 * Holds an item count and a debug flag for a multi-select screen.
 */
package com.SoldeLor.nl100.entity;

public class MultiSelect extends Entity {

    public int items;// 数据个数
    public int debugFlag;// 调试标识
}
