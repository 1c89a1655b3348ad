/*
 * Shows one service bulletin handed over by a caller. actStart packs the bulletin as a Parcelable
 * extra "info" and the VIN under "vin". onCreate inflates the layout, then initView reads both
 * extras back and fills the title bar and the four text views.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

public class BulletinsDetailActivity extends BaseActivity {

    private VinInfoResponse.ServiceBulletinsBean.DataBeanX mData;
    private String mVin;

    /**
     * Static launcher. The keys "info" and "vin" must match the ones initView reads, and the
     * bulletin type must be Parcelable because initView restores it with getParcelableExtra.
     */
    public static void actStart(Context context,VinInfoResponse.ServiceBulletinsBean.DataBeanX data,String vin){
        Intent starter = new Intent(context, BulletinsDetailActivity.class);
        starter.putExtra("info",data);
        starter.putExtra("vin", vin);
        context.startActivity(starter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bulletins_detail);
        initView();
    }

    /**
     * Runs after setContentView, because findViewById needs the inflated layout. mTitle is the
     * title bar held by BaseActivity.
     */
    private void initView() {
        VinInfoResponse.ServiceBulletinsBean.DataBeanX data =
                getIntent().getParcelableExtra("info");
        mData = data;
        mVin = getIntent().getStringExtra("vin");
        TextView tvNum = findViewById(R.id.tv_num_bulletins_detail_activity);
        TextView tvDate = findViewById(R.id.tv_date_bulletins_detail_activity);
        TextView tvSummary = findViewById(R.id.tv_summary_bulletins_detail_activity);
        TextView tvComponent = findViewById(R.id.tv_component_bulletins_detail_activity);
        // The manufacturer communication number is used both as the screen title and as the number
        // field.
        mTitle.tvTitle.setText(data.getManufacturerCommunicationNumber());
        tvNum.setText(data.getManufacturerCommunicationNumber());
        tvDate.setText(data.getDescription());
        tvSummary.setText(data.getSummary());
        tvComponent.setText(data.getDescription());
    }

    private static final int PDF_SAVE_START = 1;
    private static final int PDF_SAVE_RESULT = 2;



}
