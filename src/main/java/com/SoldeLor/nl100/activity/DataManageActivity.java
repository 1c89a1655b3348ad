/*
 * Hosts three tabs, for images, apps and video, in a ViewPager tied to a TabLayout, with one
 * fragment per tab. The activity tracks the selected tab so that a back press goes to that tab's
 * fragment first. The activity closes only when the fragment's onBackPressed returns true.
 * MyPagerAdapter keeps its fragment list up to date so getMyFragment returns the instance the
 * pager is showing.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.fragment.AppFragment;
import com.SoldeLor.nl100.fragment.ImageFragment;
import com.SoldeLor.nl100.fragment.VideoFragment;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

public class DataManageActivity extends BaseActivity {
    private TabLayout mTl;
    private ViewPager mVp;
    private MyPagerAdapter mFragmentAdapter;
    /**
     * Starts at 0 to match the pager's first page, and changes only in the tab selection listener
     * below.
     */
    private int tabSelectedPosition = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isMainActivity = false;
        setContentView(R.layout.activity_data_manage);
        initView();
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.data_manage);
        mTl = (TabLayout) findViewById(R.id.tl_data_manage);
        mVp = (ViewPager) findViewById(R.id.vp_data_manage);
        mFragmentAdapter = new MyPagerAdapter(getSupportFragmentManager(), getTabRegion());
        mVp.setAdapter(mFragmentAdapter);
        // Tab titles come from the adapter's getPageTitle, which returns the entries of
        // getTabRegion.
        mTl.setupWithViewPager(mVp);
        mTl.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                tabSelectedPosition = tab.getPosition();
                mVp.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * The order here, images then apps then video, must match the fragment order in MyPagerAdapter
     * and the casts in onBackPressed.
     */
    public List<String> getTabRegion() {
        List<String> regionList = new ArrayList<>();
        regionList.add(getString(R.string.images));
        regionList.add(getString(R.string.apps));
        regionList.add(getString(R.string.video));
        return regionList;
    }

    @Override
    public void onBackPressed() {
        boolean isBackHomePage = false;
        Fragment fragment = mFragmentAdapter.getMyFragment(tabSelectedPosition);
        // Each cast relies on the fixed fragment order. A position outside 0 to 2 leaves the flag
        // false, so that back press is consumed.
        switch (tabSelectedPosition) {
            case 0:
                ImageFragment imageFragment = (ImageFragment) fragment;
                isBackHomePage = imageFragment.onBackPressed();
                break;
            case 1:
                AppFragment appFragment = (AppFragment) fragment;
                isBackHomePage = appFragment.onBackPressed();
                break;
            case 2:
                VideoFragment videoFragment = (VideoFragment) fragment;
                isBackHomePage = videoFragment.onBackPressed();
                break;
        }
        // A false result means the fragment handled the back press itself, so the activity stays.
        if (isBackHomePage) {
            super.onBackPressed();
        }
    }

    class MyPagerAdapter extends FragmentPagerAdapter {
        private List<String> titles;
        private List<Fragment> fragments;

        /**
         * The fragments are created up front. getMyFragment returns these list entries, which
         * instantiateItem replaces with the fragments the pager actually displays.
         */
        public MyPagerAdapter(FragmentManager fm, List<String> titles) {
            super(fm);
            this.titles = titles;
            fragments = new ArrayList<>();
            fragments.add(new ImageFragment());
            fragments.add(new AppFragment());
            fragments.add(new VideoFragment());
        }

        @Override
        public Fragment getItem(int position) {
            // The FragmentManager calls this only when it has no fragment for the position yet;
            // otherwise it reuses its own fragment.
            Fragment fragment = fragments.get(position);
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The returned fragment may be one the FragmentManager restored, not one from the
            // list. Writing it back keeps getMyFragment pointing at the live fragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the title list; its three titles pair with the three
            // fragments built in the constructor.
            return titles.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        /**
         * get your fragment
         */
        Fragment getMyFragment(int position) {
            return fragments.get(position);
        }
    }
}
