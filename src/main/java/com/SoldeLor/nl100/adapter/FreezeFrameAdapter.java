/*
 * Lists freeze-frame readings as rows of PID, description, and value with its unit. Row views are
 * reused through a ViewHolder kept in each view's tag.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.ObdResultBean;

import java.util.List;

public class FreezeFrameAdapter extends BaseAdapter {
    private Context mContext;
    private List<ObdResultBean> mData;

    public FreezeFrameAdapter(Context context, List<ObdResultBean> list) {
        mContext = context;
        mData = list;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A new row inflates the layout and caches its three text views in the tag; a recycled row
        // takes them back from the tag without searching the layout again.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_freeze_frame, parent, false);
            viewHolder.pid = convertView.findViewById(R.id.tv_pid);
            viewHolder.description = convertView.findViewById(R.id.tv_description);
            viewHolder.value = convertView.findViewById(R.id.tv_value);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        ObdResultBean obdResultBean = mData.get(position);
        viewHolder.pid.setText(obdResultBean.getPid());
        viewHolder.description.setText(obdResultBean.getName());
        // The value is followed directly by its unit, with no separator between them.
        viewHolder.value.setText(obdResultBean.getValue() + obdResultBean.getUnit());

        return convertView;
    }

    /**
     * Holds the three text views of one row for reuse across binds.
     */
    static class ViewHolder {
        TextView pid, description, value;
    }
}
