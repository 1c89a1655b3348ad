/*
 * Feeds an expandable list of diagnostic trouble codes grouped by system. Each SystemBean in mData
 * is a group, and each TroubleCodeBean in its getData() list is a child of that group. Group rows
 * show a title built from BasicDiagnosticUnitObd's text for the group name plus the upper-cased
 * name, and an icon whose selected state follows expansion. Child rows show the code, its
 * explanation, a status summary and a freeze-frame icon for the code stored by setFreezeCode.
 * Tapping a child's net icon opens DTCWebQueryActivity for the code, and tapping the row opens
 * RepairReportActivity when an explanation is known.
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
import com.SoldeLor.nl100.activity.DTCWebQueryActivity;
import com.SoldeLor.nl100.activity.RepairReportActivity;
import com.SoldeLor.nl100.bean.SystemBean;
import com.SoldeLor.nl100.bean.TroubleCodeBean;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.utils.ToastUtil;

import java.util.List;

public class ReadCodesAdapter extends BaseExpandableListAdapter {

    private Context mContext;
    private List<SystemBean> mData;
    /**
     * Code whose row shows the freeze-frame icon; while it is null no row shows it, because
     * equals(null) returns false.
     */
    private String mFreezeCode;

    public ReadCodesAdapter(Context context, List<SystemBean> data) {
        this.mContext = context;
        this.mData = data;
    }

    /**
     * Only stores the code; rows already on screen change the next time the list rebinds them, for
     * example after notifyDataSetChanged.
     */
    public void setFreezeCode(String code) {
        this.mFreezeCode = code;
    }

    @Override
    public int getGroupCount() {
        return mData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts are read straight from each group's list, so mData and those lists must only
        // change together with a notifyDataSetChanged call.
        return mData.get(groupPosition).getData().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mData.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return mData.get(groupPosition).getData().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in each group, so they are unique only within a group, and
        // hasStableIds reports false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        // Recycled header views are reused as they are; the title and icon are set again below on
        // every call.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_troublecode_header, null);
        }
        TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
        tvTitle.setText(getTitleName(mData.get(groupPosition).getName()));
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_show);
        // The icon's selected state is reset from isExpanded on every bind, so a recycled header
        // never keeps another group's state.
        ivIcon.setSelected(isExpanded);
        return convertView;
    }

    /**
     * Builds the header text from the system string looked up for name, then " (&", the
     * upper-cased name and ")"; for name "7e8" the text ends in " (&7E8)". name must be non-null
     * because toUpperCase is called on it.
     */
    private String getTitleName(String name) {
        StringBuilder sb = new StringBuilder();
        sb.append(BasicDiagnosticUnitObd.GetInstance().GetOBDIISysStrs(name));
        sb.append(" (&").append(name.toUpperCase()).append(")");
        return sb.toString();
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_troublecode, null);
        }
        TextView tvCode = (TextView) convertView.findViewById(R.id.tv_code);
        TextView tvDescription = (TextView) convertView.findViewById(R.id.tv_description);
        TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_status);
        ImageView ivFrame = (ImageView) convertView.findViewById(R.id.iv_frame);
        ImageView ivNet = (ImageView) convertView.findViewById(R.id.iv_net);
        final TroubleCodeBean bean = mData.get(groupPosition).getData().get(childPosition);
        tvCode.setText(bean.getCode());
        tvDescription.setText(bean.getExplain());
        // Shows the freeze-frame icon only on the row whose code equals mFreezeCode, and hides it
        // on every other row so recycled rows are reset.
        ivFrame.setVisibility(bean.getCode().equals(mFreezeCode) ? View.VISIBLE : View.GONE);
        String statusContent = "";
        // Each status becomes a localized word, joined by the "and" string: 0 is confirmed, 1 is
        // pending, and any other value is current. For statuses [0, 2] the text is "(confirmed and
        // current)" in the app's strings, and an empty list gives "()".
        List<Integer> stateList = bean.getStatus();
        for (int i = 0; i < stateList.size(); i++) {
            int status = stateList.get(i);
            if (i != 0) {
                statusContent += " " + mContext.getString(R.string.and) + " ";
            }
            if (status == 0) {
                statusContent += mContext.getString(R.string.confirmed);
            } else if (status == 1) {
                statusContent += mContext.getString(R.string.pending);
            } else {
                statusContent += mContext.getString(R.string.current);
            }
        }
        tvStatus.setText("(" + statusContent + ")");
        // Both listeners are set again on every bind, so a recycled row acts on the bean it now
        // shows, captured as final above.
        ivNet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, DTCWebQueryActivity.class);
                intent.putExtra(DTCWebQueryActivity.DTC_QUERY_HTML_ID, bean.getCode());
                intent.putExtra(DTCWebQueryActivity.UI_TYPE, DTCWebQueryActivity.TYPE_DTC);
                mContext.startActivity(intent);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A row with a null or empty code does nothing. A code whose explanation equals
                // the unknown string shows a toast instead of opening the repair report.
                if (!TextUtils.isEmpty(bean.getCode())) {
                    if (!bean.getExplain().equals(mContext.getString(R.string.unknown))) {
                        RepairReportActivity.actStart(mContext, bean.getCode(), bean.getExplain());  // 马上申请维修
                    } else {
                        ToastUtil.showToast(mContext, mContext.getString(R.string.no_description_available));
                    }
                }
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // The list never selects children; row taps go through the click listener set on each
        // child view.
        return false;
    }
}
