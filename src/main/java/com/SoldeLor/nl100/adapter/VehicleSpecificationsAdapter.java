/*
 * Lists label/value pairs from VinInfoResponse.VininfoBean items, with one row per item filled
 * into two text views. Rows are recycled. When a row is first inflated, a ViewHolder caching both
 * views is stored as the view's tag. When Android hands back a recycled convertView, the holder is
 * read from that tag.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.List;

public class VehicleSpecificationsAdapter extends BaseAdapter {

    private List<VinInfoResponse.VininfoBean> mData;
    private Context mContext;

    public VehicleSpecificationsAdapter(Context context, List<VinInfoResponse.VininfoBean> data) {
        mContext = context;
        mData = data;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its holder
        // is cached. Otherwise the cached holder is reused.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_vehicle_specifications, parent, false);
            holder.tvName =  convertView.findViewById(R.id.tv_name);
            holder.tvValue = convertView.findViewById(R.id.tv_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.tvName.setText(mData.get(position).getLabel());
        holder.tvValue.setText(mData.get(position).getValue());
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * Keeps the row's two text views, so findViewById runs only once per inflated row.
     */
    static class ViewHolder {
        TextView tvName;
        TextView tvValue;
    }
}
