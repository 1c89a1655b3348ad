// Stand-in for MPAndroidChart (com.github.mikephil.charting), written from this app's callers; not the library's code.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;

import java.util.ArrayList;
import java.util.List;

/**
 * One line of a LineChart: its entries (in rising x) and how the line is drawn. Line width is in
 * dp, the fill alpha is 0 to 255.
 */
public class LineDataSet {

    /**
     * How consecutive points are joined.
     */
    public enum Mode {
        LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER
    }

    private final List<Entry> mEntries;
    private String mLabel;
    private int mColor = Color.rgb(140, 234, 255);
    private float mLineWidth = 2.5f;
    private boolean mDrawCircles = true;
    private boolean mDrawValues = true;
    private Mode mMode = Mode.LINEAR;
    private boolean mDrawFilled = false;
    private int mFillColor = Color.rgb(140, 234, 255);
    private int mFillAlpha = 85;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> yVals, String label) {
        mEntries = yVals == null ? new ArrayList<Entry>() : yVals;
        mLabel = label;
    }

    public List<Entry> getValues() {
        return mEntries;
    }

    public int getEntryCount() {
        return mEntries.size();
    }

    public Entry getEntryForIndex(int index) {
        return mEntries.get(index);
    }

    public boolean addEntry(Entry e) {
        if (e == null) {
            return false;
        }
        return mEntries.add(e);
    }

    public void clear() {
        mEntries.clear();
    }

    public void setLabel(String label) {
        mLabel = label;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColor(int color) {
        mColor = color;
    }

    public int getColor() {
        return mColor;
    }

    /**
     * Sets the line width in dp, kept between 0.2 and 10.
     */
    public void setLineWidth(float width) {
        if (width < 0.2f) {
            width = 0.2f;
        }
        if (width > 10f) {
            width = 10f;
        }
        mLineWidth = width;
    }

    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public boolean isDrawCirclesEnabled() {
        return mDrawCircles;
    }

    public void setDrawValues(boolean enabled) {
        mDrawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return mDrawValues;
    }

    public void setMode(Mode mode) {
        mMode = mode;
    }

    public Mode getMode() {
        return mMode;
    }

    /**
     * Whether the area between the line and the axis is filled.
     */
    public void setDrawFilled(boolean filled) {
        mDrawFilled = filled;
    }

    public boolean isDrawFilledEnabled() {
        return mDrawFilled;
    }

    public void setFillColor(int color) {
        mFillColor = color;
    }

    public int getFillColor() {
        return mFillColor;
    }

    public void setFillAlpha(int alpha) {
        mFillAlpha = alpha;
    }

    public int getFillAlpha() {
        return mFillAlpha;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    public YAxis.AxisDependency getAxisDependency() {
        return mAxisDependency;
    }
}
