package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

import java.util.List;

/**
 * Rows of the VIN history: one VIN per row, shown as stored. The screen handles the taps.
 */
public class VinReportAdapter extends CommonAdapter<String> {

    public VinReportAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_vin_report, datas);
    }

    @Override
    public void convert(ViewHolder holder, String vin, int position) {
        TextView tvVin = holder.getView(R.id.tv_vin_report_item);
        tvVin.setText(vin);
    }
}
