/*
 * Holds one greenDAO row of the VEHICLE table as plain fields with a getter and a setter for each,
 * and no logic of its own. Rows are built either through the full constructor, with every column
 * at once, or through the empty constructor followed by setters. The primitive fields (version,
 * languageVersion, chargeState) can never be null and start at zero, while every String and the
 * Long id start as null. toString lists every field for logging.
 */
package com.SoldeLor.nl100.db.bean;

import org.greenrobot.greendao.annotation.Entity;
import org.greenrobot.greendao.annotation.Id;
import org.greenrobot.greendao.annotation.Property;

/**
 * One installed software package (vehicle software or base data) of a serial number and language.
 * Stored in the greenDAO table VEHICLE; base-data rows use the serial as file name.
 */
@Entity
public class Vehicle {
    /**
     * A boxed Long, so that null can stand for a row that has not been inserted yet; under
     * greenDAO's usual handling, inserting an entity with a null key lets SQLite assign the row
     * id, which is then written back here.
     */
    @Id
    private Long id;

    /**
     * Serial number of the VCI the package belongs to.
     */
    @Property
    private String serial;

    /**
     * Software code (folder name of the package); the serial for base-data rows.
     */
    @Property
    private String fileName;

    /**
     * Simplified Chinese name.
     */
    @Property
    private String cname;

    /**
     * English name.
     */
    @Property
    private String ename;

    /**
     * Traditional Chinese name.
     */
    @Property
    private String twname;

    /**
     * Language code the package was installed for.
     */
    @Property
    private String language;

    /**
     * Package version.
     */
    @Property
    private double version;

    /**
     * Language package version.
     */
    @Property
    private double languageVersion;

    /**
     * Icon path, relative: code/code.pngl.
     */
    @Property
    private String iconPath;

    /**
     * Manual path, relative: code/lang/code_lang.pdf.
     */
    @Property
    private String pdfPath;

    /**
     * Download time stamp.
     */
    @Property
    private String downloadDate;

    /**
     * Validity date (callers store null).
     */
    @Property
    private String validDate;

    /**
     * Licence string of the package.
     */
    @Property
    private String license;

    /**
     * Charge state from the store.
     */
    @Property
    private int chargeState;

    /**
     * Assigns the fifteen arguments to the fields in declaration order, without checks. Several
     * neighbours share a type (the String names, the two doubles), so swapping two arguments still
     * compiles but stores values in the wrong columns.
     */
    public Vehicle(Long id, String serial, String fileName, String cname,
            String ename, String twname, String language, double version,
            double languageVersion, String iconPath, String pdfPath,
            String downloadDate, String validDate, String license,
            int chargeState) {
        this.id = id;
        this.serial = serial;
        this.fileName = fileName;
        this.cname = cname;
        this.ename = ename;
        this.twname = twname;
        this.language = language;
        this.version = version;
        this.languageVersion = languageVersion;
        this.iconPath = iconPath;
        this.pdfPath = pdfPath;
        this.downloadDate = downloadDate;
        this.validDate = validDate;
        this.license = license;
        this.chargeState = chargeState;
    }

    /**
     * Leaves id and every String null and the numbers at 0, so a caller that skips a setter stores
     * null or 0 in that column.
     */
    public Vehicle() {
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getEname() {
        return ename;
    }

    public void setEname(String ename) {
        this.ename = ename;
    }

    public String getTwname() {
        return twname;
    }

    public void setTwname(String twname) {
        this.twname = twname;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * A double version loses trailing zeros. A version read as "1.10" and one read as "1.1" become
     * the same value, 1.1, so two such versions cannot be told apart here.
     */
    public double getVersion() {
        return version;
    }

    public void setVersion(double version) {
        this.version = version;
    }

    /**
     * Has the same double behaviour as getVersion: "2.50" and "2.5" come back as 2.5.
     */
    public double getLanguageVersion() {
        return languageVersion;
    }

    public void setLanguageVersion(double languageVersion) {
        this.languageVersion = languageVersion;
    }

    public String getIconPath() {
        return iconPath;
    }

    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public void setPdfPath(String pdfPath) {
        this.pdfPath = pdfPath;
    }

    public String getDownloadDate() {
        return downloadDate;
    }

    public void setDownloadDate(String downloadDate) {
        this.downloadDate = downloadDate;
    }

    public String getValidDate() {
        return validDate;
    }

    public void setValidDate(String validDate) {
        this.validDate = validDate;
    }

    public String getLicense() {
        return license;
    }

    public void setLicense(String license) {
        this.license = license;
    }

    /**
     * A primitive int, so a row built with the empty constructor and never given a charge state
     * reports 0 rather than null.
     */
    public int getChargeState() {
        return chargeState;
    }

    public void setChargeState(int chargeState) {
        this.chargeState = chargeState;
    }

    @Override
    public String toString() {
        // Puts single quotes around the String fields but not the numbers and id. A null String
        // therefore prints as 'null' inside quotes, while a null id prints as a bare null, e.g.
        // Vehicle{id=null, serial='null', …, version=0.0, …}.
        return "Vehicle{id=" + id
                + ", serial='" + serial + '\''
                + ", fileName='" + fileName + '\''
                + ", cname='" + cname + '\''
                + ", ename='" + ename + '\''
                + ", twname='" + twname + '\''
                + ", language='" + language + '\''
                + ", version=" + version
                + ", languageVersion=" + languageVersion
                + ", iconPath='" + iconPath + '\''
                + ", pdfPath='" + pdfPath + '\''
                + ", downloadDate='" + downloadDate + '\''
                + ", validDate='" + validDate + '\''
                + ", license='" + license + '\''
                + ", chargeState=" + chargeState
                + '}';
    }
}
