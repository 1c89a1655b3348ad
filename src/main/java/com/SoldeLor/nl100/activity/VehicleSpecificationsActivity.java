/*
 * Shows vehicle specification entries in a list. actStart packs the entries and a VIN into the
 * intent, and initView reads them back into the adapter's backing list. That list stays empty when
 * the extra is missing or empty.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VehicleSpecificationsAdapter;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class VehicleSpecificationsActivity extends BaseActivity {
    private ListView mLv;
    private List<VinInfoResponse.VininfoBean> mData;
    private VehicleSpecificationsAdapter mAdapter;
    private String mVin;

    public static void actStart(Context context, List<VinInfoResponse.VininfoBean> vininfoBeans, String vin) {
        Intent intent = new Intent(context, VehicleSpecificationsActivity.class);
        // The cast requires the caller to pass an ArrayList whose elements are Parcelable; any
        // other List type throws ClassCastException here.
        intent.putParcelableArrayListExtra("info", (ArrayList<? extends Parcelable>) vininfoBeans);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_specifications);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.vehicle_specifications);
        mLv = findViewById(R.id.lv_vehicle_specifications_vehicle_activity);
        mData = new ArrayList<>();
        // The adapter is built on mData, so initView adds items to that same list and then calls
        // notifyDataSetChanged.
        mAdapter = new VehicleSpecificationsAdapter(this, mData);
        mLv.setAdapter(mAdapter);
        mVin = getIntent().getStringExtra("vin");
        List<VinInfoResponse.VininfoBean> list = getIntent().getParcelableArrayListExtra("info");
        if (list != null && list.size() > 0) {
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }
}
