/*
 * Response extending BaseResponse whose data is a list of named groups, each holding GrouplistBean
 * products. GrouplistBean is Parcelable, so a product can be put into an Intent or Bundle.
 * writeToParcel writes its six fields, and the Parcel constructor, reached through CREATOR, reads
 * them back in the same order.
 */
package com.SoldeLor.nl100.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.SoldeLor.nl100.net.response.BaseResponse;

import java.util.List;

/**
 * Store products of one category, in named groups. GrouplistBean is also the product row of
 * SoftResponse1, the cart and the order screen.
 */
public class SoftListBean extends BaseResponse {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String name;
        private List<GrouplistBean> grouplist;

        public String getName() {
            return name;
        }

        public List<GrouplistBean> getGrouplist() {
            return grouplist;
        }

        /**
         * One product. buyid is the id sent to the cart, detail and order calls.
         */
        public static class GrouplistBean implements Parcelable {

            /**
             * Written first and read first; the Parcel order is buyid, ename, car_desc_en,
             * logo_en, size, price.
             */
            private int buyid;
            private String ename;
            private String car_desc_en;
            private String logo_en;
            private String size;
            private String price;

            /**
             * Must read the fields in exactly the order writeToParcel writes them; adding a field
             * in only one of the two places shifts every later read onto the wrong value.
             */
            protected GrouplistBean(Parcel in) {
                buyid = in.readInt();
                ename = in.readString();
                car_desc_en = in.readString();
                logo_en = in.readString();
                size = in.readString();
                price = in.readString();
            }

            /**
             * Android uses this static field to rebuild single instances and typed arrays when
             * unparcelling.
             */
            public static final Creator<GrouplistBean> CREATOR = new Creator<GrouplistBean>() {
                @Override
                public GrouplistBean createFromParcel(Parcel in) {
                    return new GrouplistBean(in);
                }

                @Override
                public GrouplistBean[] newArray(int size) {
                    return new GrouplistBean[size];
                }
            };

            public int getBuyid() {
                return buyid;
            }

            public String getEname() {
                return ename;
            }

            public String getCar_desc_en() {
                return car_desc_en;
            }

            public String getLogo_en() {
                return logo_en;
            }

            public String getSize() {
                return size;
            }

            /**
             * A decimal number as text; callers add prices up after parsing them.
             */
            public String getPrice() {
                return price;
            }

            @Override
            public int describeContents() {
                // Returns 0 because the contents hold no file descriptors.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Keep this sequence in step with the Parcel constructor above.
                dest.writeInt(buyid);
                dest.writeString(ename);
                dest.writeString(car_desc_en);
                dest.writeString(logo_en);
                dest.writeString(size);
                dest.writeString(price);
            }
        }
    }
}
