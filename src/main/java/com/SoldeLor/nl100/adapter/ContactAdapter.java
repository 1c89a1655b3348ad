/*
 * Shows contact rows, each with an icon and a name taken from a CommonBean.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.CommonBean;

import java.util.List;

public class ContactAdapter extends CommonAdapter<CommonBean> {

    public ContactAdapter(Context context, List<CommonBean> datas) {
        super(context, R.layout.item_contact, datas);
    }

    @Override
    public void convert(ViewHolder holder, CommonBean data, int position) {
        ImageView imageView = holder.getView(R.id.iv_contact);
        TextView textView = holder.getView(R.id.tv_contact);
        // getId is passed as a drawable resource id, so each bean's id must name an image
        // resource.
        imageView.setImageResource(data.getId());
        textView.setText(data.getName());
    }
}
