// Stand-in for SwipeMenuListView (com.baoyz.swipemenulistview), written from this app's callers; not the library's code.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * One item of a row's swipe menu: a box of the given width (px) with a background and a title.
 * The title size is in sp, as TextView.setTextSize takes it.
 */
public class SwipeMenuItem {

    private final Context mContext;
    private String mTitle;
    private Drawable mBackground;
    private int mTitleColor;
    private int mTitleSize;
    private int mWidth;

    public SwipeMenuItem(Context context) {
        mContext = context;
    }

    /**
     * Sets the background from a drawable or colour resource.
     */
    public void setBackground(int resId) {
        mBackground = mContext.getResources().getDrawable(resId);
    }

    public Drawable getBackground() {
        return mBackground;
    }

    public void setWidth(int width) {
        mWidth = width;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitleSize(int titleSize) {
        mTitleSize = titleSize;
    }

    public int getTitleSize() {
        return mTitleSize;
    }

    public void setTitleColor(int titleColor) {
        mTitleColor = titleColor;
    }

    public int getTitleColor() {
        return mTitleColor;
    }
}
