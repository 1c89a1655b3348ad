/*
 * Shows Wi-Fi entries by name. Every row is drawn in one colour, and only the row at index
 * selected uses the main colour. selected starts at -1, so nothing is highlighted until
 * setSelected is called.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;

import java.io.Serializable;
import java.util.List;

public class WifiAdapter extends CommonAdapter<WifiAdapter.WifiBean>{
    private int selected = -1;
    public WifiAdapter(Context context, List<WifiBean> datas) {
        super(context, R.layout.item_wifi, datas);
    }

    @Override
    public void convert(ViewHolder helper, WifiBean o, int position) {

        TextView tvName = (TextView) helper.getView(R.id.tv_name);
        tvName.setText(o.name);
        // The default colour is applied first, so a reused row view cannot keep an earlier
        // highlight.
        tvName.setTextColor(getContext().getResources().getColor(R.color.dy_black_a60));
        if (selected >= 0) {
            if (position == selected) {
                tvName.setTextColor(getContext().getResources().getColor(R.color.main_color));
            }
        }
    }

    /**
     * Any negative value turns the highlight off. The adapter is not refreshed here.
     */
    public void setSelected(int selected) {
        this.selected = selected;
    }

    /**
     * Implements Serializable, so an instance can be put into an Intent or Bundle extra.
     */
    public static class WifiBean implements Serializable{
        public String id;
        public String name;
        public String describe;

        public WifiBean(String id, String name, String describe){
            this.id = id;
            this.name = name;
            this.describe = describe;
        }
    }
}
