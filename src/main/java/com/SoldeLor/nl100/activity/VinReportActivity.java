/*
 * Shows the saved VIN history and returns the one the user taps to the caller. The history is read
 * from CommCache as one dash-joined string and split into list rows. Picking a row sends that VIN
 * back in the "vin" extra with RESULT_OK and closes the screen.
 */
package com.SoldeLor.nl100.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.VinReportAdapter;
import com.SoldeLor.nl100.config.CommCache;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VinReportActivity extends BaseActivity {

    private ListView mLv;
    private ImageView mIvEmpty;
    private List<String> mData;
    private VinReportAdapter mAdapter;

    /**
     * Uses startActivityForResult, so the caller gets the picked VIN in onActivityResult under the
     * same requestCode.
     */
    public static void actStart(Activity activity, int requestCode){
        Intent intent = new Intent(activity, VinReportActivity.class);
        activity.startActivityForResult(intent,requestCode);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vinreport);
        initView();
        initData();
    }




    private void initView() {
        mTitle.tvTitle.setText("Vin history");
        mLv = (ListView) findViewById(R.id.lv_vinreport_activity);
        mIvEmpty = (ImageView) findViewById(R.id.iv_empty);
        mData = new ArrayList<>();
        // The adapter holds the same list as mData, so the addAll in initData only shows up after
        // notifyDataSetChanged.
        mAdapter = new VinReportAdapter(this, mData);
        mLv.setAdapter(mAdapter);
        mLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("vin", mData.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    private void initData() {
        String vin = CommCache.getVin(this);
        if (!TextUtils.isEmpty(vin)) {

            // For example, "A-B" gives two rows. A trailing dash adds no empty row, but a leading
            // dash in "-A" gives an empty first row.
            String[] vins = vin.split("-");
            mData.addAll(Arrays.asList(vins));
            mAdapter.notifyDataSetChanged();
        } else {
            // With no saved VIN the list stays empty and only the empty-state image is shown.
            mIvEmpty.setVisibility(View.VISIBLE);
        }

    }


}
