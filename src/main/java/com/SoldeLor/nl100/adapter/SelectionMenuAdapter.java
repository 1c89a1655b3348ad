/*
 * Shows a flat list of strings as name/value rows: entries 2n and 2n+1 form row n. Each row shows
 * the name on the left, the value on the right and an arrow icon whose visibility follows
 * mShowEnter. A name equal to "????" hides the left text.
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

import java.util.ArrayList;

public class SelectionMenuAdapter extends BaseAdapter {
    private ArrayList<String> list;
    private int itemSystemSelect;
    private LayoutInflater layoutInflater = null;
    private Context mContext;
    private boolean mShowEnter = true;  // 是否显示箭头

    public SelectionMenuAdapter(Context context, ArrayList<String> list) {
        this.mContext = context;
        this.list = list;
        this.itemSystemSelect = itemSystemSelect;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Only sets the flag; visible rows change when the host next rebinds the list.
     */
    public void setShowEnter(boolean show) {
        this.mShowEnter = show;
    }

    @Override
    public int getCount() {
        // Half the list size, rounded down; for ["Speed", "40", "Mode", "", "X"] the count is 2,
        // row 1 is Mode with an empty value, and "X" is never shown.
        return list.size() / 2;
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // New rows store their views in a ViewHolder tag, and recycled rows reuse it, so each
        // field is set again below.
        ViewHolder holder = null;
        View view = convertView;
        if (view == null) {
            holder = new ViewHolder();
            view = layoutInflater.inflate(R.layout.item_syatem_select, parent, false);
            holder.tvLeft = (TextView) view.findViewById(R.id.item_left_option_name);
            holder.tvRight = (TextView) view.findViewById(R.id.item_option_content);
            holder.ivEnter = (ImageView) view.findViewById(R.id.iv_enter);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        holder.ivEnter.setVisibility(!mShowEnter ? View.GONE : View.VISIBLE);
        String mMenuitemLeft = null;
        String mMenuitemRight = null;
        // Each item takes a name/value pair from the flat list
        for (int i = 0; i < list.size() / 2; i++) {
            if (position < list.size() / 2) {
                // Row position p reads entries 2p and 2p+1; a position at or beyond half the size
                // leaves both strings null.
                mMenuitemLeft = list.get(position * 2);
                mMenuitemRight = list.get(position * 2 + 1);
            }
        }

        holder.tvLeft.setText(mMenuitemLeft);
        try {
            System.out.println("optionValue===" + mMenuitemRight);
            // An empty value is shown as four spaces rather than empty text. A null value clears
            // the text.
            if (mMenuitemRight != null && mMenuitemRight.isEmpty()) {
                holder.tvRight.setText("    ");
            } else {
                holder.tvRight.setText(mMenuitemRight);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Visibility is set in both branches because a recycled row may carry the state of an
        // earlier row.
        if ("????".equals(mMenuitemLeft)) {
            holder.tvLeft.setVisibility(View.GONE);
        } else {
            holder.tvLeft.setVisibility(View.VISIBLE);
        }

        return view;
    }

    public class ViewHolder {
        public TextView tvLeft;
        public TextView tvRight;
        public ImageView ivEnter;
    }
}
