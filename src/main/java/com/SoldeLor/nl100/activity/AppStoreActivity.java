/*
 * Hosts the app store's three tabs, product, cart and purchased, as fragments in one container,
 * with the tab views kept in the same order as the fragments. initView must run first, because
 * setIndicator and onClick index into the tab views. A tab click finds the position of the tapped
 * view and switches to that fragment. setIndicator moves the selected state and records the
 * current page.
 */
package com.SoldeLor.nl100.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.fragment.CartFragment;
import com.SoldeLor.nl100.fragment.ProductFragment;
import com.SoldeLor.nl100.fragment.PurchasedFragment;

import java.util.ArrayList;
import java.util.List;

public class AppStoreActivity extends BaseActivity implements View.OnClickListener {

    private List<Fragment> mFragments = null;
    private FragmentManager fragmentManager;
    private List<View> mViews;
    private int mCurrentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_store);
        initView();
        initFragments(0);
        setIndicator(0);
    }

    private void initView() {
        mTitle.tvTitle.setText(R.string.app_store);
        View view_product = findViewById(R.id.ll_product);
        View view_cart = findViewById(R.id.ll_cart);
        View view_purchased = findViewById(R.id.ll_purchased);
        mViews = new ArrayList<>();
        mViews.add(view_product);
        mViews.add(view_cart);
        mViews.add(view_purchased);
        view_product.setOnClickListener(this);
        view_cart.setOnClickListener(this);
        view_purchased.setOnClickListener(this);
    }


    private void initFragments(int index) {
        // Setting the current page first makes the setWhichFragmentShow call at the end return at
        // once, since the show and hide were already done in this transaction.
        mCurrentPage = index;
        fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        mFragments = new ArrayList<>();
        mFragments.add(ProductFragment.getInstance());
        mFragments.add(CartFragment.getInstance());
        mFragments.add(PurchasedFragment.getInstance());

        int fragmentSize = mFragments.size();
        for (int i = 0; i < fragmentSize; i++) {
            transaction.add(R.id.fl_store_activity, mFragments.get(i));
        }

        for (int i = 0; i < mFragments.size(); i++) {
            if (i == index) {
                transaction.show(mFragments.get(i));
            } else {
                transaction.hide(mFragments.get(i));
            }
        }
        // Allows the commit after state is saved, at the cost of the change not being kept in that
        // saved state.
        transaction.commitAllowingStateLoss();

        setWhichFragmentShow(index);
    }


    /**
     * Shows the fragment at the given index and hides the others.
     *
     * @param index page to show
     */
    public void setWhichFragmentShow(int index) {
        // Tapping the current tab does nothing.
        if (index == mCurrentPage) {
            return;
        }
        if (fragmentManager == null) {
            fragmentManager = getSupportFragmentManager();
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // setIndicator updates mCurrentPage before the transaction is built.
        setIndicator(index);
        for (int i = 0; i < mFragments.size(); i++) {
            if (index == i) {
                Fragment fragment = mFragments.get(i);
                // Only fragments whose visibility differs are touched: going from 0 to 2 shows
                // fragment 2 and hides fragment 0, leaving the already hidden fragment 1 alone.
                if (fragment.isAdded() && fragment.isHidden()) {
                    transaction.show(fragment);
                }
            } else {
                Fragment fragment = mFragments.get(i);
                if (fragment.isAdded() && !fragment.isHidden()) {
                    transaction.hide(fragment);
                }
            }
        }
        transaction.commit();
    }

    /**
     * The index must be 0 to 2 to match the three tab views, and mCurrentPage must already be
     * valid, which holds at start because it is 0.
     */
    public void setIndicator(int index) {
        mViews.get(mCurrentPage).setSelected(false);
        mViews.get(index).setSelected(true);
        mCurrentPage = index;
    }

    @Override
    public void onClick(View v) {
        for (int i = 0; i < mViews.size(); i++) {
            // Matches by identity against the three tab views, so clicks are resolved by position,
            // not by view id.
            if (mViews.get(i) == v) {
                setWhichFragmentShow(i);
            }
        }
    }


}
