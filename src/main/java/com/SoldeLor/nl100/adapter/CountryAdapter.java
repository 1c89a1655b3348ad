/*
 * Shows each country string as it is in a single text view of the country dialog row.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

import java.util.List;

public class CountryAdapter extends CommonAdapter<String> {

    public CountryAdapter(Context context, List<String> datas) {
        super(context, R.layout.item_country, datas);
    }

    @Override
    public void convert(ViewHolder holder, String country, int position) {
        TextView tvCountry = holder.getView(R.id.tv_country_dialog);
        tvCountry.setText(country);
    }
}
