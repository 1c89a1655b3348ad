package com.SoldeLor.nl100.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.SoldeLor.nl100.FlApplication;
import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.activity.LoginActivity;
import com.SoldeLor.nl100.activity.OrderActivity;
import com.SoldeLor.nl100.adapter.CartAdapter;
import com.SoldeLor.nl100.bean.SoftListBean;
import com.SoldeLor.nl100.dialog.CustomDialog;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.utils.ToastUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Store tab that lists the user's cart. Rows can be checked, deleted and checked out; the total of
 * the checked prices is shown under the list. The cart is read again each time the tab is shown.
 */
public class CartFragment extends Fragment implements View.OnClickListener {
    private ListView mLv;
    private TextView mTvSelectAll;
    private TextView mTvTotal;
    private CartAdapter mAdapter;
    /**
     * The adapter's own row list, so it is refilled in place and never reassigned.
     */
    private List<SoftListBean.DataBean.GrouplistBean> mData;
    /**
     * Last all-checked state the adapter reported; the select-all button toggles from it.
     */
    private boolean mIsAllCheck;

    public static CartFragment getInstance() {
        return new CartFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_cart, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        mLv = (ListView) inflate.findViewById(R.id.lv_cart);
        mTvSelectAll = (TextView) inflate.findViewById(R.id.tv_select_all);
        mTvTotal = (TextView) inflate.findViewById(R.id.tv_cart_total);
        mTvSelectAll.setOnClickListener(this);
        inflate.findViewById(R.id.tv_delete_select).setOnClickListener(this);
        inflate.findViewById(R.id.btn_checkout).setOnClickListener(this);

        mData = new ArrayList<>();
        mAdapter = new CartAdapter(getContext(), mData);
        mAdapter.setOnDataChangeListener(new CartAdapter.OnDataChangeListener() {
            @Override
            public void onDataChange(double data) {
                showTotal(data);
            }

            @Override
            public void onAllCheckData(boolean isAllCheck) {
                mIsAllCheck = isAllCheck;
                mTvSelectAll.setSelected(isAllCheck);
            }
        });
        mLv.setAdapter(mAdapter);
        showTotal(0);
    }

    private void showTotal(double total) {
        mTvTotal.setText(getString(R.string.storemqtt_total, total));
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Fired only when a show/hide transaction changes visibility, so the cart is read again
        // each time the tab is shown.
        if (!hidden) {
            initData();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    /**
     * Reads the cart. The answer has the shape of SoftListBean; the rows of all its groups are
     * listed together, and every check is cleared.
     */
    private void initData() {
        if (mAdapter == null) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_VIEW_TO_CART)
                .create();
        httpClient.requestGet(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String string) {
                if (!isAdded()) {
                    return;
                }
                SoftListBean softListBean = new Gson().fromJson(string, SoftListBean.class);
                if (softListBean.getCode() == 200) {
                    mData.clear();
                    List<SoftListBean.DataBean> list = softListBean.getData();
                    if (list != null) {
                        for (SoftListBean.DataBean dataBean : list) {
                            if (dataBean.getGrouplist() != null) {
                                mData.addAll(dataBean.getGrouplist());
                            }
                        }
                    }
                    // Resizes the check flags to the new rows and clears them, so the total
                    // starts again from zero.
                    mAdapter.notifyDataSetChangeds();
                    mIsAllCheck = false;
                    mTvSelectAll.setSelected(false);
                    showTotal(0);
                } else if (softListBean.getCode() == 401) {
                    showLoginDialog();
                }
            }

            @Override
            public void onFailure(String error) {
                if (isAdded()) {
                    ToastUtil.showToast(getActivity(), R.string.network_connection_hint);
                }
            }
        });
    }

    /**
     * Asks whether to log in; OK closes every screen and opens login.
     */
    private void showLoginDialog() {
        final Activity activity = getActivity();
        final CustomDialog dialog = new CustomDialog(activity);
        dialog.show();
        dialog.setHintText(getString(R.string.whether_to_login));
        dialog.setLeftButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_ok, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes every open activity before opening login, as AppTypeActivity does.
                FlApplication.sInstance.finishAllActivity();
                LoginActivity.actStart(activity);
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_select_all:
                mAdapter.selectAll(!mIsAllCheck);
                break;
            case R.id.tv_delete_select:
                mAdapter.deleteSelect();
                break;
            case R.id.btn_checkout:
                List<SoftListBean.DataBean.GrouplistBean> checked = mAdapter.getCheckedData();
                if (checked.size() == 0) {
                    ToastUtil.showToast(getActivity(), R.string.please_choose_vehicle_first);
                    return;
                }
                OrderActivity.actStart(getActivity(), new ArrayList<>(checked));
                break;
            default:
                break;
        }
    }
}
