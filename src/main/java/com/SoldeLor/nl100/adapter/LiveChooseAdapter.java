/*
 * Lists saved groups of live data items, showing each group's name and up to nine of its command
 * names in two rows, with a menu button that opens a popup. A popup choice is passed to the
 * registered OnPopClickListener as the group position and the popup item index, and the popup then
 * closes.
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
import com.SoldeLor.nl100.bean.LiveBean;
import com.SoldeLor.nl100.command.utils.ObdUtil;
import com.SoldeLor.nl100.dialog.SimplePopupWindow;

import java.util.List;

public class LiveChooseAdapter extends BaseAdapter {
    private Context mContext;
    private List<LiveBean> mData;
    private OnPopClickListener mListener;

    public LiveChooseAdapter(Context mContext, List<LiveBean> mData) {
        this.mContext = mContext;
        this.mData = mData;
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
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose, parent, false);
        TextView mName = convertView.findViewById(R.id.tv_name);
        LinearLayout mLayout = convertView.findViewById(R.id.ll_layout1);
        LinearLayout mLayout2 = convertView.findViewById(R.id.ll_layout2);
        ImageView mImageView = convertView.findViewById(R.id.iv_menu);
        // The menu icon is hidden only on the last row: with 4 groups, size - 2 is 2, so position
        // 3 hides it and positions 0 to 2 show it.
        if (position > mData.size() - 2) {
            mImageView.setVisibility(View.GONE);
        }else {
            mImageView.setVisibility(View.VISIBLE);
        }
        mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupWindow(v, position);
            }
        });
        LiveBean bean = mData.get(position);
        mName.setText(bean.getName());
        // Names are split over two rows: up to 5 ids all go in the first; 6 to 9 put the first
        // five in row one and the rest in row two; 10 or more show ids 0 to 8 plus a more marker,
        // e.g. 12 ids show 5 + 4 names and ids 9 to 11 are not shown.
        List<Long> list = bean.getIds();
        int size = list.size();
        if (size < 6) {
            for (int i = 0; i < size; i++) {
                long id = list.get(i);
                // Inflated without a parent, so the child's root layout attributes are not applied
                // and the container's defaults are used.
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose_child, null);
                TextView childName = view.findViewById(R.id.tv_live_name);
                // Each name comes from the OBD command looked up by the stored id.
                childName.setText(ObdUtil.getObdCommandById(id).getName());
                mLayout.addView(view);
            }
        }else if (size >= 6 && size < 10) {
            for (int i = 0; i < 5; i++) {
                long id = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose_child, null);
                TextView childName = view.findViewById(R.id.tv_live_name);
                childName.setText(ObdUtil.getObdCommandById(id).getName());
                mLayout.addView(view);
            }
            for (int i = 5; i < size; i++) {
                long id = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose_child, null);
                TextView childName = view.findViewById(R.id.tv_live_name);
                childName.setText(ObdUtil.getObdCommandById(id).getName());
                mLayout2.addView(view);
            }
        }else {
            for (int i = 0; i < 5; i++) {
                long id = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose_child, null);
                TextView childName = view.findViewById(R.id.tv_live_name);
                childName.setText(ObdUtil.getObdCommandById(id).getName());
                mLayout.addView(view);
            }
            for (int i = 5; i < 9; i++) {
                long id = list.get(i);
                View view = LayoutInflater.from(mContext).inflate(R.layout.item_live_choose_child, null);
                TextView childName = view.findViewById(R.id.tv_live_name);
                childName.setText(ObdUtil.getObdCommandById(id).getName());
                mLayout2.addView(view);
            }
            View view = LayoutInflater.from(mContext).inflate(R.layout.more, null);
            mLayout2.addView(view);
        }

        return convertView;
    }

    public void setOnPopClickListener(OnPopClickListener listener) {
        mListener = listener;
    }

    /**
     * Receives the group position and the index of the chosen popup entry.
     */
    public interface OnPopClickListener {
        public void onPopClick(int position, int item);
    }

    /**
     * The listener is read when a popup entry is clicked, so one set after the popup opens is
     * still used; with no listener the click only closes the popup.
     */
    private void showPopupWindow(View parent, final int selectPosition) {
        final SimplePopupWindow pop = new SimplePopupWindow(mContext, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        pop.setClickListener(new SimplePopupWindow.ClickListener() {
            @Override
            public void onClick(int position) {
                if (mListener != null) {
                    mListener.onPopClick(selectPosition, position);
                }
                pop.dismiss();
            }
        });
        // Shows the popup below the menu icon, shifted 120 px left and 40 px up.
        pop.showAsDropDown(parent, -120, -40);
    }

}
