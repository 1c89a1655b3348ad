/*
 * Two-tab purchase screen: a TabLayout bound to a ViewPager whose pages are the downloadable and
 * expired list fragments. When the fragment is shown after being hidden, it requests the purchase
 * list and, on code 200, hands the unexpired items to page 0 and the expired items to page 1. Tab
 * titles, page fragments and that data split all rely on the same fixed order. Each tab uses a
 * custom tab_item view that is restyled when selection changes.
 */
package com.SoldeLor.nl100.fragment;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.HttpCallBack;
import com.SoldeLor.nl100.net.HttpClient;
import com.SoldeLor.nl100.net.SdkConstants1;
import com.SoldeLor.nl100.net.response.PurchasedResponse;
import com.SoldeLor.nl100.utils.DensityUtil;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchasedFragment extends Fragment implements View.OnClickListener {

    private int tabSelectedPosition = 0;
    private TabLayout mTl;
    private ViewPager vpCar;
    private List<String> title = new ArrayList<>();
    /**
     * Index 0 is the downloadable page and index 1 the expired page; initData depends on this
     * order.
     */
    private List<BaseFrament> fragments;

    public static PurchasedFragment getInstance() {
        return new PurchasedFragment();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_purchased, container, false);
        initView(inflate);
        return inflate;
    }

    /**
     * Called when the hidden state changes through hide/show, so data loads each time the fragment
     * becomes visible again, not from onCreateView.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            initData();
        }
    }

    private void initData() {
        // The request carries no parameters.
        Map<String, String> map = new HashMap<>();
        HttpClient httpClient = new HttpClient.Builder()
                .setUrl(SdkConstants1.URL_PURCHASED)
                .create();
        httpClient.requestGet(map);
        httpClient.setHttpListener(new HttpCallBack() {
            @Override
            public void onSuccess(String string) {
                PurchasedResponse purchasedResponse = new Gson().fromJson(string, PurchasedResponse.class);
                if (purchasedResponse.getCode() == 200) {
                    // Skips handing data on when the pages have not been built by initView yet.
                    if (fragments != null && fragments.size() == 2) {
                        fragments.get(0).getData(purchasedResponse.getData().getUnexpired());
                        fragments.get(1).getData(purchasedResponse.getData().getExpired());
                    }
                }
            }

            @Override
            public void onFailure(String error) {

            }
        });
    }

    private void initView(View inflate) {
        mTl = (TabLayout) inflate.findViewById(R.id.tl_car);
        vpCar = (ViewPager) inflate.findViewById(R.id.vp_car);
        // Linking before an adapter exists is allowed; the tabs are created from the adapter's
        // page titles once setAdapter runs below.
        mTl.setupWithViewPager(vpCar);
        // A tab has no custom view until one is attached, so each callback attaches tab_item
        // first, because updateTabTextView reads tab_item_textview from it.
        mTl.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelectedPosition = tab.getPosition();
                View view;
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_item);
                    view = tab.getCustomView();
                }
                updateTabTextView(tab, true);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                View view;
                if (tab.getCustomView() == null) {
                    tab.setCustomView(R.layout.tab_item);
                    view = tab.getCustomView();
                }
                updateTabTextView(tab, false);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Title order must match getFragments: downloadable first, expired second.
        title.add(getString(R.string.downloadable));
        title.add(getString(R.string.expireds));

        fragments = getFragments();
        vpCar.setAdapter(new MyPagerAdapter(getChildFragmentManager(), title, fragments));

        // Runs after setAdapter so the tabs exist, and styles every tab once, since the listener
        // only fires on later selection changes.
        for (int i = 0; i < mTl.getTabCount(); i++) {
            TabLayout.Tab tabAt = mTl.getTabAt(i);
            View customView = tabAt.getCustomView();
            if (customView == null) {
                tabAt.setCustomView(R.layout.tab_item);
                customView = tabAt.getCustomView();
            }
            if (i == mTl.getSelectedTabPosition()) {
                updateTabTextView(mTl.getTabAt(mTl.getSelectedTabPosition()), true);
            } else {
                updateTabTextView(mTl.getTabAt(i), false);
            }
            customView.invalidate();
        }
    }

    public List<BaseFrament> getFragments() {
        List<BaseFrament> fragments = new ArrayList<>();
        fragments.add(PurchasedDownloadableFragment.getInstance());
        fragments.add(PurchasedExpiredFragment.getInstance());
        return fragments;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 改变TextView的样式
     */
    private void updateTabTextView(TabLayout.Tab tab, boolean isSelect) {
        // Both states use half the screen width (540 px on a 1080 px screen, so two tabs fill the
        // row), a normal typeface and the same size; only the colour differs, main_color when
        // selected and dy_black otherwise.
        if (isSelect) {
            // 选中了，设置选中的大小和颜色
            TextView tvTabSelect = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            tvTabSelect.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            tvTabSelect.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvTabSelect.setText(tab.getText());
            tvTabSelect.setText(tab.getText());
            tvTabSelect.setTextColor(getResources().getColor(R.color.main_color));
            tvTabSelect.setBackgroundColor(Color.TRANSPARENT);

            // getDimension returns pixels and setTextSize takes sp by default, so the value is
            // converted with px2sp first.
            tvTabSelect.setTextSize(DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.bar_sels_text_size)));
        } else {
            // 没有选中，设置默认样式
            TextView tvTabSelect = (TextView) tab.getCustomView().findViewById(R.id.tab_item_textview);
            tvTabSelect.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tvTabSelect.setLayoutParams(new LinearLayout.LayoutParams(DensityUtil.getScreenWidth(getContext()) / 2, ViewGroup.LayoutParams.MATCH_PARENT));
            tvTabSelect.setText(tab.getText());
            tvTabSelect.setTextColor(getResources().getColor(R.color.dy_black));
            tvTabSelect.setBackgroundColor(Color.TRANSPARENT);
            tvTabSelect.setTextSize(DensityUtil.px2sp(getContext(), getResources().getDimension(R.dimen.bar_sels_text_size)));
        }
    }

    /**
     * getItem reads the fragment list and getCount the title list, so both lists must be the same
     * length.
     */
    class MyPagerAdapter extends FragmentPagerAdapter {

        private List<BaseFrament> fragments;
        private List<String> TitleTypes;

        public MyPagerAdapter(FragmentManager supportFragmentManager, List<String> list, List<BaseFrament> fragments) {
            super(supportFragmentManager);
            TitleTypes = list;
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return TitleTypes.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return TitleTypes.get(position);
        }

        Fragment getMyFragment(int position) {
            return fragments.get(position);
        }

        /**
         * FragmentPagerAdapter uses this id to find a fragment it already created, so titles must
         * differ; two equal titles would map to one fragment.
         */
        @Override
        public long getItemId(int position) {
            return TitleTypes.get(position).hashCode();
        }

        /**
         * POSITION_NONE makes the ViewPager treat every page as removed whenever
         * notifyDataSetChanged is called, so all pages are added again.
         */
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            default:
                break;
        }
    }

}
