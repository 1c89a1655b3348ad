package com.SoldeLor.nl100.bean;

/**
 * One formatted OBD result row (freeze frame): PID, name, value and unit.
 */
public class ObdResultBean {
    private String name;
    /**
     * English name of the item.
     */
    private String eName;
    private String pid;
    private String value;
    private String unit;

    public ObdResultBean(String name, String eName) {
        this.name = name;
        this.eName = eName;
    }

    public String getName() {
        return name;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
