/*
 * One quick-scan row: left and right labels, an active-test flag and a data-drive flag. The
 * two-argument constructor sets only the labels.
 */
package com.SoldeLor.nl100.entity;

public class QuickScan extends Entity {

    public String leftName;
    public String rightName;
    public boolean bActiveTest;
    public boolean bDataDrvMode;// runAsDataDriveMode;

    public QuickScan() {
        super();
    }

    public QuickScan(String leftName, String rightName) {
        super();
        this.leftName = leftName;
        this.rightName = rightName;
    }

}
