/*
 * Supplies grid cells made of an icon and a name from CommonBean items, each cell sized to a third
 * of the screen width plus 5.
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
import com.SoldeLor.nl100.bean.CommonBean;
import com.SoldeLor.nl100.utils.DensityUtil;

import java.util.List;

public class FragmentAdapter extends BaseAdapter {
    private Context mContext;
    private List<CommonBean> mData;
    private int mHeight;

    public FragmentAdapter(Context context, List<CommonBean> list) {
        mContext = context;
        mData = list;
        // Computed once here; e.g. a screen width of 1080 gives 1080 / 3 + 5 = 365 for every cell.
        mHeight = (DensityUtil.getScreenWidth(mContext) / 3) + 5;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        // No item object or id is exposed; getView reads mData by position instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a fresh view on every call and ignores convertView. Inflating with the parent
        // and attachToRoot false gives the view layout params, which the next lines change.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment, parent, false);
        //动态设置高度
        ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = mHeight;
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        TextView name = convertView.findViewById(R.id.tv_name);
        CommonBean commonBean = mData.get(position);
        // getId is used as a drawable resource id.
        icon.setImageResource(commonBean.getId());
        name.setText(commonBean.getName());

        return convertView;
    }
}
