/*
 * Shows every command record as a row with a check mark and a name, and opens the detail screen
 * for a record when its row is tapped. Checked state lives in the id list handed in by the caller,
 * which the adapter edits in place and returns from getCheckIds, so the caller sees each change.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.DataDetailActivity;
import com.SoldeLor.nl100.db.bean.CmdInfo;
import com.SoldeLor.nl100.utils.ResUtil;

import java.util.List;

public class LiveListAdapter extends BaseAdapter {
    private Context mContext;
    private List<CmdInfo> mData;
    private List<Long> mCheckId;

    public LiveListAdapter(Context mContext, List<CmdInfo> mData, List<Long> mCheckId) {
        this.mContext = mContext;
        this.mData = mData;
        this.mCheckId = mCheckId;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder ();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_list, parent, false);
            viewHolder.ivCheck = convertView.findViewById(R.id.iv_check);
            viewHolder.tvName = convertView.findViewById(R.id.tv_name);
            viewHolder.llLayout = convertView.findViewById(R.id.ll_layout);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final CmdInfo cmdInfo = mData.get(position);
        // The record name is used as a string resource name, and the matching resource id is what
        // setText displays.
        viewHolder.tvName.setText(ResUtil.getResId(cmdInfo.getName(), R.string.class));
        // Check state is looked up by id rather than position, so it stays right when views are
        // recycled.
        boolean isCheck = mCheckId.contains(cmdInfo.getId());
        viewHolder.ivCheck.setSelected(isCheck);
        viewHolder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ids are only added when absent, so clicks never create duplicates; removal finds
                // the boxed id's index and removes that one entry.
                if (mCheckId.contains(cmdInfo.getId())) {
// 之前是选中状态，点击变成反选状态 
                    v.setSelected(false);
                    mCheckId.remove(mCheckId.indexOf((Long)cmdInfo.getId()));
                }else {
// 之前是未选中状态，点击变成被选中状态 
                    v.setSelected(true);
                    mCheckId.add(cmdInfo.getId());
                }

            }
        });
        viewHolder.llLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the record again at click time using the position captured at bind.
                DataDetailActivity.actStart(mContext, mData.get(position).getId());
            }
        });
        return convertView;
    }

    static class ViewHolder {
        ImageView ivCheck;
        TextView tvName;
        LinearLayout llLayout;
    }
    public List<Long> getCheckIds() {
        return mCheckId;
    }

    /**
     * Clears the list first, so false leaves nothing checked and true adds every record's id; the
     * refresh then redraws every visible mark.
     */
    public void checkAll(boolean isCheck) {
        mCheckId.clear();
        if (isCheck) {
            for (int i = 0; i < mData.size(); i++) {
                mCheckId.add(mData.get(i).getId());
            }
        }
        notifyDataSetChanged();
    }
}
