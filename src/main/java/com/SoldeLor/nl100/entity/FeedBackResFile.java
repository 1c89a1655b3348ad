/*
 * Holds a feedback file's input stream, name and path; unlike the Entity subclasses, it is not
 * Serializable.
 */
package com.SoldeLor.nl100.entity;

import java.io.InputStream;

/**
 * 用户反馈资源文件（运行文件、意见和建议文件、系统截图）路径
 */
public class FeedBackResFile {

    public InputStream fbInputStream;
    public String strfbFileName;
    public String strfbFilePath;

    public FeedBackResFile() {
        super();
    }
}
