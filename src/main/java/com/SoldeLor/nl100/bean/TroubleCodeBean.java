/*
 * Holds one trouble code with its explanation and a growing list of int status values.
 */
package com.SoldeLor.nl100.bean;

import java.util.ArrayList;
import java.util.List;

public class TroubleCodeBean {
    private String code;
    private String explain;
    private List<Integer> status;

    public TroubleCodeBean(String code, String explain) {
        this.code = code;
        this.explain = explain;
        // The list starts empty so addStatus can append without a null check. getStatus returns
        // this same list, so changes made by callers show up here.
        this.status = new ArrayList<>();
    }

    public void addStatus(int s) {
        status.add(s);
    }

    public void addStatus(List<Integer> s) {
        status.addAll(s);
    }

    public List<Integer> getStatus() {
        return status;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getExplain() {
        return explain;
    }

    public void setExplain(String explain) {
        this.explain = explain;
    }

    @Override
    public boolean equals(Object obj) {
        if (getClass() != obj.getClass()) {
            return false;
        }
        TroubleCodeBean o = (TroubleCodeBean) obj;
        return this.code.equals(o.code);
    }

    @Override
    public int hashCode() {
        return this.code.hashCode();
    }
}
