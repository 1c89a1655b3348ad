/*
 * Binds each QuickScan into a two-column row, with leftName on the left and rightName on the
 * right.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.entity.QuickScan;

import java.util.List;

public class QuickScanListAdapter extends CommonAdapter<QuickScan> {

    public QuickScanListAdapter(Context context, List<QuickScan> data) {
        super(context, R.layout.item_diagnosis_quck_scan, data);
    }

    @Override
    public void convert(ViewHolder holder, QuickScan item, int position) {
        TextView tvLeft = holder.getView(R.id.tv_quck_scan_item_left);
        TextView tvRight = holder.getView(R.id.tv_quck_scan_item_right);
        // A null item leaves both texts as they were, so a recycled row keeps the previous item's
        // text.
        if (item != null) {
            tvLeft.setText(item.leftName);
            tvRight.setText(item.rightName);
        }
    }
}
