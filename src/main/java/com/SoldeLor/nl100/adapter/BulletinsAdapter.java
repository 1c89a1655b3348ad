/*
 * Feeds an expandable list in which each group is a service bulletin category, shown by its name.
 * Its children are that category's DataBeanX entries, each showing a communication number and a
 * description. Tapping a child opens BulletinsDetailActivity with that entry and the VIN given to
 * the constructor. getGroup and getChild return null, so row data is always read from mData
 * directly.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.BulletinsDetailActivity;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.List;

public class BulletinsAdapter extends BaseExpandableListAdapter {
    private Context mContext;
    private String mVin;
    private List<VinInfoResponse.ServiceBulletinsBean> mData;

    public BulletinsAdapter(Context mContext, List<VinInfoResponse.ServiceBulletinsBean> data, String vin) {
        this.mContext = mContext;
        this.mData = data;
        this.mVin = vin;
    }

    @Override
    public int getGroupCount() {
        // mData must be non-null, and each group's getData() list must be non-null as well for
        // getChildrenCount.
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).getData().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, so a child id is unique only within its group.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Group views are reused when convertView is supplied.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_parent, null);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        ImageView iv_show = convertView.findViewById(R.id.iv_show);
        tv_name.setText(mData.get(groupPosition).getName());
        // The indicator's selected state mirrors whether the group is expanded.
        iv_show.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new child view is inflated on every call, and convertView is ignored.
        View view = LayoutInflater.from(mContext).inflate(R.layout.recalls_child, null);
        TextView tv_name = view.findViewById(R.id.tv_name);
        TextView tv_value = view.findViewById(R.id.tv_value);
        final VinInfoResponse.ServiceBulletinsBean.DataBeanX dataBeanXX = mData.get(groupPosition).getData().get(childPosition);
        tv_name.setText(dataBeanXX.getManufacturerCommunicationNumber());
        tv_value.setText(dataBeanXX.getDescription());
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the entry captured at bind time together with the constructor's VIN.
                BulletinsDetailActivity.actStart(mContext, dataBeanXX, mVin);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
