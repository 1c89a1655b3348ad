package com.SoldeLor.nl100.bean;

/**
 * Title and image of the diagnosis function being run, shown by DiagnosisActivity.
 */
public class DiagnosisInfoBean {
    private String title;
    private int imgRes;

    public DiagnosisInfoBean(String title, int imgRes) {
        this.title = title;
        this.imgRes = imgRes;
    }

    public String getTitle() {
        return title;
    }

    public int getImgRes() {
        return imgRes;
    }
}
