/*
 * Binds each serial entry from SerialResponse to a row showing its product name, its serial number
 * and a product icon. Product names starting with "ND" get icon_nd, and all other names get
 * icon_nl. The row whose serial matches the one stored in preferences, ignoring case, gets the
 * main_color background, and every other row is reset to dy_white.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.response.SerialResponse;
import com.SoldeLor.nl100.utils.LogUtil;
import com.SoldeLor.nl100.utils.PreferencesUtil;
import com.google.gson.Gson;

import java.util.List;

public class SelectSerialAdapter extends CommonAdapter<SerialResponse.DataBean> {

    private Context mContext;


    public SelectSerialAdapter(Context context, List<SerialResponse.DataBean> datas) {
        super(context, R.layout.item_select_serial, datas);
        mContext = context;
    }

    @Override
    public void convert(ViewHolder holder, SerialResponse.DataBean itemdata, int number) {

        TextView tv_type_select_serial = (TextView) holder.getView(R.id.tv_type_select_serial);
        TextView tv_serial_select_serial = (TextView) holder.getView(R.id.tv_serial_select_serial);
        ImageView iv_type_select_serial = (ImageView) holder.getView(R.id.iv_type_select_serial);
        RelativeLayout rl_item_root = (RelativeLayout) holder.getView(R.id.rl_item_root);
        tv_type_select_serial.setText(itemdata.getProductName());
        tv_serial_select_serial.setText(itemdata.getSerialnumber());

        // getProductName must not be null, because startsWith is called on it.
        if (itemdata.getProductName().startsWith("ND")) {
            iv_type_select_serial.setImageResource(R.mipmap.icon_nd);
        } else {
            iv_type_select_serial.setImageResource(R.mipmap.icon_nl);
        }

        // The stored serial is read on every bind, so a change to it shows as soon as rows are
        // rebound.
        String preferencesSerial = PreferencesUtil.getSerPreferences(mContext);
        // Serializes each item to JSON with Gson and logs it on every bind.
        LogUtil.dt("dong", "item : " + new Gson().toJson(itemdata));
        // An empty or missing stored serial highlights no row.
        if (!TextUtils.isEmpty(preferencesSerial) && preferencesSerial.equalsIgnoreCase(itemdata.getSerialnumber())) {
            rl_item_root.setBackgroundColor(mContext.getResources().getColor(R.color.main_color));
        } else {
            rl_item_root.setBackgroundColor(mContext.getResources().getColor(R.color.dy_white));
        }
    }
}
