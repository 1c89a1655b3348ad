/*
 * Shows an order screen with the items passed in by the launching Intent, their summed price and
 * three selectable payment rows, and posts a create-order request when pay is tapped. actStart
 * puts the list under the "data" extra. onCreate calls initView first so that initData can fill
 * views that are already looked up. onClick keeps the chosen payment method in mType. getData
 * turns the item buy ids and that choice into form fields for the POST.
 */
package com.SoldeLor.nl100.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.OrderAdapter;
import com.SoldeLor.nl100.bean.BindVehicle;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class OrderActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout mLlWeichat;
    private LinearLayout mLlAlipay;
    private LinearLayout mLlVisa;
    /**
     * Items being ordered, read from the "data" extra. The field stays null when the extra is
     * absent, and the adapter is then given null.
     */
    private ArrayList<SoftListBean.DataBean.GrouplistBean> mData;
    private OrderAdapter mAdapter;
    private TextView mTvTotal;
    private ListView mLv;
    //1微信，2支付宝，3visa
    private int mType = 1;
    private String mPrice;

    /**
     * The list is stored under the "data" key, the same key initData reads back with
     * getParcelableArrayListExtra.
     */
    public static void actStart(Context context, ArrayList<SoftListBean.DataBean.GrouplistBean> mData) {
        Intent intent = new Intent(context, OrderActivity.class);
        intent.putExtra("data", mData);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        initView();
        initData();
    }

    private void initData() {
        mData = getIntent().getParcelableArrayListExtra("data");
        // With a null or empty list the sum is skipped, so the total TextView keeps whatever text
        // the layout gives it.
        if (mData != null && mData.size() > 0) {
            // Each price string is parsed to BigDecimal and summed exactly. For example, "9.9" and
            // "10" give 19.9, shown through double-to-string ("29.90" shows as 29.9).
            BigDecimal total = BigDecimal.ZERO;
            for (int i = 0; i < mData.size(); i++) {
               // new BigDecimal(String) throws on a null price or on text that is not a decimal
               // number, which would end onCreate with an exception.
               total = total.add(new BigDecimal(mData.get(i).getPrice()));
            }
            mTvTotal.setText(total.doubleValue() + "");
        }
        // The adapter is created in every case, even when mData is null.
        mAdapter = new OrderAdapter(OrderActivity.this, mData);
        mLv.setAdapter(mAdapter);

    }

    private void initView() {
        mLlWeichat = (LinearLayout) findViewById(R.id.ll_wechat);
        mLlAlipay = (LinearLayout) findViewById(R.id.ll_alipay);
        mLlVisa = (LinearLayout) findViewById(R.id.ll_visa);
        mTvTotal = (TextView) findViewById(R.id.tv_total_price);
        mLv = ((ListView) findViewById(R.id.lv_order));
        mLlWeichat.setOnClickListener(this);
        mLlAlipay.setOnClickListener(this);
        mLlVisa.setOnClickListener(this);
    // With this set, the payment row shows the pressed and focused drawable states of its
    // children; only this one row sets it.
    mLlWeichat.setAddStatesFromChildren(true);
        findViewById(R.id.btn_pay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each payment row stores its code in mType and marks only itself selected, so at most one
        // row is highlighted at a time. At start mType is 1 but no row is marked selected.
        switch (v.getId()) {
            case R.id.ll_wechat:
                mType = 1;
                mLlWeichat.setSelected(true);
                mLlAlipay.setSelected(false);
                mLlVisa.setSelected(false);
                break;
            case R.id.ll_alipay:
                mType = 2;
                mLlWeichat.setSelected(false);
                mLlAlipay.setSelected(true);
                mLlVisa.setSelected(false);
                break;
            case R.id.ll_visa:
                mType = 3;
                mLlWeichat.setSelected(false);
                mLlAlipay.setSelected(false);
                mLlVisa.setSelected(true);
                break;
            case R.id.btn_pay:
                pay();
                break;
        }
    }

    private void pay() {
        //1.创建订单
        getData();

    }

    /**
     * Builds the form body with one key per item, numbered by list position. For example, two
     * items with buy ids 7 and 12 give "id[0]"="7" and "id[1]"="12".
     */
    private void getData() {
        Map requestMap = new HashMap();

        if (mData != null && mData.size() > 0) {
            for (int i = 0; i < mData.size(); i++) {
                SoftListBean.DataBean.GrouplistBean grouplistBean = mData.get(i);
                requestMap.put("id[" + i + "]", grouplistBean.getBuyid() + "");
            }
        }
        // 支付方式
        // wechat：微信app支付
        // alipay：支付宝app支付
        // paypal：paypal支付
        switch (mType) {
            case 1:
                requestMap.put("pay", "wechat");
                break;
            case 2:
                requestMap.put("pay", "alipay");
                break;
            case 3:
                requestMap.put("pay", "paypal");
                break;
            // Only onClick sets mType, and only to 1, 2 or 3; any other value would send the form
            // without a "pay" field.
            default:
                break;
        }
        requestMap.put("remark", "");
        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants1.URL_CREATE_ORDER).create();
        client.requestPost(requestMap);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String response) {
                Gson gson = new Gson();
                BindVehicle bVehicles = gson.fromJson(response, BindVehicle.class);
                int code = bVehicles.getCode();
            }

            @Override
            public void onFailure(String error) {
                // On failure the screen only shows the network hint toast and stays open, so the
                // user can press pay again.
                ToastUtil.showToast(OrderActivity.this, R.string.network_connection_hint);
            }
        });
    }
}
