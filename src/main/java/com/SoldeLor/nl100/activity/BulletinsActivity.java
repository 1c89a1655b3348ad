package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.BulletinsAdapter;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the service bulletin groups of a VIN lookup in an expandable list. The groups come from
 * CarInquireActivity.sBulletin, which the caller sets before actStart; the VIN is passed along to
 * the adapter for the detail screen.
 */
public class BulletinsActivity extends BaseActivity {
    private ExpandableListView mLv;
    private BulletinsAdapter mAdapter;
    private List<VinInfoResponse.ServiceBulletinsBean> mData;
    private String mVin;

    public static void actStart(Context context, String vin) {
        Intent intent = new Intent(context, BulletinsActivity.class);
        intent.putExtra("vin", vin);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletins);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.lookups_service_bulletins);
        mLv = findViewById(R.id.lv_bulletins_activity);
        mVin = getIntent().getStringExtra("vin");
        mData = new ArrayList<>();
        mAdapter = new BulletinsAdapter(this, mData, mVin);
        mLv.setAdapter(mAdapter);
        List<VinInfoResponse.ServiceBulletinsBean> list = CarInquireActivity.sBulletin;
        // A missing or empty bulletin list leaves the screen empty.
        if (list != null && list.size() > 0) {
            mData.addAll(list);
            mAdapter.notifyDataSetChanged();
        }
    }
}
