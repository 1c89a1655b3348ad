/*
 * Base PopupWindow for subclasses that look up child views in their content view through
 * findViewById.
 */
package com.SoldeLor.nl100.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow {
    protected View mContentView;
    public Context context;
    public BasePopupWindow(){
        super();
    }

    public BasePopupWindow(View contentView) {
        super(contentView);
    }

    public BasePopupWindow(int width, int height) {
        super(width, height);
    }

    /**
     * This is the only constructor that stores mContentView, which findViewById reads. It also
     * makes the window focusable and dismissable by outside touches, which needs a background
     * drawable, so a transparent one is set.
     */
    public BasePopupWindow(View contentView, int width, int height) {
        super(contentView, width, height, true);
        mContentView = contentView;
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public BasePopupWindow(View contentView, int width, int height, boolean focusable) {
        super(contentView, width, height, focusable);
    }

    public BasePopupWindow(Context context) {
        super(context);
    }

    public BasePopupWindow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BasePopupWindow(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Searches only the stored content view. Subclasses built with another constructor must assign
     * mContentView themselves first.
     */
    public View findViewById(int id) {
        return mContentView.findViewById(id);
    }
}
