/*
 * Shows one store item's details and lets the user add it to the cart. actStart packs the item id
 * and a type flag into the launching intent. onCreate reads both, hides buttons by type and starts
 * a GET for the details. The detail callback parses the JSON with Gson and, on code 200 with data,
 * fills the views on the UI thread, choosing Chinese or English fields from the language read in
 * onCreate. A click on the add-to-cart button posts the same id to the cart endpoint and shows a
 * toast based on the result code.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.bean.DetailBean;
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

import java.util.HashMap;
import java.util.Map;

public class ActivityAppDetailActivity extends BaseActivity implements View.OnClickListener {

    private ImageView ivImg;
    private TextView tvName;
    private TextView tvSize;
    private TextView tvPrice;
    private TextView tvPrice2;
    private TextView tvVersion;
    private TextView tvUpdateContent;
    private TextView tvDetailIntroduce;
    private static float Scale = 1.109F;
    private String buyid;
    private static final int datah = 0;
    private String mLanguage;

    /**
     * Reacts only to messages whose what equals datah (0), and such a message must carry a
     * DetailBean.DataBean in obj or the cast throws.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == datah) {
                DetailBean.DataBean dataBean = (DetailBean.DataBean) msg.obj;

            }
        }
    };

    /**
     * Callers open the screen through here so the extras use the exact keys onCreate reads: buyid
     * as a string and type as an int.
     */
    public static void actStart(final Context context, final String buyid, final int type) {
        Intent intent = new Intent(context, ActivityAppDetailActivity.class);
        intent.putExtra("buyid", buyid);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_detail);

        ivImg = findViewById(R.id.iv_img);
        tvName = findViewById(R.id.tv_name);
        tvSize = findViewById(R.id.tv_size);
        tvPrice = findViewById(R.id.tv_price);
        tvPrice2 = findViewById(R.id.tv_price2);
        tvVersion = findViewById(R.id.tv_version);
        tvUpdateContent = findViewById(R.id.tv_update_content);
        tvDetailIntroduce = findViewById(R.id.tv_detail_introduce);
        findViewById(R.id.btn_add_cart).setOnClickListener(this);
        findViewById(R.id.btn_buy).setOnClickListener(this);

        buyid = getIntent().getStringExtra("buyid");
        int type = getIntent().getIntExtra("type", 0);
        // Type 1 hides only add-to-cart and type 2 hides both buttons; any other value, including
        // the default 0 for a missing extra, keeps add-to-cart visible.
        if (type == 1) {
            findViewById(R.id.btn_add_cart).setVisibility(View.GONE);
        } else if (type == 2) {
            findViewById(R.id.btn_add_cart).setVisibility(View.GONE);
            findViewById(R.id.btn_buy).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_add_cart).setVisibility(View.VISIBLE);
        }
        getData(buyid);

        // The detail callback compares mLanguage with CN, so it must be set before that result is
        // shown.
        mLanguage = AppFilePath.getPath(0);

    }

    @Override
    public void onClick(View v) {
        // Only the add-to-cart button starts a request; other clicks match no case.
        switch (v.getId()) {
            case R.id.btn_add_cart:
                getCartData(buyid);
                break;
        }
    }

    /**
     * Sends the item id as the buyid field of a POST; any response code other than 200 is shown as
     * the unknown software id message, and a failed request shows nothing.
     */
    private void getCartData(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("buyid", id);
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_ADD_TO_CART)
                .create();
        httpClient.requestPost(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String msg) {
                Gson gson = new Gson();
                DataResponse dataResponse = gson.fromJson(msg, DataResponse.class);
                if (dataResponse.getCode() == 200) {
                    ToastUtil.showToast(ActivityAppDetailActivity.this, getString(R.string.save_suc));
                } else {
                    ToastUtil.showToast(ActivityAppDetailActivity.this, getString(R.string.software_id_does_not_exist));
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }


    /**
     * Fetches details for the id with a GET keyed by buyid; nothing is shown unless the code is
     * 200 and the data object is present, and a failed request leaves the views as laid out.
     */
    private void getData(String id) {
        Map<String, String> params = new HashMap<>();
        params.put("buyid", id);
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_APP_DETAIL)
                .create();
        httpClient.requestGet(params);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String msg) {
                Gson gson = new Gson();
                DetailBean detailBean = gson.fromJson(msg, DetailBean.class);
                if (detailBean.getCode() == 200) {
                    DetailBean.DataBean bean = detailBean.getData();
                    if (bean != null) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The language check ignores case, so cn and CN both pick the
                                // Chinese name, description and logo; any other value picks the
                                // English ones.
                                String desc = "", mCname = "", mImageUrl = "";
                                //ChineseLanguage
                                if (mLanguage.equalsIgnoreCase("CN")) {
                                    desc = bean.getUpgrade_desc_cn();

                                    mCname = bean.getCname();

                                    mImageUrl = bean.getLogo_cn();
                                } else {
                                    //English
                                    desc = bean.getUpgrade_desc_en();

                                    mCname = bean.getEname();

                                    mImageUrl = bean.getLogo_en();

                                }
                                tvName.setText(mCname);
                                tvSize.setText(bean.getSize());
                                tvPrice.setText(bean.getPrice());
                                // Both price views show the same price value.
                                tvPrice2.setText(bean.getPrice());
                                tvVersion.setText(bean.getVersion());
                                tvUpdateContent.setText(desc);

                                // A logo path is relative: it is appended to SdkConstants.ROOT_URL
                                // and loaded with a circle crop, while a null or empty path shows
                                // the bundled car01 image instead.
                                if (!TextUtils.isEmpty(mImageUrl)) {
                                    Glide.with(ActivityAppDetailActivity.this).load(SdkConstants.ROOT_URL + mImageUrl).apply(RequestOptions.circleCropTransform()).into(ivImg);
                                } else {
                                    Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.car01);
                                    ivImg.setImageBitmap(bitmap);
                                }

                            }
                        });


                    }
                }
            }

            @Override
            public void onFailure(String msg) {

            }
        });
    }

}
