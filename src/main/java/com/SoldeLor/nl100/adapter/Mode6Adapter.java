/*
 * Feeds an expandable list with one group per command from the command list that has an entry in
 * the result map, and one child per Mode6Bean stored under that command. Group positions are
 * mapped back to commands by groupBean, which the group and child getters and both row views call.
 * The adapter holds the given list and map and builds no index of its own, so each call walks the
 * command list again.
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
import com.SoldeLor.nl100.bean.CmdBean;
import com.SoldeLor.nl100.bean.Mode6Bean;

import java.util.List;
import java.util.Map;

public class Mode6Adapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<CmdBean> mCmdBeanList;
    private Map<String, List<Mode6Bean>> mMap;

    public Mode6Adapter(Context mContext, List<CmdBean> cmdBeanList, Map<String, List<Mode6Bean>> map) {
        this.mContext = mContext;
        this.mCmdBeanList = cmdBeanList;
        this.mMap = map;
    }

    @Override
    public int getGroupCount() {
        // Only commands whose results are in are groups, in command-list order.
        int count = 0;
        for (CmdBean bean : mCmdBeanList) {
            if (mMap.containsKey(bean.getCmd())) {
                count++;
            }
        }
        return count;
    }

    /**
     * Walks the command list counting only commands present in the map. The decrement sits after
     * the && so that skipped commands use up no position: with commands A, B, C and results for A
     * and C, position 0 gives A and position 1 gives C. A position at or past getGroupCount throws
     * IndexOutOfBoundsException.
     */
    private CmdBean groupBean(int groupPosition) {
        for (CmdBean bean : mCmdBeanList) {
            if (mMap.containsKey(bean.getCmd()) && groupPosition-- == 0) {
                return bean;
            }
        }
        throw new IndexOutOfBoundsException();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List<Mode6Bean> list = mMap.get(groupBean(groupPosition).getCmd());
        // A command key mapped to null counts as a group with no children.
        if(list == null) {
            return 0;
        }
        return list.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groupBean(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mMap.get(groupBean(groupPosition).getCmd()).get(childPosition);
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
        // convertView is reused when given; otherwise the row is inflated without a parent.
        View view = null;
        if(convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.mode6_parent, null);
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        CmdBean cmdBean = groupBean(groupPosition);
        // The header shows the third and fourth characters of the command code after "$", so the
        // code needs at least four characters: "0601" with name N gives "$01 - N".
        tvName.setText("$" + cmdBean.getCmd().substring(2, 4) + " - " + cmdBean.getName());

        ImageView ivShow = (ImageView) view.findViewById(R.id.iv_show);
        ivShow.setSelected(isExpanded);

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View view = null;
        if(convertView != null) {
            view = convertView;
        } else {
            view = LayoutInflater.from(mContext).inflate(R.layout.mode6_child, null);
        }

        TextView tvName = view.findViewById(R.id.tv_name);
        TextView tvMin = view.findViewById(R.id.tv_min);
        TextView tvValue = view.findViewById(R.id.tv_value);
        TextView tvMax = view.findViewById(R.id.tv_max);
        TextView tvUnit = view.findViewById(R.id.tv_unit);

        // The child is read straight from the map list for its command, so childPosition must be
        // below the size that getChildrenCount reported.
        Mode6Bean mode6Bean = mMap.get(groupBean(groupPosition).getCmd()).get(childPosition);
        tvName.setText(mode6Bean.getTidAndName());
        // Each value is appended after its localized label string by plain concatenation.
        tvMin.setText(mContext.getString(R.string.min_before) + mode6Bean.getMin());
        tvValue.setText(mContext.getString(R.string.value_before) + mode6Bean.getValue());
        tvMax.setText(mContext.getString(R.string.max_before) + mode6Bean.getMax());
        tvUnit.setText(mContext.getString(R.string.unit_before) + mode6Bean.getUnit());

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
