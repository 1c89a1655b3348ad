package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.Locale;

/**
 * Round meter of a data stream row: a 270-degree grey track, open at the bottom, filled from the
 * minimum end up to the value; min and max are written at the two ends and the value with its
 * unit in the centre. The fill and the value are blue inside [min, max] and pink outside, as the
 * row's value text.
 */
public class CircleMeterMaxMinView extends View {

    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int DEFAULT_SIZE_DP = 160;
    private static final int COLOR_IN_RANGE = Color.rgb(0x58, 0xA1, 0xFF);
    private static final int COLOR_OUT_OF_RANGE = Color.rgb(0xFF, 0x40, 0x81);

    private final Paint mTrackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();

    private float mMin = 0f;
    private float mMax = 100f;
    private float mValue;
    private String mUnit = "";

    public CircleMeterMaxMinView(Context context) {
        this(context, null);
    }

    public CircleMeterMaxMinView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleMeterMaxMinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        float scaled = getResources().getDisplayMetrics().scaledDensity;
        mTrackPaint.setStyle(Paint.Style.STROKE);
        mTrackPaint.setStrokeWidth(10 * density);
        mTrackPaint.setStrokeCap(Paint.Cap.ROUND);
        mTrackPaint.setColor(Color.rgb(0xE0, 0xE0, 0xE0));
        mProgressPaint.setStyle(Paint.Style.STROKE);
        mProgressPaint.setStrokeWidth(10 * density);
        mProgressPaint.setStrokeCap(Paint.Cap.ROUND);
        mValuePaint.setTextAlign(Paint.Align.CENTER);
        mValuePaint.setTextSize(20 * scaled);
        mLabelPaint.setTextAlign(Paint.Align.CENTER);
        mLabelPaint.setTextSize(12 * scaled);
        mLabelPaint.setColor(Color.DKGRAY);
    }

    /**
     * Sets the ends of the meter.
     */
    public void setMaxMinValue(float min, float max) {
        mMin = min;
        mMax = max;
        postInvalidate();
    }

    /**
     * Sets the value shown and its unit.
     */
    public void setProgress(float value, String unit) {
        mValue = value;
        mUnit = unit == null ? "" : unit;
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mTrackPaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE, false, mTrackPaint);

        boolean inRange = mValue >= mMin && mValue <= mMax;
        int color = inRange ? COLOR_IN_RANGE : COLOR_OUT_OF_RANGE;
        float range = mMax - mMin;
        float fraction = range <= 0 ? 0 : (mValue - mMin) / range;
        fraction = Math.max(0f, Math.min(1f, fraction));
        mProgressPaint.setColor(color);
        if (fraction > 0) {
            canvas.drawArc(mOval, START_ANGLE, SWEEP_ANGLE * fraction, false, mProgressPaint);
        }

        mValuePaint.setColor(color);
        canvas.drawText(format(mValue), cx, cy, mValuePaint);
        canvas.drawText(mUnit, cx, cy + mLabelPaint.getTextSize() * 1.5f, mLabelPaint);

        // The two ends of the track lie at 135 and 45 degrees, below the centre.
        float endDx = (float) (radius * Math.cos(Math.toRadians(45)));
        float labelY = cy + endDx + mTrackPaint.getStrokeWidth() + mLabelPaint.getTextSize();
        canvas.drawText(format(mMin), cx - endDx, labelY, mLabelPaint);
        canvas.drawText(format(mMax), cx + endDx, labelY, mLabelPaint);
    }

    /**
     * Whole numbers without decimals, others with up to two.
     */
    private static String format(float value) {
        if (value == Math.round(value)) {
            return String.valueOf(Math.round(value));
        }
        String s = String.format(Locale.US, "%.2f", value);
        return s.replaceAll("0+$", "").replaceAll("\\.$", "");
    }
}
