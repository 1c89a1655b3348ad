/*
 * Draws a speedometer-style dial for one value on a scale from mMin to mMax. The three setters
 * store a value and call postInvalidate(), so they may be called from any thread, and the next
 * draw picks the value up. onDraw works out all the geometry again on every draw from the current
 * size and padding. It draws the dial arc first, then the ticks and labels, then the needle, then
 * the value text. The needle position is the value's share of the range, mapped onto the sweep.
 */
package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.SoldeLor.nl100.R;

import java.util.Locale;

/**
 * Dashboard of a live data row: a 240-degree dial from min (lower left) to max (lower right) with
 * ten scale steps, a needle at the current value and the value with its unit under the centre.
 * Values outside the range put the needle at the nearest end.
 */
public class ChartView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so 150 degrees is lower left, and 150 + 240 =
     * 390, or 30 degrees, is lower right. This leaves a 120-degree gap at the bottom for the value
     * text.
     */
    private static final float START_ANGLE = 150f;
    private static final float SWEEP_ANGLE = 240f;
    /**
     * Ten intervals give eleven marks; with the default 0..100, the marks are 10 apart.
     */
    private static final int STEPS = 10;
    private static final int DEFAULT_SIZE_DP = 200;

    private final Paint mDialPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mScalePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mNeedlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    /**
     * Cached because the dp sizes in measuring and drawing are converted with it.
     */
    private final float mDensity;

    private int mMin = 0;
    private int mMax = 100;
    private float mVelocity;
    private String mUnit = "";

    public ChartView(Context context) {
        this(context, null);
    }

    public ChartView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChartView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        int mainColor = getResources().getColor(R.color.main_color);
        mDialPaint.setStyle(Paint.Style.STROKE);
        mDialPaint.setStrokeWidth(8 * mDensity);
        mDialPaint.setColor(mainColor);
        mScalePaint.setStrokeWidth(mDensity);
        mScalePaint.setColor(Color.DKGRAY);
        mScalePaint.setTextAlign(Paint.Align.CENTER);
        // scaledDensity makes the labels follow the user's font-size setting, not only the screen
        // density.
        mScalePaint.setTextSize(10 * getResources().getDisplayMetrics().scaledDensity);
        mNeedlePaint.setColor(Color.rgb(0xFF, 0x40, 0x81));
        mNeedlePaint.setStrokeWidth(3 * mDensity);
        mNeedlePaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setColor(mainColor);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Sets the scale ends; the labels show these whole numbers.
     */
    public void setMinAndMax(int min, int max) {
        mMin = min;
        mMax = max;
        postInvalidate();
    }

    /**
     * Sets the value the needle points at.
     */
    public void setVelocity(float velocity) {
        mVelocity = velocity;
        postInvalidate();
    }

    public void setUnit(String unit) {
        mUnit = unit == null ? "" : unit;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 200 dp is what resolveSize returns for wrap_content; an exact spec wins, and an AT_MOST
        // spec caps it.
        int size = (int) (DEFAULT_SIZE_DP * mDensity);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Subtracting the full stroke width keeps the half of the stroke that lies outside the
        // path inside the view. Example: a 400x400 px view with no padding at density 2 gives 200
        // - 16 = 184 px.
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mDialPaint.getStrokeWidth();
        // A view too small for the dial stroke draws nothing, rather than drawing with a negative
        // radius.
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mDialPaint);

        // Scale: a tick and a label at each of the STEPS + 1 marks.
        float tickOuter = radius - mDialPaint.getStrokeWidth() / 2;
        // Ticks run 6 dp inward from the inner edge of the dial stroke, and labels sit one text
        // height further in.
        float tickInner = tickOuter - 6 * mDensity;
        float labelRadius = tickInner - mScalePaint.getTextSize();
        for (int i = 0; i <= STEPS; i++) {
            // Mark i sits at 150 + 24*i degrees; i = 5 gives 270, straight up.
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / STEPS);
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            canvas.drawLine(cx + tickOuter * cos, cy + tickOuter * sin, cx + tickInner * cos, cy + tickInner * sin, mScalePaint);
            // The float cast avoids integer division. With min 0 and max 100, i = 3 gives 30.
            float value = mMin + (mMax - mMin) * (float) i / STEPS;
            // drawText anchors on the baseline, so adding a third of the text size moves the label
            // down to sit about centred on its mark.
            canvas.drawText(formatScale(value), cx + labelRadius * cos,
                    cy + labelRadius * sin + mScalePaint.getTextSize() / 3, mScalePaint);
        }

        // Needle.
        float range = mMax - mMin;
        // An empty range (min == max) would divide by zero, so the needle rests at min. Example:
        // min 0, max 200 and value 50 give 0.25, an angle of 150 + 60 = 210 degrees.
        float fraction = range == 0 ? 0 : (mVelocity - mMin) / range;
        fraction = Math.max(0f, Math.min(1f, fraction));
        double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        // The needle stops one text height inside the labels so that it does not cross them.
        float needle = labelRadius - mScalePaint.getTextSize();
        canvas.drawLine(cx, cy, cx + needle * (float) Math.cos(a), cy + needle * (float) Math.sin(a), mNeedlePaint);
        canvas.drawCircle(cx, cy, 4 * mDensity, mNeedlePaint);

        // A float concatenated into a string keeps its decimal part, so 50f shows as "50.0"
        // followed by the unit. The text sits 0.6 radius below the centre, in the gap at the
        // bottom.
        canvas.drawText(mVelocity + " " + mUnit, cx, cy + radius * 0.6f, mTextPaint);
    }

    /**
     * Whole numbers without decimals, others with one.
     */
    private static String formatScale(float value) {
        // 30f prints "30" and 12.5f prints "12.5"; Locale.US keeps a dot as the decimal sign
        // whatever the device locale.
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        return String.format(Locale.US, "%.1f", value);
    }
}
