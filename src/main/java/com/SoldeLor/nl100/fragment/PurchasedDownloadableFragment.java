/*
 * Tab page that lists unexpired purchases through DownloadAdapter. It fetches nothing itself and
 * shows whatever the parent pager passes to getData. The adapter and its backing list are created
 * while the view is built.
 */
package com.SoldeLor.nl100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.DownloadAdapter;
import com.SoldeLor.nl100.net.response.PurchasedResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PurchasedDownloadableFragment extends BaseFrament implements View.OnClickListener {

    private ListView mLvDownload;
    private TextView tvDownloadAll;
    private List<PurchasedResponse.DataBean.UnexpiredBean> UnexpiredData;
    private DownloadAdapter UnexpiredAdapter;

    public static PurchasedDownloadableFragment getInstance() {
        return new PurchasedDownloadableFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_purchaseds, container, false);
        initView(inflate);
        return inflate;
    }

    private void initView(View inflate) {
        mLvDownload = (ListView) inflate.findViewById(R.id.lv_download_app);
        tvDownloadAll = (TextView) inflate.findViewById(R.id.tv_download_all);
        tvDownloadAll.setOnClickListener(this);
        tvDownloadAll.setText(R.string.download_all);
        initData();
    }

    /**
     * getData relies on UnexpiredAdapter, so it may only be called after onCreateView has run.
     */
    private void initData() {
        UnexpiredData = new ArrayList<>();
        UnexpiredAdapter = new DownloadAdapter(getActivity(), UnexpiredData);
        mLvDownload.setAdapter(UnexpiredAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_download_all:
                break;
            default:
                break;
        }
    }

    /**
     * Replaces all rows with the given list. Because of the unchecked cast the caller must pass
     * UnexpiredBean items, as PurchasedFragment does with getUnexpired().
     */
    @Override
    public void getData(List<?> list) {
        UnexpiredAdapter.clear();
        UnexpiredAdapter.addAll((Collection<? extends PurchasedResponse.DataBean.UnexpiredBean>) list);
    }
}
