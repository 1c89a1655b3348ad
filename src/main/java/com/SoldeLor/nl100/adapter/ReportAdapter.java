/*
 * Backs the saved-report list and its delete mode. Groups come from the mReports titles, children
 * come from the mData list at the same index, and each child row shows a localized report type and
 * a date parsed from the AppData name. A long press turns on delete mode and shows mBottomTable.
 * While delete mode is on, taps add a row to or remove it from mChooseData, which holds one
 * selection list per group, and the listener receives the new total. The host calls hideDelete,
 * allSelectCheckItem, allUnSelectCheckItem and delete to leave the mode, select all rows, clear
 * the selection, and remove the selected files.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DTCNetWorkActivity;
import com.SoldeLor.nl100.entity.AppData;
import com.SoldeLor.nl100.utils.FileUtils;
import com.SoldeLor.nl100.utils.TimestampUtil;

import java.util.ArrayList;
import java.util.List;

public class ReportAdapter extends BaseExpandableListAdapter {

    private Context mContext;        // 上下文
    /**
     * One AppData list per group, index-aligned with mReports and mChooseData.
     */
    private List<List<AppData>> mData;    // 数据源
    private List<String> mReports;    // 数据源
    /**
     * Created once in the constructor with one list per title, so mData must hold the same number
     * of groups: allSelectCheckItem and delete index both lists with the same i.
     */
    private List<List<AppData>> mChooseData;    // 选择删除的数据
    private boolean mShowDelete;    // 是否显示删除按钮
    /**
     * Host view made VISIBLE on a long press and INVISIBLE by hideDelete.
     */
    private ViewGroup mBottomTable;
    /**
     * Optional listener; while it is null, count updates are skipped.
     */
    private OnCheckedNumChangeListener mListener;

    public void setOnCheckedNumChangeListener(OnCheckedNumChangeListener listener) {
        this.mListener = listener;
    }

    public ReportAdapter(Context context, List<String> titles, List<List<AppData>> data, ViewGroup bottomTable) {
        this.mContext = context;
        this.mData = data;
        this.mBottomTable = bottomTable;
        this.mReports = titles;
        mChooseData = new ArrayList<List<AppData>>();
        // One empty selection list per title, so group indexes line up from the start.
        for (int i = 0; i < titles.size(); i++) {
            mChooseData.add(new ArrayList<AppData>());
        }
    }

    @Override
    public int getGroupCount() {
        return mReports.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return mData.get(groupPosition).size();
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
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.report_parent, null);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_title);
        ImageView iv = (ImageView) convertView.findViewById(R.id.iv_show);
        tvName.setText(mReports.get(groupPosition));
        iv.setSelected(isExpanded);
        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // New rows store their three views in a ViewHolder tag, and recycled rows reuse it, so
        // every view field is set again on each bind.
        ViewHolder viewHolder;
        final View view;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.report_child, parent, false);
            viewHolder.ivCheck = (ImageView) view.findViewById(R.id.iv_check);
            viewHolder.tvName = (TextView) view.findViewById(R.id.tv_name);
            viewHolder.tvTime = (TextView) view.findViewById(R.id.tv_time);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }
        final ViewHolder clickHolder = viewHolder;
        final AppData data = mData.get(groupPosition).get(childPosition);
        // A null or empty appName leaves the name and time text untouched, so a recycled row keeps
        // the previous row's text.
        if (!TextUtils.isEmpty(data.appName)) {
            // appName: Type_..._Timestamp
            String[] contents = data.appName.split("_");
            // The first underscore-separated part picks the label; a type not listed in the switch
            // leaves name empty.
            String type = contents[0];

            String name = "";
            switch (type) {
                case "Vehicle":
                    name = mContext.getString(R.string.quick_scan);
                    break;
                case "EI":
                    name = mContext.getString(R.string.dia_toolbar_ecu_info);
                    break;
                case "DTC":
                    name = mContext.getString(R.string.report_pdf_dtc_info);
                    break;
                case "DS":
                    name = mContext.getString(R.string.report_pdf_live_data);
                    break;
                case "QS":
                    name = mContext.getString(R.string.dia_toolbar_quick_scan);
                    break;
                case "Battery":
                    name = mContext.getString(R.string.battery_test);
                    break;
                case "SMOG":
                    name = mContext.getString(R.string.smog_check);
                    break;
                case "MIL":
                    name = mContext.getString(R.string.mil_status);
                    break;
                case "PB":
                    name = mContext.getString(R.string.pb_toolbar_playback);
                    break;
            }

            String title = mReports.get(groupPosition);
            // The timestamp is part 1 when there are exactly two parts and part 2 otherwise:
            // "DTC_12345" and "DS_x_12345" both give "12345", and later parts are ignored. appName
            // needs at least one underscore, because contents[1] or contents[2] is read.
            String alias = contents.length == 2 ? contents[1] : contents[2];
            viewHolder.tvName.setText(name);
            viewHolder.tvTime.setText(TimestampUtil.ChangeTimestampToDate(alias, TimestampUtil.TIME_FORMAT_ONE));
        }
        // The check icon appears only in delete mode. Its selected state is rebuilt on every bind
        // from whether mChooseData contains this AppData.
        viewHolder.ivCheck.setVisibility(mShowDelete ? View.VISIBLE : View.GONE);
        viewHolder.ivCheck.setSelected(mChooseData.get(groupPosition).contains(data));
        // Tapping the name toggles the selection whether or not delete mode is on, reading the
        // current state from the check icon.
        viewHolder.tvName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickHolder.ivCheck.isSelected()) {
                    mChooseData.get(groupPosition).remove(data);
                } else {
                    mChooseData.get(groupPosition).add(data);
                }
                setCheckedNum();
                // Rebinding redraws every check icon from the updated mChooseData.
                notifyDataSetChanged();
            }
        });
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Outside delete mode, a tap opens DTCNetWorkActivity in report mode with the file
                // path; in delete mode it toggles the selection like the name tap does.
                if (!mShowDelete) {
                    Intent intent = new Intent(mContext, DTCNetWorkActivity.class);
                    intent.putExtra(DTCNetWorkActivity.UI_TYPE, DTCNetWorkActivity.TYPE_REPORT);
                    intent.putExtra(DTCNetWorkActivity.REPORT_PATH, data.appPath);
                    mContext.startActivity(intent);
                } else {
                    if (clickHolder.ivCheck.isSelected()) {
                        mChooseData.get(groupPosition).remove(data);
                    } else {
                        mChooseData.get(groupPosition).add(data);
                    }
                    setCheckedNum();
                    notifyDataSetChanged();
                }
            }
        });
        // Returning true consumes the long press, so no click follows it.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                mShowDelete = true;
                notifyDataSetChanged();
                mBottomTable.setVisibility(View.VISIBLE);
                return true;
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    static class ViewHolder {
        ImageView ivCheck;
        TextView tvName;
        TextView tvTime;
    }

    /**
     * Leaves mChooseData untouched, so earlier selections show again if delete mode is turned back
     * on.
     */
    public void hideDelete() {
        mShowDelete = false;
        mBottomTable.setVisibility(View.INVISIBLE);
        notifyDataSetChanged();
    }

    /**
     * Replaces each group's selection with all of that group's rows, iterating by mData.size(),
     * then reports the new total.
     */
    public void allSelectCheckItem() {
        for (int i = 0; i < mData.size(); i++) {
            mChooseData.get(i).clear();
            mChooseData.get(i).addAll(mData.get(i));
        }
        notifyDataSetChanged();
        setCheckedNum();
    }

    /**
     * Sums the selection sizes across groups; for example, 2 selected in one group and 3 in
     * another reports 5.
     */
    private void setCheckedNum() {
        if (mListener == null) return;
        int num = 0;
        for (int i = 0; i < mChooseData.size(); i++) {
            num += mChooseData.get(i).size();
        }
        mListener.onCheckedNumChange(num);
    }

    /**
     * Reports 0 directly instead of recounting, because every list was just cleared.
     */
    public void allUnSelectCheckItem() {
        for (int i = 0; i < mChooseData.size(); i++) {
            mChooseData.get(i).clear();
        }
        notifyDataSetChanged();
        if (mListener != null) {
            mListener.onCheckedNumChange(0);
        }
    }

    /**
     * For each group, deletes each selected file through FileUtils, removes that AppData from the
     * matching mData group, then clears the group's selection, so the count reported afterwards is
     * 0. Delete mode stays on until hideDelete is called.
     */
    public void delete() {
        for (int i = 0; i < mChooseData.size(); i++) {
            List<AppData> list = mChooseData.get(i);
            for (int j = 0; j < list.size(); j++) {
                AppData appData = list.get(j);
                FileUtils.deleteFile(appData.appPath);
                mData.get(i).remove(appData);
            }
            list.clear();
        }
        setCheckedNum();
        notifyDataSetChanged();
    }

    /**
     * Receives the total number of selected rows after each change to the selection.
     */
    public interface OnCheckedNumChangeListener {

        void onCheckedNumChange(int num);

    }
}
