/*
 * Binds each software group item to a product row, filling name, description, size, price and logo
 * from the item's English fields, and wires three controls. Buy opens the order screen with a
 * one-item list. More opens the detail screen for the item's buyid. Cart posts that buyid to the
 * add-to-cart URL and shows a toast chosen by the response code. Each listener captures the final
 * item of the row being bound, so a click acts on the item that row showed when it was last bound.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityAppDetailActivity;
import com.SoldeLor.nl100.activity.OrderActivity;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.DataResponse;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Row views come from R.layout.item_product, passed to the CommonAdapter superclass, and convert
 * fills them per item.
 */
public class APPSoftListAdapter extends CommonAdapter<SoftListBean.DataBean.GrouplistBean>{
    private String mLanguage;
    private static float Scale = 1.109f;
    public APPSoftListAdapter(Context context, List<SoftListBean.DataBean.GrouplistBean> mDatas) {
        super(context, R.layout.item_product, mDatas);
        mLanguage= AppFilePath.getPath(0);
    }

    @Override
    public void convert(ViewHolder holder, final SoftListBean.DataBean.GrouplistBean item, int position) {
        TextView tv_name=(TextView)holder.getView(R.id.tv_name);
        TextView tv_price=(TextView)holder.getView(R.id.tv_price);
        TextView tv_more=(TextView)holder.getView(R.id.tv_more);
        TextView tv_size=(TextView)holder.getView(R.id.tv_size);
        TextView tv_introduce=(TextView)holder.getView(R.id.tv_introduce);

        ImageView iv_img=(ImageView)holder.getView(R.id.iv_img);

        Button bt_buy=(Button)holder.getView(R.id.bt_buy);
        Button bt_shopping_cart=(Button)holder.getView(R.id.bt_shopping_cart);
        String ability;
        String logo;
        String name;
        // The description, name and logo are always read from the English getters.
        ability = item.getCar_desc_en();
        name = item.getEname();
        logo = item.getLogo_en();
        tv_name.setText(name);

        tv_introduce.setText(ability);
        tv_size.setText(item.getSize());
        tv_price.setText(item.getPrice());

        // TextUtils.isEmpty is true for both null and "", so either falls back to the bundled
        // car01 image; otherwise the logo is appended to ROOT_URL, e.g. "img/a.png" loads ROOT_URL
        // + "img/a.png", circle-cropped by Glide.
        if (!TextUtils.isEmpty(logo)){
            Glide.with(ctx)
                    .load(SdkConstants.ROOT_URL+logo)
                    .apply(RequestOptions.circleCropTransform())
                    .into(iv_img);
        }else{
            iv_img.setImageBitmap(BitmapFactory.decodeResource(ctx.getResources(), R.mipmap.car01));
        }
        bt_buy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // OrderActivity.actStart takes a list, so a single purchase is wrapped in a new
                // one-element list.
                ArrayList<SoftListBean.DataBean.GrouplistBean> productList=new ArrayList<>();
                productList.add(item);
                OrderActivity.actStart(getContext(),productList);
            }
        });
        bt_shopping_cart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buyid = item.getBuyid();
                // The int buyid is turned into a decimal string, e.g. 42 becomes "42", since the
                // request map holds only strings.
                getData(buyid+"");
            }
        });
        tv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int buyid = item.getBuyid();
                ActivityAppDetailActivity.actStart(getContext(), buyid+"",0);
            }
        });
    }
    /**
     * Sends one POST whose form map holds a single "buyid" entry; the result is handled in the
     * listener set below.
     */
    private void getData(String data){
        Map<String,String> map=new HashMap<>();
        map.put("buyid",data);
        HttpClient client=new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_ADD_TO_CART)
                .create();
        client.requestPost(map);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String content) {
                    // The reply is parsed as a DataResponse; code 200 shows the saved message, and
                    // every other code shows the software-id-does-not-exist message.
                    DataResponse response=new Gson().fromJson(content,DataResponse.class);
                    int code = response.getCode();
                    if (code==200){
                        ToastUtil.showToast(getContext(),ctx.getString(R.string.save_suc));
                    }else{
                        ToastUtil.showToast(getContext(),ctx.getString(R.string.software_id_does_not_exist));
                    }
            }

            @Override
            public void onFailure(String error) {
            }
        });
    }
}
