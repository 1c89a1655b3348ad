/*
 * Left and right labels of one ECU row, plus an item count and a button-display flag. The
 * two-argument constructor sets only the labels.
 */
package com.SoldeLor.nl100.entity;

public class EcuInfo extends Entity {
    public String leftName;
    public String rightName;
    public int nItems;
    public boolean dispalyButton;

    public EcuInfo() {

    }

    public EcuInfo(String leftName, String rightName) {
        super();
        this.leftName = leftName;
        this.rightName = rightName;
    }
}
