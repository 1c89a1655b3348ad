/*
 * Styles the tabs of a TabLayout. setCustomViews gives each of the first mData.size() tabs an
 * inflated label-and-marker view, highlighting the selected one and greying the rest.
 * changeTabSelect and changeTabNormal switch a tab between these looks with a 200 ms grow or
 * shrink and fade. changeTabNormal does no null check on the custom view, so setCustomViews must
 * have run first. The remaining methods resize tab children through reflection on TabLayout's
 * private tab strip, so the indicator width follows the given margins, either after layout or at
 * once.
 */
package com.SoldeLor.nl100.utils;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.SoldeLor.nl100.R;
import com.SoldeLor.nl100.net.response.SoftResponse;
import com.google.android.material.tabs.TabLayout;

import java.lang.reflect.Field;
import java.util.List;

public class TabLayoutAnimUtils {
    /**
     * The list only sets how many tabs are customized and its items are not read here, so the
     * TabLayout must already hold at least that many tabs.
     */
    private List<SoftResponse.DataBean> mData;
    private TabLayout mTabLayout;
    private Context mContext;


    public TabLayoutAnimUtils(Context mContext, TabLayout mTabLayout, List<SoftResponse.DataBean> mData) {
        this.mContext = mContext;
        this.mTabLayout = mTabLayout;
        this.mData = mData;
    }

    public void setCustomViews() {
        int currentPosition = mTabLayout.getSelectedTabPosition();
        for (int i = 0; i < mData.size(); i++) {
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            // The label is copied from the tab's existing text, so tab titles must be set before
            // this call.
            tab.setCustomView(getTabView(i, currentPosition, mTabLayout.getTabAt(i)));
            if (i == currentPosition){
                changeTabSelect(tab);
            }else {
                changeTabNormal(tab);
            }
        }
    }

    private View getTabView(int i, int currentPosition, TabLayout.Tab tab) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.store_tab_item, null);
        TextView mTabTextView = view.findViewById(R.id.tab_item_textview);
        mTabTextView.setText(tab.getText());
        mTabTextView.setSelected(i == currentPosition);
        mTabTextView.setTextColor(i == currentPosition ? mContext.getResources().getColor(R.color.main_color) : mContext.getResources().getColor(R.color.gray_999));
        ImageView iv_target = view.findViewById(R.id.iv_target);
        iv_target.setVisibility(i == currentPosition ?View.VISIBLE: View.GONE);
        return view;
    }

    public void changeTabSelect(TabLayout.Tab tab) {
        final View customView = tab.getCustomView();
        // Returns quietly for a tab with no custom view, such as before setCustomViews has run.
        if (customView == null) {
            return;
        }
        TextView tabTextView = customView.findViewById(R.id.tab_item_textview);
        tabTextView.setSelected(true);
        tabTextView.setTextColor( mContext.getResources().getColor(R.color.main_color));
        ImageView iv_target = customView.findViewById(R.id.iv_target);
        iv_target.setVisibility(View.VISIBLE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(customView, "", 1f, 1.1f).setDuration(200);
        //开始动画
        objectAnimator.start();
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPlayTime = (float) animation.getAnimatedValue();
                // Scale runs from 1 to 1.1 and alpha follows 0.5 + (v − 1) × 5, climbing from 0.5
                // at the start to 1.0 at full size; v = 1.05 gives 0.75.
                customView.setAlpha(0.5f+(currentPlayTime-1f)*5f);
                customView.setScaleX((float) animation.getAnimatedValue());
                customView.setScaleY((float) animation.getAnimatedValue());
            }
        });
    }

    public void changeTabNormal(TabLayout.Tab tab) {
        final View view = tab.getCustomView();
        // The tab must already carry a custom view from setCustomViews, as there is no null check
        // here.
        TextView mTabTextView =view.findViewById(R.id.tab_item_textview);
        mTabTextView.setSelected(false);
        mTabTextView.setTextColor(mContext.getResources().getColor( R.color.gray_999));
        ImageView iv_target = view.findViewById(R.id.iv_target);
        iv_target.setVisibility(View.GONE);
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "", 1f, 0.9f).setDuration(200);
        //开始动画
        objectAnimator.start();
        objectAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float currentPlayTime = (float) animation.getAnimatedValue();
                // Scale falls from 1 to 0.9 while alpha follows 1 − (1 − v) × 5, reaching 0.5 at
                // 0.9; v = 0.95 gives 0.75.
                view.setAlpha(1f-(1f-currentPlayTime)*5f);
                view.setScaleX((float) animation.getAnimatedValue());
                view.setScaleY((float) animation.getAnimatedValue());
            }
        });
    }

    /**
     * 动态设置tabLayout的下划线宽度,setPadding|setMargin|setMargin
     * @param margin 左右外边距，为0时使用50
     */
    public void changeTabIndicatorWidth(final TabLayout tabs, final int margin) {
        // Posting defers the work until the TabLayout has been laid out, so text widths are
        // usually known by then.
        tabs.post(new Runnable() {
            @Override
            public void run() {
                Field tabStrip;
                try {
                    // Reads TabLayout's private tab strip and each tab view's text field by name;
                    // if either field is absent in the library in use, the exception is printed
                    // and nothing changes.
                    tabStrip = tabs.getClass().getDeclaredField("mTabStrip");
                    tabStrip.setAccessible(true);
                    LinearLayout llTab = (LinearLayout) tabStrip.get(tabs);
                    // The margin is applied as raw pixels on each side, and 0 falls back to 50 px.
                    int left = (margin == 0 ? 50 : margin);
                    for (int i = 0; i < llTab.getChildCount(); i++) {
                        View child = llTab.getChildAt(i);
                        Field field = child.getClass().getDeclaredField("mTextView");
                        field.setAccessible(true);
                        TextView textView = (TextView)field.get(child);
                        child.setPadding(0, 0, 0, 0);
                        // Each tab is narrowed to its text width so the indicator spans just the
                        // label; a width of 0 means not yet laid out, so the text is measured
                        // unconstrained instead.
                        int width = textView.getWidth();
                        if (width == 0) {
                            textView.measure(0, 0);
                            width = textView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) child.getLayoutParams();
                        params.width = width;
                        params.leftMargin = left;
                        params.rightMargin = left;
                        child.setLayoutParams(params);
                        child.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }
            }
        });
    }

    /**
     * 动态设置tabLayout的下划线宽度,紧贴
     */
    public void changeTabIndicatorWidth(TabLayout tabs) {
        changeTabIndicatorWidth(tabs, 0);
    }

    /**
     * Unlike changeTabIndicatorWidth, this runs at once and takes margins in dp, converted with
     * the system display metrics, e.g. 10 dp is 30 px at density 3.
     */
    public void setIndicatorWidth(TabLayout tabLayout, int marginLeft, int marginRight) {
        Class<?> tabLayoutClass = tabLayout.getClass();
        Field tabStrip = null;
        try {
            tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return;
        }

        tabStrip.setAccessible(true);
        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabLayout);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginLeft, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginRight, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 shares the strip evenly among all tabs, then the margins trim
            // each tab's share, which narrows its indicator.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                            0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
