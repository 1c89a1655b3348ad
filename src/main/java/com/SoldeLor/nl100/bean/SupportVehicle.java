/*
 * Describes the supported-vehicle list. SupportVehicle holds VehicleBean groups, each with a
 * classic label and a list of SoftwareBean entries. Each entry names a vehicle in default, CN and
 * TW variants, plus a logo path, a path and a root id. Only SoftwareBean is Parcelable, so single
 * entries can go through an Android Parcel while the outer list classes cannot.
 */
package com.SoldeLor.nl100.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

public class SupportVehicle {
    private List<VehicleBean> Vehicle;

    public List<VehicleBean> getVehicle() {
        return Vehicle;
    }

    public void setVehicle(List<VehicleBean> Vehicle) {
        this.Vehicle = Vehicle;
    }

    public static class VehicleBean {
        private String classic;
        private List<SoftwareBean> software;

        public String getClassic() {
            return classic;
        }

        public void setClassic(String classic) {
            this.classic = classic;
        }

        public List<SoftwareBean> getSoftware() {
            return software;
        }

        public void setSoftware(List<SoftwareBean> software) {
            this.software = software;
        }

        public static class SoftwareBean implements Parcelable {
            private String VehicleName;
            private String VehicleName_CN;
            private String VehicleName_TW;
            private String logoPath_CN;
            private String path;
            private String RootId;
            /**
             * This field is public and is not part of the parcel format, so an entry rebuilt from
             * a Parcel has appDir null.
             */
            public String appDir;

            public String getVehicleName() {
                return VehicleName;
            }

            public void setVehicleName(String vehicleName) {
                VehicleName = vehicleName;
            }

            public String getVehicleName_CN() {
                return VehicleName_CN;
            }

            public void setVehicleName_CN(String vehicleName_CN) {
                VehicleName_CN = vehicleName_CN;
            }

            public String getVehicleName_TW() {
                return VehicleName_TW;
            }

            public void setVehicleName_TW(String vehicleName_TW) {
                VehicleName_TW = vehicleName_TW;
            }

            public String getLogoPath_CN() {
                return logoPath_CN;
            }

            public void setLogoPath_CN(String logoPath_CN) {
                this.logoPath_CN = logoPath_CN;
            }

            public String getPath() {
                return path;
            }

            public void setPath(String path) {
                this.path = path;
            }

            public String getRootId() {
                return RootId;
            }

            public void setRootId(String rootId) {
                RootId = rootId;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(this.VehicleName);
                dest.writeString(this.VehicleName_CN);
                dest.writeString(this.VehicleName_TW);
                dest.writeString(this.logoPath_CN);
                dest.writeString(this.path);
                dest.writeString(this.RootId);
            }

            public SoftwareBean() {
            }

            /**
             * Protected, so outside code builds instances from a Parcel only through CREATOR.
             */
            protected SoftwareBean(Parcel in) {
                this.VehicleName = in.readString();
                this.VehicleName_CN = in.readString();
                this.VehicleName_TW = in.readString();
                this.logoPath_CN = in.readString();
                this.path = in.readString();
                this.RootId = in.readString();
            }

            /**
             * Android looks up this public static CREATOR field to rebuild entries. newArray only
             * allocates an array of the given size, filled with nulls.
             */
            public static final Parcelable.Creator<SoftwareBean> CREATOR = new Parcelable.Creator<SoftwareBean>() {
                @Override
                public SoftwareBean createFromParcel(Parcel source) {
                    return new SoftwareBean(source);
                }

                @Override
                public SoftwareBean[] newArray(int size) {
                    return new SoftwareBean[size];
                }
            };
        }
    }
}
