/*
 * Feeds an expandable list in which each group is a string key from mList and its children are the
 * Mode6Bean2 entries that mMap holds under that key. Group rows show the key, padded to two
 * characters when it has one, plus an arrow image whose selected state follows expansion. Child
 * rows show a name, value and unit, and exactly one limit, with the other limit shown as N/A. The
 * list and map are kept by reference, so the caller must keep them in step, and edits reach the
 * view only after notifyDataSetChanged.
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
import com.SoldeLor.nl100.bean.Mode6Bean2;

import java.util.List;
import java.util.Map;

public class Mode6Adapter2 extends BaseExpandableListAdapter {
    /**
     * Child lists keyed by the strings in mList; a key without an entry counts as zero children.
     */
    private Map<String, List<Mode6Bean2>> mMap;
    private List<String> mList;
    private Context mContext;

    public Mode6Adapter2(Context context, List<String> list, Map<String, List<Mode6Bean2>> map) {
        mContext = context;
        mList = list;
        mMap = map;
    }

    @Override
    public int getGroupCount() {
        // The group count comes from mList, since groups are looked up through it; a key with no
        // map entry still counts as a group.
        return mList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A key in mList with no map entry gives null here, which is reported as zero children
        // instead of throwing.
        List<Mode6Bean2> children = mMap.get(mList.get(groupPosition));
        return children == null ? 0 : children.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // No null check here, unlike getChildrenCount; the lookup relies on the group key having a
        // map entry.
        return mMap.get(mList.get(groupPosition)).get(childPosition);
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null){
            // Inflated without a parent, so the layout root's own LayoutParams are not applied;
            // later calls reuse the recycled convertView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mode6_parent, null);
        }
        ImageView imageView = convertView.findViewById(R.id.iv_show);
        // Expansion is shown through the selected state, so a selector drawable on iv_show can
        // switch between icons.
        imageView.setSelected(isExpanded);
        TextView textView = convertView.findViewById(R.id.tv_name);
        String txt = mList.get(groupPosition);
        // Example: key "7" becomes "07", while "12" and "123" stay as they are.
        String name = txt.length() == 1 ? "0" + txt : txt;
        textView.setText(mContext.getString(R.string.component) + " ID: " + name);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.mode6_child, null);
        }
        TextView tv_name = convertView.findViewById(R.id.tv_name);
        TextView tv_minLimit = convertView.findViewById(R.id.tv_min);
        TextView tv_value = convertView.findViewById(R.id.tv_value);
        TextView tv_maxLimit = convertView.findViewById(R.id.tv_max);
        TextView tv_unit = convertView.findViewById(R.id.tv_unit);
        // Same key lookup as getChild, with the same reliance on the key being present in mMap.
        Mode6Bean2 bean = mMap.get(mList.get(groupPosition)).get(childPosition);
        tv_name.setText(bean.getName());
        tv_value.setText(mContext.getString(R.string.value_before) + bean.getValue());
        // When isLimitMax is true only the maximum applies, so min reads "N/A" and max shows
        // getMax(); otherwise min shows getMin() and max reads "N/A".
        if (bean.isLimitMax()) {
            tv_minLimit.setText(mContext.getString(R.string.min_before) + "N/A");
            tv_maxLimit.setText(mContext.getString(R.string.max_before) + bean.getMax());
        } else {
            tv_maxLimit.setText(mContext.getString(R.string.max_before) + "N/A");
            tv_minLimit.setText(mContext.getString(R.string.min_before) + bean.getMin());
        }
        tv_unit.setText(mContext.getString(R.string.unit_before) + bean.getUnit());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
