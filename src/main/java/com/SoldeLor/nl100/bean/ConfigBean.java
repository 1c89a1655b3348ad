/*
 * Wraps a single list of integers in the field Config, which is null until set.
 */
package com.SoldeLor.nl100.bean;

import java.util.List;

public class ConfigBean {

    private List<Integer> Config;

    public List<Integer> getConfig() {
        return Config;
    }

    public void setConfig(List<Integer> Config) {
        this.Config = Config;
    }
}
