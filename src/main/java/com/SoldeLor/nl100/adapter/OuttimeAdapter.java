/*
 * Lists expired purchases using the item_download row layout. The cart button is hidden, the price
 * is shown and the download button is relabelled as renew. Each row loads its logo with Glide from
 * SdkConstants.ROOT_URL plus the item's logo path, or shows a bundled image when the path is
 * empty. The "more" text opens ActivityAppDetailActivity for the item's buyid.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityAppDetailActivity;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.response.PurchasedResponse;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

public class OuttimeAdapter extends CommonAdapter<PurchasedResponse.DataBean.ExpiredBean> {
    private String mLanguage;

    public OuttimeAdapter(Context context, List<PurchasedResponse.DataBean.ExpiredBean> data) {
        super(context, R.layout.item_download, data);
        mLanguage = AppFilePath.getPath(0);
    }

    @Override
    public void convert(ViewHolder holder, final PurchasedResponse.DataBean.ExpiredBean item, final int position) {
        TextView tv_name = holder.getView(R.id.tv_name);
        ImageView iv_img = holder.getView(R.id.iv_img);
        TextView tv_size = holder.getView(R.id.tv_size);
        TextView tv_date = holder.getView(R.id.tv_date);
        TextView tv_price = holder.getView(R.id.tv_price);
        TextView tv_synopsis = holder.getView(R.id.tv_synopsis);

        Button bt_download = holder.getView(R.id.bt_download);
        Button bt_cart = holder.getView(R.id.bt_cart);
        LinearLayout ll_all = holder.getView(R.id.ll_all);
        // Rows are recycled, so each bind sets background, label, visibility and texts again,
        // rather than relying on the inflated defaults.
        ll_all.setBackgroundColor(Color.WHITE);
        bt_download.setText(R.string.renew);
        bt_cart.setVisibility(View.GONE);
        tv_price.setVisibility(View.VISIBLE);
        tv_price.setText(item.getPrice());
        bt_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        tv_synopsis.setText(item.getDesc_en());
        if (!TextUtils.isEmpty(item.getLogo())) {
            // The logo is a path relative to ROOT_URL and is drawn circle-cropped.
            Glide.with(ctx).load(SdkConstants.ROOT_URL + item.getLogo()).apply(RequestOptions.circleCropTransform()).into(iv_img);
        } else {
            // Decoded on the calling thread at every bind whose item has no logo.
            Bitmap bitmap = BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.car01);
            iv_img.setImageBitmap(bitmap);
        }
        tv_name.setText(item.getName());
        tv_size.setText(item.getSize());
        // Fills the "xxx" placeholder in the days_overdue text with the day count; for example, a
        // daytime of 5 puts "5" where "xxx" was.
        tv_date.setText(ctx.getString(R.string.days_overdue).replace("xxx", "" + item.getDaytime()));
        TextView tv_more = holder.getView(R.id.tv_more);
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyid = item.getBuyid();
                // The buyid is passed as a string, with 0 as the third argument.
                ActivityAppDetailActivity.actStart(getContext(), buyid + "", 0);
            }
        });
    }
}
