/*
 * Shows quick-scan results as an expandable list. Each NewQuickScan is a group row with its system
 * name and a status text, and its DtcCode entries are the children, showing code, status,
 * description and help and freeze icons. Group 0 always reports one child and the others report
 * getDtcCount. getChild returns null when a group's dtcs list is null, and getChildView then
 * returns the view without filling it. Tapping the help icon opens a CustomDialog with the code's
 * help message.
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
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.entity.DtcCode;
import com.SoldeLor.nl100.entity.NewQuickScan;

import java.util.List;

public class QuickScanResultAdapter extends BaseExpandableListAdapter {

    private LayoutInflater inflater;

    private Context mContext;

    private List<NewQuickScan> mDatas;

    public QuickScanResultAdapter(Context context, List<NewQuickScan> datas) {
        mContext = context;
        mDatas = datas;
        inflater = LayoutInflater.from(mContext);
    }

    @Override
    public int getGroupCount() {
        return mDatas.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Group 0 reports one child whatever its data holds; if its dtcs list is null, that child
        // view is left unfilled.
        if (groupPosition == 0) {
            return 1;
        } else {
            // The count comes from getDtcCount, while getChild indexes the dtcs list directly.
            return mDatas.get(groupPosition).getDtcCount();
        }
    }

    @Override
    public NewQuickScan getGroup(int groupPosition) {
        return mDatas.get(groupPosition);
    }

    @Override
    public DtcCode getChild(int groupPosition, int childPosition) {
        List<DtcCode> list = mDatas.get(groupPosition).dtcs;
        // A null dtcs list gives a null child, which getChildView treats as nothing to draw.
        if (list == null) {
            return null;
        } else {
            return list.get(childPosition);
        }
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
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupViewHolder mHolder;
        // Views are looked up once per inflated row and kept in a holder stored as the view's tag,
        // so later rebinding skips findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_diagnosis_result, parent, false);
            mHolder = new GroupViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (GroupViewHolder) convertView.getTag();
        }
        final NewQuickScan data = getGroup(groupPosition);
        mHolder.tvDRItemName.setText(data.sysName);
        int id = 0;
        // Example: itemStatus 0 shows connect-failed, 1 shows success, and any other value such as
        // 2 or -1 shows fail.
        switch (data.itemStatus) {
            case 0:
                id = R.string.quick_test_connect_failed;
                break;
            case 1:
                id = R.string.quick_test_result_success;
                break;
            default:
                id = R.string.quick_test_result_fail;
                break;
        }
        mHolder.tvDRItemStatus.setText(id);

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_diagnosis_dtc, parent, false);
            mHolder = new ViewHolder(convertView);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final DtcCode data = getChild(groupPosition, childPosition);
        // Returned unfilled, so a recycled view still shows the texts of the code it last
        // displayed.
        if (data == null) {
            return convertView;
        }
        mHolder.mDtcName.setText(data.Key_dtcid);
        mHolder.mDtcStatus.setText(data.Key_str_status);
        mHolder.mDtcDescribe.setText(data.Key_dtcdesc);
        //设置帮助按钮的状态
        if (data.Key_help) {
            mHolder.mDtcHelpIv.setVisibility(View.VISIBLE);
        } else {
            mHolder.mDtcHelpIv.setVisibility(View.GONE);
        }
        // A new listener is set at every bind and captures this row's data, so a recycled view
        // opens the help text of the code it now shows.
        mHolder.mDtcHelpIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new dialog is built on each tap, and its text is set after show().
                final CustomDialog msgbox = new CustomDialog(mContext);
                msgbox.show();
                msgbox.setHintText(data.Key_helpMsg);
                msgbox.setCenterButton(R.string.str_button_ok, new View.OnClickListener() {
                    public void onClick(View v) {
                        msgbox.dismiss();
                    }
                });
            }
        });
        // The network icon is hidden for every code.
        mHolder.mDtcNetIv.setVisibility(View.GONE);
        //设置冻结帧按钮状态
        if (data.Key_flag_Freeze.equals("0")) {
            mHolder.mDtcFreezeIv.setVisibility(View.GONE);
        } else {
            mHolder.mDtcFreezeIv.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Holds the name and status views of a group row.
     */
    static class GroupViewHolder {
        View rootView;
        TextView tvDRItemName;
        TextView tvDRItemStatus;

        GroupViewHolder(View view) {
            rootView = view;
            tvDRItemName = (TextView) rootView.findViewById(R.id.tv_diagnosis_result_item_name);
            tvDRItemStatus = (TextView) rootView.findViewById(R.id.tv_diagnosis_result_item_status);
        }
    }

    /**
     * Holds the views of one DTC child row.
     */
    static class ViewHolder {
        View rootView;
        TextView mDtcName;
        TextView mDtcStatus;//状态
        ImageView mDtcHelpIv;//help
        ImageView mDtcNetIv;
        ImageView mDtcFreezeIv;
        TextView mDtcDescribe;//描述

        ViewHolder(View view) {
            rootView = view;
            mDtcName = (TextView) rootView.findViewById(R.id.tv_diagnosis_dtc_item_name);
            mDtcStatus = (TextView) rootView.findViewById(R.id.tv_diagnosis_dtc_item_status);
            mDtcHelpIv = (ImageView) rootView.findViewById(R.id.iv_diagnosis_dtc_item_help);
            mDtcNetIv = (ImageView) rootView.findViewById(R.id.iv_diagnosis_dtc_item_help_net);
            mDtcFreezeIv = (ImageView) rootView.findViewById(R.id.iv_diagnosis_dtc_item_freeze);
            mDtcDescribe = (TextView) rootView.findViewById(R.id.tv_diagnosis_dtc_item_describe);
        }
    }
}
