package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.VehicleInfo;

import java.util.List;

/**
 * Binds each VehicleInfo's name and value into item_vehicle_info rows and alternates the row
 * background colour.
 */
public class VehicleInfoAdapter extends CommonAdapter<VehicleInfo> {

    public VehicleInfoAdapter(Context context, List<VehicleInfo> data) {
        super(context, R.layout.item_vehicle_info, data);
    }

    @Override
    public void convert(ViewHolder holder, VehicleInfo obj, int number) {
        TextView tvName = (TextView) holder.getView(R.id.tv_name);
        TextView tvValue = (TextView) holder.getView(R.id.tv_value);
        LinearLayout llLayout = (LinearLayout) holder.getView(R.id.ll_layout);
        // An even number gives dy_white and an odd one gives gray_f5: numbers 0, 1, 2 give white,
        // gray, white. ctx is the context held by CommonAdapter.
        llLayout.setBackgroundColor(ContextCompat.getColor(ctx, number % 2 == 0 ? R.color.dy_white : R.color.gray_f5));
        tvName.setText(obj.name);
        tvValue.setText(obj.value);
    }
}
