/*
 * Tab page that lists expired purchases through OuttimeAdapter, using the same layout as the
 * downloadable page but its own row adapter and a button labelled full_renewal. Its rows come only
 * from the parent's getData calls.
 */
package com.SoldeLor.nl100.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.adapter.OuttimeAdapter;
import com.SoldeLor.nl100.net.response.PurchasedResponse;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class PurchasedExpiredFragment extends BaseFrament implements View.OnClickListener {

    private ListView mLvDownload;
    private TextView tvDownloadAll;
    private List<PurchasedResponse.DataBean.ExpiredBean> mOuttimeData;
    private OuttimeAdapter mOuttimeAdapter;

    public static PurchasedExpiredFragment getInstance() {
        return new PurchasedExpiredFragment();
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
        // The layout is shared with the downloadable page, so this button text is what tells the
        // two pages apart.
        tvDownloadAll.setText(R.string.full_renewal);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initData() {
        mOuttimeData = new ArrayList<>();
        mOuttimeAdapter = new OuttimeAdapter(getActivity(), mOuttimeData);
        mLvDownload.setAdapter(mOuttimeAdapter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

    /**
     * Clears and refills the adapter; the list must hold ExpiredBean items, which
     * PurchasedFragment passes from getExpired(), and onCreateView must already have created
     * mOuttimeAdapter.
     */
    @Override
    public void getData(List<?> list) {
        mOuttimeAdapter.clear();
        mOuttimeAdapter.addAll((Collection<? extends PurchasedResponse.DataBean.ExpiredBean>) list);
    }
}
