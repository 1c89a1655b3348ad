package com.SoldeLor.nl100.bean;

/**
 * A row of the person table: name = serial + software code, number = installed base-data
 * version.
 */
public class Person {
    private int id;
    private String name;
    private String number;

    public Person(int id, String name, String number) {
        this.id = id;
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
