/*
 * Groups a system's name with its list of trouble codes.
 */
package com.SoldeLor.nl100.bean;

import java.util.List;

/**
 * 各系统故障码列表对象
 */

public class SystemBean {
    private String name;
    private List<TroubleCodeBean> data;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<TroubleCodeBean> getData() {
        return data;
    }

    public void setData(List<TroubleCodeBean> data) {
        this.data = data;
    }

    @Override
    public boolean equals(Object obj) {
        if (getClass() != obj.getClass()) {
            return false;
        }
        SystemBean o = (SystemBean) obj;
        return this.name.equals(o.name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
