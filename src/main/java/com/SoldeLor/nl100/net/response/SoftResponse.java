/*
 * Response model for the software catalog: data is a list of categories, each with labels in two
 * languages and a list of SoftwareBean entries. SoftwareBean pairs the fields received from the
 * server with public mutable fields that track local download state, such as progress, speed, save
 * paths and failure flags. It implements Parcelable so an entry can be passed between Android
 * components, but only the 22 server fields cross that boundary. SubDiagBean pairs a software code
 * with a download path for SoftwareBean.subDiagDir, and DownloadType defines six int codes for
 * download stages.
 */
package com.SoldeLor.nl100.net.response;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class SoftResponse extends BaseResponse{
    /**
     * Null until setData runs, so a missing category list must be handled by the caller.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * One category: classic and classic_en hold its label in two languages, and software holds its
     * entries.
     */
    public static class DataBean {

        private String classic;
        private String classic_en;
        private List<SoftwareBean> software;

        public String getClassic() {
            return classic;
        }

        public void setClassic(String classic) {
            this.classic = classic;
        }

        public String getClassic_en() {
            return classic_en;
        }

        public void setClassic_en(String classic_en) {
            this.classic_en = classic_en;
        }

        public List<SoftwareBean> getSoftware() {
            return software;
        }

        public void setSoftware(List<SoftwareBean> software) {
            this.software = software;
        }

        public static class SoftwareBean implements Parcelable {

            private int id;
            private String softwareCode;
            /**
             * Stored as a float, so versions whose text differs only by trailing zeros collapse
             * into one value: 2.10 and 2.1 become the same float and compare equal.
             */
            private float version;
            private String languageCode;
            private String downloadPath;
            private String updateMessageEN;
            private String updateMessageCN;
            private int classify;
            private String enname;
            private String cnname;
            private String twname;
            private String languagePath;
            private float languageVersion;
            private String carDescEN;
            private String carDescCN;
            private int chargeState;
            private String validDate;
            /**
             * Prices are doubles and carry binary rounding; for example, 0.1 plus 0.2 is not
             * exactly 0.3. This matters when summing or comparing prices.
             */
            private double buyPrice;
            private double renewPrice;
            private String size;
            private String logoCn;
            private String logoEn;

            /**
             * subDiagDir and every field below it are left out of writeToParcel, so a copy rebuilt
             * through CREATOR loses them. In that copy, isDownload, need, needLanguage and
             * downloadFail read false, downloadId is a new empty list, downloadProgress is 0, and
             * the remaining fields are null.
             */
            private List<SubDiagBean> subDiagDir;
            public boolean isDownload = false;
            /**
             * Each instance starts with its own empty list, so ids can be added without a null
             * check.
             */
            public List<Integer> downloadId = new ArrayList<>();
            /**
             * Boxed and null until assigned. Comparing it with an int such as a DownloadType code
             * before then unboxes null and throws NullPointerException.
             */
            public Integer isDownloadType;
            /**
             * Boxed, but starts at 0, so it can be read safely before any progress is recorded.
             */
            public Integer downloadProgress = 0;
            public String speed;
            public boolean need = false;
            public boolean needLanguage = false;
            public String savePath;
            public String saveLanguagePath;
            public String vehicleName;
            public String license;
            public boolean downloadFail = false;

            public SoftwareBean() {
            }

            /**
             * Reads the fields in exactly the order writeToParcel writes them. Parcel values are
             * positional: adding, removing or reordering a field on one side without the other
             * shifts every later read and yields a corrupted entry.
             */
            protected SoftwareBean(Parcel in) {
                id = in.readInt();
                softwareCode = in.readString();
                version = in.readFloat();
                languageCode = in.readString();
                downloadPath = in.readString();
                updateMessageEN = in.readString();
                updateMessageCN = in.readString();
                classify = in.readInt();
                enname = in.readString();
                cnname = in.readString();
                twname = in.readString();
                languagePath = in.readString();
                languageVersion = in.readFloat();
                carDescEN = in.readString();
                carDescCN = in.readString();
                chargeState = in.readInt();
                validDate = in.readString();
                buyPrice = in.readDouble();
                renewPrice = in.readDouble();
                size = in.readString();
                logoCn = in.readString();
                logoEn = in.readString();
            }

            /**
             * Parcelable needs this static CREATOR. createFromParcel delegates to the Parcel
             * constructor, and newArray returns an array of the requested size filled with nulls.
             */
            public static final Creator<SoftwareBean> CREATOR = new Creator<SoftwareBean>() {
                @Override
                public SoftwareBean createFromParcel(Parcel in) {
                    return new SoftwareBean(in);
                }

                @Override
                public SoftwareBean[] newArray(int size) {
                    return new SoftwareBean[size];
                }
            };

            public List<SubDiagBean> getSubDiagDir() {
                return subDiagDir;
            }

            public void setSubDiagDir(List<SubDiagBean> subDiagDir) {
                this.subDiagDir = subDiagDir;
            }

            public int getId() {
                return id;
            }

            public void setId(int id) {
                this.id = id;
            }

            public String getSoftwareCode() {
                return softwareCode;
            }

            public void setSoftwareCode(String softwareCode) {
                this.softwareCode = softwareCode;
            }

            public float getVersion() {
                return version;
            }

            public void setVersion(float version) {
                this.version = version;
            }

            public String getLanguageCode() {
                return languageCode;
            }

            public void setLanguageCode(String languageCode) {
                this.languageCode = languageCode;
            }

            public String getDownloadPath() {
                return downloadPath;
            }

            public void setDownloadPath(String downloadPath) {
                this.downloadPath = downloadPath;
            }

            public String getUpdateMessageEN() {
                return updateMessageEN;
            }

            public void setUpdateMessageEN(String updateMessageEN) {
                this.updateMessageEN = updateMessageEN;
            }

            public String getUpdateMessageCN() {
                return updateMessageCN;
            }

            public void setUpdateMessageCN(String updateMessageCN) {
                this.updateMessageCN = updateMessageCN;
            }

            public int getClassify() {
                return classify;
            }

            public void setClassify(int classify) {
                this.classify = classify;
            }

            public String getEnname() {
                return enname;
            }

            public void setEnname(String enname) {
                this.enname = enname;
            }

            public String getCnname() {
                return cnname;
            }

            public void setCnname(String cnname) {
                this.cnname = cnname;
            }

            public String getTwname() {
                return twname;
            }

            public void setTwname(String twname) {
                this.twname = twname;
            }

            public String getLanguagePath() {
                return languagePath;
            }

            public void setLanguagePath(String languagePath) {
                this.languagePath = languagePath;
            }

            public float getLanguageVersion() {
                return languageVersion;
            }

            public void setLanguageVersion(float languageVersion) {
                this.languageVersion = languageVersion;
            }

            public String getCarDescEN() {
                return carDescEN;
            }

            public void setCarDescEN(String carDescEN) {
                this.carDescEN = carDescEN;
            }

            public String getCarDescCN() {
                return carDescCN;
            }

            public void setCarDescCN(String carDescCN) {
                this.carDescCN = carDescCN;
            }

            public int getChargeState() {
                return chargeState;
            }

            public void setChargeState(int chargeState) {
                this.chargeState = chargeState;
            }

            public String getValidDate() {
                return validDate;
            }

            public void setValidDate(String validDate) {
                this.validDate = validDate;
            }

            public double getBuyPrice() {
                return buyPrice;
            }

            public void setBuyPrice(double buyPrice) {
                this.buyPrice = buyPrice;
            }

            public double getRenewPrice() {
                return renewPrice;
            }

            public void setRenewPrice(double renewPrice) {
                this.renewPrice = renewPrice;
            }

            public String getSize() {
                return size;
            }

            public void setSize(String size) {
                this.size = size;
            }

            public String getLogoCn() {
                return logoCn;
            }

            public void setLogoCn(String logoCn) {
                this.logoCn = logoCn;
            }

            public String getLogoEn() {
                return logoEn;
            }

            public void setLogoEn(String logoEn) {
                this.logoEn = logoEn;
            }

            @Override
            public int describeContents() {
                // Returns 0 because the written data contains no file descriptors, only ints,
                // floats, doubles and strings.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Writes 22 values in declared field order, and the Parcel constructor must mirror
                // both the sequence and the types. For example, version goes out through
                // writeFloat, so it must come back through readFloat, not readDouble.
                dest.writeInt(id);
                dest.writeString(softwareCode);
                dest.writeFloat(version);
                dest.writeString(languageCode);
                dest.writeString(downloadPath);
                dest.writeString(updateMessageEN);
                dest.writeString(updateMessageCN);
                dest.writeInt(classify);
                dest.writeString(enname);
                dest.writeString(cnname);
                dest.writeString(twname);
                dest.writeString(languagePath);
                dest.writeFloat(languageVersion);
                dest.writeString(carDescEN);
                dest.writeString(carDescCN);
                dest.writeInt(chargeState);
                dest.writeString(validDate);
                dest.writeDouble(buyPrice);
                dest.writeDouble(renewPrice);
                dest.writeString(size);
                dest.writeString(logoCn);
                dest.writeString(logoEn);
            }
        }
    }

    /**
     * Nested directly in SoftResponse rather than in DataBean. Each instance pairs a software code
     * with a download path and is held in SoftwareBean.subDiagDir.
     */
    public static class SubDiagBean {

        private String softwareCode;
        private String downloadPath;

        public String getSoftwareCode() {
            return softwareCode;
        }

        public void setSoftwareCode(String softwareCode) {
            this.softwareCode = softwareCode;
        }

        public String getDownloadPath() {
            return downloadPath;
        }

        public void setDownloadPath(String downloadPath) {
            this.downloadPath = downloadPath;
        }
    }

    /**
     * Six int codes from 0 to 5. Because they are plain constants rather than an enum, a field
     * meant to hold them will also accept any other number.
     */
    public static class DownloadType {
        public static final int TYPE_NEW = 0;
        public static final int TYPE_UPDATE = 1;
        public static final int TYPE_LATEST = 2;
        public static final int TYPE_ING = 3;
        public static final int TYPE_INSTALL = 4;
        public static final int TYPE_FINISH = 5;
    }

}
