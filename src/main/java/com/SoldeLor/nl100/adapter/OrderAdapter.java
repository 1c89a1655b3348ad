/*
 * Binds each group list bean into an item_order row, showing the value of getEname as the name and
 * getPrice as the price.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.config.AppFilePath;

import java.util.List;

//商品列表
public class OrderAdapter extends CommonAdapter<SoftListBean.DataBean.GrouplistBean> {

    private String mLanguage;

    public OrderAdapter(Context context, List<SoftListBean.DataBean.GrouplistBean> data) {
        super(context, R.layout.item_order, data);
        mLanguage = AppFilePath.getPath(0);
    }

    @Override
    public void convert(ViewHolder holder, SoftListBean.DataBean.GrouplistBean item, int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        TextView tv_price = holder.getView(R.id.tv_price);
        tv_name.setText(item.getEname());
        // The price text is shown exactly as getPrice returns it, with no formatting.
        tv_price.setText(item.getPrice());

    }


}
