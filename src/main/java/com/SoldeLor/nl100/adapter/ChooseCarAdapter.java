/*
 * Shows one text row per vehicle holding its English name from getEname, using the choose-car
 * layout, with no picture or click handling of its own.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.db.bean.Vehicle;

import java.util.List;

public class ChooseCarAdapter extends CommonAdapter<Vehicle> {

    public ChooseCarAdapter(Context context, List<Vehicle> datas) {
        super(context, R.layout.item_choose_car, datas);
    }

    @Override
    public void convert(ViewHolder holder, Vehicle data, int position) {
        TextView textView = holder.getView(R.id.tv_car);
        textView.setText(data.getEname());
    }
}
