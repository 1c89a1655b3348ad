/*
 * Holds five lists of strings under the region keys AMERICA, ASIA, AUSTRALIA, CHINA and EUROPE,
 * with a plain getter and setter for each. The field names are upper case, so a mapper that binds
 * by field name needs keys spelled exactly that way. A list stays null until it is set.
 */
package com.SoldeLor.nl100.bean;

import java.util.List;

public class CarBean {

    private List<String> AMERICA;
    private List<String> ASIA;
    private List<String> AUSTRALIA;
    private List<String> CHINA;
    private List<String> EUROPE;

    public List<String> getEUROPE() {
        return EUROPE;
    }

    public void setEUROPE(List<String> EUROPE) {
        this.EUROPE = EUROPE;
    }

    public List<String> getASIA() {
        return ASIA;
    }

    public void setASIA(List<String> ASIA) {
        this.ASIA = ASIA;
    }

    public List<String> getCHINA() {
        return CHINA;
    }

    public void setCHINA(List<String> CHINA) {
        this.CHINA = CHINA;
    }

    public List<String> getAMERICA() {
        return AMERICA;
    }

    public void setAMERICA(List<String> AMERICA) {
        this.AMERICA = AMERICA;
    }

    public List<String> getAUSTRALIA() {
        return AUSTRALIA;
    }

    public void setAUSTRALIA(List<String> AUSTRALIA) {
        this.AUSTRALIA = AUSTRALIA;
    }
}
