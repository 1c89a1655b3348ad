/*
 * Shows a cart of software groups. Each row has its name, description, price and size, a check
 * box, a delete button and a link to the detail screen. mCheckData holds one flag per row at the
 * same index as datas, and both lists are trimmed together once the server confirms a deletion.
 * Every change to the checks sums the prices of the checked rows for the listener and reports when
 * all or none are checked.
 */
package com.SoldeLor.nl100.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.ActivityAppDetailActivity;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.config.AppFilePath;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.BaseResponse;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CartAdapter extends CommonAdapter<SoftListBean.DataBean.GrouplistBean> {
    /**
     * This list must match datas in length and order. After datas changes, notifyDataSetChangeds
     * rebuilds it, and that clears every check.
     */
    private List<Boolean> mCheckData = new ArrayList<>();
    private String mLanguage;

    public CartAdapter(Context context, List<SoftListBean.DataBean.GrouplistBean> datas) {
        super(context, R.layout.item_cart, datas);
        mCheckData.clear();
        for (int i = 0; i < datas.size(); i++) {
            mCheckData.add(false);
        }

        mLanguage = AppFilePath.getPath(0);
    }

    @Override
    public void convert(ViewHolder holder, final SoftListBean.DataBean.GrouplistBean item, final int position) {
        TextView tvBrand = holder.getView(R.id.tv_brand);
        TextView tvSize = holder.getView(R.id.tv_size);
        TextView tvIntroduce = holder.getView(R.id.tv_introduce);
        TextView tvMore = holder.getView(R.id.tv_more);
        TextView tvPrice = holder.getView(R.id.tv_price);
        TextView tvDelete = holder.getView(R.id.tv_delete);
        final ImageView ivCheck = holder.getView(R.id.iv_check);

        // The shown texts come from the _en getters for every row; mLanguage plays no part in what
        // is shown.
        String car_desc_cn = item.getCar_desc_en();
        String ename = item.getEname();
        String logo_cn = item.getLogo_en();

        tvBrand.setText(ename);
        tvIntroduce.setText(car_desc_cn);
        tvPrice.setText(item.getPrice());
        tvSize.setText(item.getSize());

        // Views are recycled, so the check state is restored from the flag on every bind.
        ivCheck.setSelected(mCheckData.get(position));
        ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon is updated directly rather than through a full redraw, and then the new
                // total is pushed to the listener.
                boolean data = mCheckData.get(position);
                ivCheck.setSelected(!data);
                mCheckData.set(position, !data);
                updateListener();
            }
        });

        tvDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete(position);
            }
        });

        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen receives the buy id as a string.
                int buyid = item.getBuyid();
                ActivityAppDetailActivity.actStart(getContext(), buyid + "", 1);
            }
        });
    }

    /**
     * Sets every flag to the given value, reports the new total, then redraws.
     */
    public void selectAll(boolean check) {
        for (int i = 0; i < mCheckData.size(); i++) {
            mCheckData.set(i, check);
        }
        updateListener();
        notifyDataSetChanged();
    }

    public void notifyDataSetChangeds() {
        mCheckData.clear();
        for (int i = 0; i < datas.size(); i++) {
            mCheckData.add(false);
        }
        notifyDataSetChanged();
    }

    /**
     * Sends one key built from the row position. For example, position 2 with buy id 57 sends
     * did[2] = 57.
     */
    private void delete(final int position) {
        Map<String, String> params = new HashMap<>();
        final SoftListBean.DataBean.GrouplistBean item = datas.get(position);
        params.put("did" + "[" + position + "]", item.getBuyid() + "");

        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants1.URL_DELETE_CART).create();
        client.requestPost(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String jsonData) {
                BaseResponse response = new Gson().fromJson(jsonData, BaseResponse.class);
                // The item is looked up again because datas may have changed while the request was
                // running. It is removed from both lists only on code 200 and only if it is still
                // present.
                int index = datas.indexOf(item);
                if (response.getCode() == 200 && index >= 0) {
                    datas.remove(index);
                    mCheckData.remove(index);
                    if (mListener != null) {
                        updateListener();
                    }
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                ToastUtil.showToast(ctx, R.string.network_connection_hint);
            }
        });
    }

    /**
     * Builds one did[i] key for each checked row. With no row checked it shows a hint and sends no
     * request.
     */
    public void deleteSelect() {
        Map<String, String> params = new HashMap<>();
        List<Integer> list = new ArrayList<>();
        for (int i = 0; i < mCheckData.size(); i++) {
            if (mCheckData.get(i)) {
                list.add(i);
                params.put("did" + "[" + i + "]", datas.get(i).getBuyid() + "");
            }
        }
        if (params.size() == 0) {
            ToastUtil.showToast(getContext(), R.string.please_choose_vehicle_first);
            return;
        }

        HttpClient client = new HttpClient.Builder().setUrl(SdkConstants1.URL_DELETE_CART).create();
        client.requestPost(params);
        client.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String jsonData) {
                BaseResponse response = new Gson().fromJson(jsonData, BaseResponse.class);
                if (response.getCode() == 200) {
                    // Walks from the end so that removing an entry does not shift the indexes
                    // still to be visited. For example, flags [T, F, T] remove index 2 and then
                    // index 0. The flags read here are those at response time.
                    for (int i = mCheckData.size() - 1; i >= 0; i--) {
                        if (mCheckData.get(i)) {
                            mCheckData.remove(i);
                            datas.remove(i);
                        }
                    }

                    if (mListener != null) {
                        updateListener();
                    }

                    notifyDataSetChanged();
                }
            }

            @Override
            public void onFailure(String errorResponse) {
                ToastUtil.showToast(ctx, R.string.network_connection_hint);
            }
        });
    }

    /**
     * Adds up the prices of the checked rows and skips empty ones. For example, "10.5" and "4"
     * give 14.5. parseDouble throws on text that is not a number. Calling getCheckedData also
     * fires onAllCheckData.
     */
    private void updateListener() {
        double data = 0.0;
        List<SoftListBean.DataBean.GrouplistBean> list0 = getCheckedData();
        for (SoftListBean.DataBean.GrouplistBean item : list0) {
            if (!TextUtils.isEmpty(item.getPrice())) {
                data = data + Double.parseDouble(item.getPrice());
            }
        }
        if (mListener != null) {
            mListener.onDataChange(data);
        }
    }

    /**
     * May be null; each use checks it first.
     */
    private OnDataChangeListener mListener;

    /**
     * onDataChange gets the sum of the checked prices. onAllCheckData gets true when every row is
     * checked and false when none is.
     */
    public interface OnDataChangeListener {
        void onDataChange(double data);

        void onAllCheckData(boolean isAllCheck);
    }

    public void setOnDataChangeListener(OnDataChangeListener listener) {
        mListener = listener;
    }

    /**
     * Returns the checked rows in list order. With some rows checked but not all, onAllCheckData
     * is not called. With an empty datas, 0 equals the size, so the first branch reports true.
     */
    public List<SoftListBean.DataBean.GrouplistBean> getCheckedData() {
        List<SoftListBean.DataBean.GrouplistBean> list = new ArrayList<>();
        int check = 0;
        for (int i = 0; i < datas.size(); i++) {
            if (mCheckData.get(i)) {
                check++;
                list.add(datas.get(i));
            }
        }
        if (check == datas.size()) {
            if (mListener != null) {
                mListener.onAllCheckData(true);
            }
        } else if (check == 0) {
            if (mListener != null) {
                mListener.onAllCheckData(false);
            }
        }
        return list;
    }
}
