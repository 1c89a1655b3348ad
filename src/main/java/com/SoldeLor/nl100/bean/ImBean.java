package com.SoldeLor.nl100.bean;

/**
 * One row of the I/M readiness list. Status -1 marks a section title; otherwise 0 = not
 * supported, 1 = complete (passed), 2 = not complete.
 */
public class ImBean {
    private String name;
    /**
     * English name of the monitor.
     */
    private String eName;
    private int status;

    public ImBean(String name, String eName, int status) {
        this.name = name;
        this.eName = eName;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }
}
