package com.SoldeLor.nl100.bean;

/**
 * EventBus event posted when the user picks a unit system: 0 imperial, 1 metric, 2 default.
 */
public class UnitType {
    private int type;

    public UnitType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
