/*
 * Lists the user's purchased, unexpired software packages, with each row showing a logo, name,
 * size, date and English description, plus a download button and a more link. The cart button is
 * always hidden. Download posts the row's buyid to the download URL and reports the parsed
 * response code with a toast. More opens ActivityAppDetailActivity for that buyid with the
 * argument 2.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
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
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.DownloadSoftResponse;
import com.SoldeLor.nl100.net.response.PurchasedResponse;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadAdapter extends CommonAdapter<PurchasedResponse.DataBean.UnexpiredBean> {

    private String mLanguage = AppFilePath.getPath(0);

    public DownloadAdapter(Context context, List<PurchasedResponse.DataBean.UnexpiredBean> data) {
        super(context, R.layout.item_download, data);
    }

    @Override
    public void convert(ViewHolder holder, final PurchasedResponse.DataBean.UnexpiredBean expiredBean,int position) {
        final TextView name = holder.getView(R.id.tv_name);
        final ImageView img = holder.getView(R.id.iv_img);
        TextView size = holder.getView(R.id.tv_size);
        TextView date = holder.getView(R.id.tv_date);
        TextView synopsis = holder.getView(R.id.tv_synopsis);
        final Button download = holder.getView(R.id.bt_download);
        final Button cart = holder.getView(R.id.bt_cart);
        TextView more =holder.getView(R.id.tv_more);
        LinearLayout ll_all = holder.getView(R.id.ll_all);
        // Background, button text and cart visibility are reset on every bind, so each row looks
        // the same regardless of what it showed before.
        ll_all.setBackgroundColor(Color.WHITE);
        synopsis.setText(expiredBean.getDesc_en());
        // Logos load with Glide from ROOT_URL plus the logo path, cropped to a circle. An empty or
        // null path uses the bundled car01 image instead.
        if (!TextUtils.isEmpty(expiredBean.getLogo())) {
            Glide.with(ctx).load(SdkConstants.ROOT_URL + expiredBean.getLogo()).apply(RequestOptions.circleCropTransform()).into(img);
        } else {
            img.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.car01));
        }
        name.setText(expiredBean.getName());
        size.setText(expiredBean.getSize());
        date.setText(expiredBean.getDaytime());
        download.setText(getContext().getResources().getString(R.string.download_bt_download));
        cart.setVisibility(View.GONE);

        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The numeric buyid is sent as text; for example, buyid 42 becomes the form value
                // 42.
                int buyid = expiredBean.getBuyid();
                String msg = "" + buyid;
                getData(msg);
            }
        });

        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int buyid = expiredBean.getBuyid();
                ActivityAppDetailActivity.actStart(getContext(),buyid+"",2);
            }
        });

    }


    /**
     * Sends one form field named did[0] holding the given id, so the request carries a
     * single-element array. A fresh client is built per call, so repeated taps send independent
     * requests.
     */
    private void getData(String did){
        Map<String,String> map = new HashMap<>();
        map.put("did[0]",did);
        HttpClient httpClient = new HttpClient.Builder().setUrl(SdkConstants1.URL_APP_DOWNLOAD).create();
        httpClient.requestPost(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String msg) {
                Gson gson = new Gson();
                // Only code 200 counts as success. Any other code shows the
                // software-id-does-not-exist message.
                DownloadSoftResponse downloadSoftResponse = gson.fromJson(msg,DownloadSoftResponse.class);
                if(downloadSoftResponse.getCode()==200){
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.save_suc));
                }else {
                    ToastUtil.showToast(getContext(),getContext().getString(R.string.software_id_does_not_exist));
                }
            }

            @Override
            public void onFailure(String error) {
                // Transport failures show only the generic network hint, and the error text is not
                // displayed.
                ToastUtil.showToast(getContext(), R.string.network_connection_hint);
            }
        });
    }

}
