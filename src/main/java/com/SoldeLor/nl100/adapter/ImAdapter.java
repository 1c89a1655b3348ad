/*
 * Shows readiness monitor items as a list that mixes section titles with status rows. An item
 * whose status is -1 is drawn as a title; any other status is drawn as a name with an icon.
 * getItemViewType separates the two, and getView inflates, caches and fills the layout matching
 * that type, keeping each row's holder in its tag.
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
import com.SoldeLor.nl100.bean.ImBean;

import java.util.List;

public class ImAdapter extends BaseAdapter {
    private static final int TYPE1 = 0;
    private static final int TYPE2 = 1;
    private Context mContext;
    private List<ImBean> mData;

    public ImAdapter(Context context, List<ImBean> list) {
        mContext = context;
        mData = list;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public int getViewTypeCount() {
        // Two types let the list recycle title views only into title rows and status views only
        // into status rows, which the getTag casts in getView rely on.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // -1 marks a title row; 0, 1, 2 or any other value gives a status row.
        if (mData.get(position).getStatus() == -1) {
            return TYPE2;
        } else {
            return TYPE1;
        }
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
        int type = getItemViewType(position);
        ViewHolder1 viewHolder1 = null;
        ViewHolder2 viewHoldr2 = null;
        // Only one of the two holders is filled per call, chosen by the same type that the fill
        // step below uses.
        if (convertView == null) {
            if (type == TYPE1) {
                viewHolder1 = new ViewHolder1();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_smogcheck, parent, false);
                viewHolder1.ivState = convertView.findViewById(R.id.iv_state);
                viewHolder1.tvName = convertView.findViewById(R.id.tv_name);
                convertView.setTag(viewHolder1);
            } else {
                viewHoldr2 = new ViewHolder2();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_smogcheck_title, parent, false);
                viewHoldr2.tvTitle = convertView.findViewById(R.id.tv_title);
                convertView.setTag(viewHoldr2);
            }
        } else {
            if (type == TYPE1) {
                viewHolder1 = (ViewHolder1) convertView.getTag();
            } else {
                viewHoldr2 = (ViewHolder2) convertView.getTag();
            }
        }

        if (type == TYPE1) {
            ImBean imBean = mData.get(position);
            viewHolder1.tvName.setText(imBean.getName());
            // Status 0, 1 and 2 pick the na, pas and fal icons; any other value sets no image
            // here.
            switch (imBean.getStatus()) {
                case 0:
                    viewHolder1.ivState.setImageResource(R.mipmap.res_im_ico_na);
                    break;
                case 1:
                    viewHolder1.ivState.setImageResource(R.mipmap.res_im_ico_pas);
                    break;
                case 2:
                    viewHolder1.ivState.setImageResource(R.mipmap.res_im_ico_fal);
                    break;
                default:
                    break;
            }
        } else {
            viewHoldr2.tvTitle.setText(mData.get(position).getName());
        }

        return convertView;
    }

    /**
     * Holder for a status row: the name text and the state icon.
     */
    static class ViewHolder1 {
        TextView tvName;
        ImageView ivState;
    }

    /**
     * Holder for a title row.
     */
    static class ViewHolder2 {
        TextView tvTitle;
    }
}
