/*
 * Shows a list of car names and highlights the row whose name equals the chosen car. getView
 * inflates a new row on each call. Tapping a row saves that row's name with
 * CommCache.saveChosenCar and calls notifyDataSetChanged, so every row is redrawn against the new
 * choice. setChosenCar only replaces the field; it neither saves nor redraws.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.config.CommCache;

import java.util.List;

public class VehicleManagementAdapter extends BaseAdapter {

    private List<String> mData;
    private Context mContext;
    /**
     * Compared with each row's name by equals, so a null value highlights no row.
     */
    private String mChosenCar;

    public VehicleManagementAdapter(Context context, List<String> data, String chosenCar) {
        mContext = context;
        mData = data;
        mChosenCar = chosenCar;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // convertView is ignored, so every call builds a fresh row instead of reusing a recycled
        // one.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_vehicle_management, parent,
                false);
        TextView tvVehicleManagement = view.findViewById(R.id.tv_vehicle_management);
        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvNameRevise = view.findViewById(R.id.tv_name_revise);
        ImageView ivVehicleManagement = view.findViewById(R.id.iv_vehicle_management);
        ImageView ivMenuVehicleManagement = view.findViewById(R.id.iv_menu_vehicle_management);
        // For the chosen row, the marker image and the revise label are shown, both texts turn
        // white, and the name label gets a fixed text.
        if (mData.get(position).equals(mChosenCar)) {
            ivVehicleManagement.setVisibility(View.VISIBLE);
            ivVehicleManagement.setBackgroundResource(R.mipmap.carmanege_02);
            tvVehicleManagement.setTextColor(mContext.getResources().getColor(R.color.dy_white));
            tvName.setTextColor(mContext.getResources().getColor(R.color.dy_white));
            tvNameRevise.setVisibility(View.VISIBLE);
            tvName.setText("女儿的车");
        } else {
            ivVehicleManagement.setVisibility(View.GONE);
            tvVehicleManagement.setTextColor(mContext.getResources().getColor(R.color.light_yellow_fe));
            tvName.setTextColor(mContext.getResources().getColor(R.color.light_yellow_fe));
            tvNameRevise.setVisibility(View.GONE);
        }
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // position is final and captured per row, so the click stores the name that this
                // row was bound with.
                mChosenCar = mData.get(position);
                CommCache.saveChosenCar(mContext, mChosenCar);
                notifyDataSetChanged();
            }
        });
        tvVehicleManagement.setText(mData.get(position));
        ivMenuVehicleManagement.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Only updates the field; call notifyDataSetChanged afterwards for the highlight to move.
     */
    public void setChosenCar(String chosenCar) {
        mChosenCar = chosenCar;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


}
