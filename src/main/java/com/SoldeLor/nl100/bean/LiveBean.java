/*
 * Holds a name and a list of Long ids. It can be built from JSON with getLiveBean or passed
 * between components as a Parcelable. writeToParcel writes ids and then name, and the Parcel
 * constructor reads them back in the same order. The two must stay in step, or each field is read
 * from the wrong place.
 */
package com.SoldeLor.nl100.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class LiveBean implements Parcelable {
    private List<Long> ids;
    private String name;

    public LiveBean(String name, List<Long> ids){
        this.name = name;
        this.ids = ids;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<Long> getIds() {
        return ids;
    }

    public void setIds(List<Long> ids) {
        this.ids = ids;
    }

    /**
     * Creates a new Gson on each call. Gson returns null for a null string and throws
     * JsonSyntaxException for malformed JSON.
     */
    public static LiveBean getLiveBean(String s){
        Gson gson = new Gson();
        LiveBean bean = gson.fromJson(s, LiveBean.class);
        return bean;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(ids);
        dest.writeString(name);
    }

    public static final Creator<LiveBean> CREATOR = new Creator<LiveBean>(){

        @Override
        public LiveBean createFromParcel(Parcel source) {
            return new LiveBean(source);
        }

        @Override
        public LiveBean[] newArray(int size) {
            return new LiveBean[size];
        }
    };

    /**
     * ids starts as an empty list so readList has a target to fill. Long's class loader is used to
     * resolve the elements.
     */
    protected LiveBean(Parcel in){
        ids = new ArrayList<>();
        in.readList(ids, Long.class.getClassLoader());
        name = in.readString();
    }
}
