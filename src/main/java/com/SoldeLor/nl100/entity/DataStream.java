/*
 * Holds the paging counts, the optional min and max lists and the buttons for a data-stream
 * screen. DsButton is a non-static inner class, so each one needs an enclosing DataStream
 * instance.
 */
package com.SoldeLor.nl100.entity;

import java.util.List;

public class DataStream extends Entity {

    public int topItem;// 首列行数
    public int allItems;// 所有数据项
    public int currentItems;// 当前数据项
    public boolean bHaveMaxMin;
    public boolean bHaveButton;
    public List<String> listMin;
    public List<String> listMax;
    public List<DsButton> listButton;

    public class DsButton extends Entity {
        public String strContent;
        public boolean bStatus;
    }
}
