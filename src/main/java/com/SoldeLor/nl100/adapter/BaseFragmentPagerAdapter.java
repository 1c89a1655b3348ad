/*
 * Keeps its own fragment and title lists, copied from the caller's lists, and serves them to the
 * pager. Every change calls notifyDataSetChanged, and because getItemPosition always answers
 * POSITION_NONE, the pager rebuilds all pages each time.
 */
package com.SoldeLor.nl100.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Pager of fragments whose pages and titles can be replaced while it is shown.
 */
public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private final List<Fragment> mFragments = new ArrayList<>();
    private final List<String> mTitles = new ArrayList<>();

    public BaseFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // Only the visible fragment is moved to the resumed state; the others stop at started.
        super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        if (fragments != null) {
            mFragments.addAll(fragments);
        }
    }

    public void setNotifyTile(List<String> titles) {
        mTitles.clear();
        if (titles != null) {
            mTitles.addAll(titles);
        }
        notifyDataSetChanged();
    }

    public void removeAllFragment() {
        mFragments.clear();
        notifyDataSetChanged();
    }

    public void addFragments(List<Fragment> fragments) {
        mFragments.addAll(fragments);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return mFragments.get(position);
    }

    @Override
    public int getCount() {
        return mFragments.size();
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // Tells the pager that no existing page keeps its place, so replaced fragments are shown
        // instead of stale ones.
        return POSITION_NONE;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Pages without a title get an empty string; for example, page 3 gets one when only two
        // titles were set.
        return position < mTitles.size() ? mTitles.get(position) : "";
    }
}
