// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers; not the library's code.
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * What all chart parts (axes, legend, description) share: shown or not, text colour and text
 * size. Text sizes are kept in dp; the chart turns them into pixels when it draws.
 */
public abstract class ComponentBase {

    protected boolean mEnabled = true;
    protected int mTextColor = Color.BLACK;
    protected float mTextSize = 10f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public int getTextColor() {
        return mTextColor;
    }

    /**
     * Sets the text size in dp, kept between 6 and 24.
     */
    public void setTextSize(float size) {
        if (size > 24f) {
            size = 24f;
        }
        if (size < 6f) {
            size = 6f;
        }
        mTextSize = size;
    }

    /**
     * The text size in dp.
     */
    public float getTextSize() {
        return mTextSize;
    }
}
