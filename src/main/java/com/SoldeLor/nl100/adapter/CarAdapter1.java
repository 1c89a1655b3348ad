/*
 * Binds software entries to list rows, showing each entry's logo and name. The logo is loaded from
 * a local folder, with a bundled default image when the file is missing. Rows marked as selected
 * get a highlighted layout and are reported as not enabled, so the list will not treat them as
 * tappable.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.RootBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.bumptech.glide.Glide;

import java.io.File;
import java.util.List;

public class CarAdapter1 extends CommonAdapter<RootBean.MenuBean.SoftwareBean> {
    private int[] mImages;

    public CarAdapter1(Context context, List<RootBean.MenuBean.SoftwareBean> datas) {
        super(context, R.layout.item_car10, datas);
    }

    @Override
    public void convert(ViewHolder holder, RootBean.MenuBean.SoftwareBean data, int position) {
        ImageView imageView = holder.getView(R.id.iv_car);
        RelativeLayout rl = holder.getView(R.id.rl);
        LinearLayout ll = holder.getView(R.id.ll);
        // Only a selected value of exactly 1 counts as selected. Any other value takes the else
        // branch, which hides the highlight layout and puts the plain background on the outer
        // layout.
        if (data.getSelected() == 1) {
            ll.setBackground(getContext().getResources().getDrawable(R.drawable.selector_layout_bg3));
            ll.setVisibility(View.VISIBLE);
        } else {
            rl.setBackground(getContext().getResources().getDrawable(R.drawable.selector_layout_bg2));
            ll.setVisibility(View.GONE);
        }
        TextView textView = holder.getView(R.id.tv_car);
        // The logo path is folder 6 from AppFilePath plus the entry's own logo path. A missing
        // file falls back to the bundled default image rather than leaving a blank view.
        String path = AppFilePath.getPath(6) + File.separator + data.getLogoPath();
        File fileBg = new File(path);
        if (fileBg.exists()) {
            Glide.with(ctx).load(fileBg).into(imageView);
        } else {
            imageView.setImageResource(R.drawable.default_car);
        }
        // When the entry has no name, the vehicle name is shown instead.
        if (data.getName() != null) {
            textView.setText(data.getName());
        } else {
            textView.setText(data.getVehicleName());
        }
    }

    /**
     * Rows with selected == 1 always return false here. The null check keeps an absent item from
     * throwing; such an item falls through to the base rule, as every other row does.
     */
    @Override
    public boolean isEnabled(int position) {
        if (getItem(position) != null && getItem(position).getSelected() == 1) {
            return false;
        }
        return super.isEnabled(position);
    }
}
