/*
 * Shows a list of vehicle recalls that the launching intent carries, in an expandable list whose
 * adapter also gets the VIN. actStart packs the recall list under "info" and the VIN under "vin",
 * and initView reads both back, filling the adapter only when the list is present and non-empty.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.widget.ExpandableListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.RecallsAdapter;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.ArrayList;
import java.util.List;

public class RecallsActivity extends BaseActivity {
    private ExpandableListView mLv;
    private RecallsAdapter mAdapter;
    private List<VinInfoResponse.RecallBean> mData;
    private String mVin;

    public static void actStart(Context context, List<VinInfoResponse.RecallBean> data, String vin) {
        Intent intent = new Intent(context, RecallsActivity.class);
        // The cast requires the caller's list to be an ArrayList at runtime; any other List type
        // throws a ClassCastException here.
        intent.putParcelableArrayListExtra("info", (ArrayList<? extends Parcelable>) data);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recalls);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.recalls);
        mLv = findViewById(R.id.lv_recalls_activity);
        mVin = getIntent().getStringExtra("vin");
        mData = new ArrayList<>();
        mAdapter = new RecallsAdapter(this, mData, mVin);
        mLv.setAdapter(mAdapter);
        List<VinInfoResponse.RecallBean> list = getIntent().getParcelableArrayListExtra("info");
        if (list != null && list.size() > 0) {
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }
}
