/*
 * Lists subsystem ids as rows. Each Integer's low byte becomes a lower-case hex id,
 * BasicDiagnosticUnitObd supplies the display text for that id, and the row shows that text
 * followed by " (&ID)" in upper case. The icon is always hidden.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.command.linklayer.BasicDiagnosticUnitObd;
import com.SoldeLor.nl100.utils.LogUtil;

import java.util.List;

public class SubSystemAdapter extends CommonAdapter<Integer> {

    private String TAG = "SubSystemAdapter";

    public SubSystemAdapter(Context context, List<Integer> datas) {
        super(context, R.layout.item_setting_langue, datas);
    }

    @Override
    public void convert(ViewHolder holder, Integer item, int number) {
        TextView tvLanguage = (TextView) holder.getView(R.id.tv_language);
        LinearLayout llLanguage = (LinearLayout) holder.getView(R.id.ll_language);
        llLanguage.setBackgroundResource(R.drawable.selector_layout_bg);
        ImageView ivIcon = (ImageView) holder.getView(R.id.iv_icon);

        // Keeps only the low byte and adds no leading zero: 0x1A7 gives "a7", and 5 gives "5".
        String sysId = Integer.toHexString((item & 0xFF));
        String sysStr = BasicDiagnosticUnitObd.GetInstance().GetOBDIISysStrs(sysId);
        LogUtil.i(TAG, sysStr);
        tvLanguage.setText(sysStr + " (&" + sysId.toUpperCase() + ")");

        ivIcon.setVisibility(View.GONE);
    }
}
