/*
 * Backs an expandable list of recall records. Each RecallBean in mData is a group titled by
 * getName(), and the DataBean items in its getData() list are its children. Child rows show the
 * campaign number and subject. Tapping a child opens RecallsDetailActivity with that DataBean and
 * the VIN given to the constructor. The adapter keeps mData by reference and never modifies it.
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
import com.SoldeLor.nl100.activity.RecallsDetailActivity;
import com.SoldeLor.nl100.net.response.VinInfoResponse;

import java.util.List;

public class RecallsAdapter extends BaseExpandableListAdapter {

    private Context mContext;        // 上下文
    private List<VinInfoResponse.RecallBean> mData;    // 数据源
    /**
     * VIN passed on unchanged to every detail screen opened from a child row.
     */
    private String mVin;

    public RecallsAdapter(Context context, List<VinInfoResponse.RecallBean> data, String vin) {
        this.mContext = context;
        this.mData = data;
        this.mVin = vin;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The child count comes from the group's own list, so mData and those lists must change
        // only together with a notifyDataSetChanged call.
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
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are positions, so they identify the same rows only while mData keeps its order.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_parent, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_show);
        tvName.setText(mData.get(groupPosition).getName());
        // The selected state is reset from isExpanded on every bind, so a recycled header shows
        // the state of its current group.
        iv.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // A new child view is inflated on every call and convertView is ignored, so no state
        // carries over between rows.
        View view = LayoutInflater.from(mContext).inflate(R.layout.mode6_child, null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        TextView tvValue = (TextView) view.findViewById(R.id.tv_value);
        final VinInfoResponse.RecallBean.DataBean bean = mData.get(groupPosition).getData().get(childPosition);
        tvName.setText(bean.getNhtsaCampaignNumber());
        tvValue.setText(bean.getSubject());
        // The listener captures the bean of this bind, so each row opens its own recall.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecallsDetailActivity.actStart(mContext, bean, mVin);
            }
        });
        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children report as selectable, but the detail screen is opened by the view's own click
        // listener.
        return true;
    }
}
