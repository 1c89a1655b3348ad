package com.SoldeLor.nl100.bean;

/**
 * A menu item: a label and an icon resource id.
 */
public class CommonBean {
    private String name;
    private int id;

    public CommonBean(String name, int id) {
        this.name = name;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }
}
