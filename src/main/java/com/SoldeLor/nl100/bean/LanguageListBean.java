/*
 * A response type carrying a list of strings and a serial number. The list is stored in the field
 * data, but its accessors are named getLanguage and setLanguage, so a field-based mapper binds it
 * by the name data.
 */
package com.SoldeLor.nl100.bean;

import com.SoldeLor.nl100.net.response.BaseResponse;

import java.util.List;

public class LanguageListBean extends BaseResponse {

    private List<String> data;
    private String serialNumber;

    public List<String> getLanguage() {
        return data;
    }

    public void setLanguage(List<String> data) {
        this.data = data;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
