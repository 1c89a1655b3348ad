/*
 * Draws a radar face with a rotating sweep. startScanAnimator runs a looping ValueAnimator from 0
 * to 360. Each frame stores the angle in mAngle and requests a redraw. onDraw rotates the canvas
 * by mAngle before filling the circle with the sweep gradient. onSizeChanged rebuilds that
 * gradient for the new centre, and detaching from the window stops the animator.
 */
package com.SoldeLor.nl100.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.SoldeLor.nl100.R;

/**
 * Radar shown while a quick scan runs: three rings and a cross, with a sweep (a fading sector)
 * that turns once every two seconds between {@link #startScanAnimator()} and
 * {@link #stopScanAnimator()}.
 */
public class RadarScanView extends View {

    /**
     * Milliseconds per full turn.
     */
    private static final long TURN_DURATION = 2000;
    private static final int DEFAULT_SIZE_DP = 200;

    private final Paint mLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mSweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mColor;
    /**
     * This is null while no sweep runs, because stopScanAnimator clears it.
     */
    private ValueAnimator mAnimator;
    private float mAngle;
    private SweepGradient mSweepGradient;

    public RadarScanView(Context context) {
        this(context, null);
    }

    public RadarScanView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RadarScanView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mColor = getResources().getColor(R.color.main_color);
        mLinePaint.setStyle(Paint.Style.STROKE);
        mLinePaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        mLinePaint.setColor(mColor);
        mSweepPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Starts turning the sweep; a running animation is left as it is.
     */
    public void startScanAnimator() {
        // This guard keeps a second animator from being created and driving mAngle alongside the
        // first.
        if (mAnimator != null && mAnimator.isRunning()) {
            return;
        }
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(TURN_DURATION);
        // The animation repeats without end, and the linear interpolator keeps the speed even.
        // Restarting at 0 after 360 is the same position, so no jump shows.
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Updates arrive on the thread that started the animator, and invalidate() needs
                // the UI thread, so start must be called there.
                mAngle = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    /**
     * Stops the sweep where it is.
     */
    public void stopScanAnimator() {
        if (mAnimator != null) {
            // Cancelling leaves mAngle at its last value, so the sweep stays drawn at that spot; a
            // later start begins again from 0.
            mAnimator.cancel();
            mAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stopping here keeps a detached view from being redrawn on every animation frame.
        stopScanAnimator();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (DEFAULT_SIZE_DP * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The mask keeps the RGB of the colour with alpha 0. The last stop gets alpha 0xAA, so the
        // sector is clear for the first three quarters of the turn and fades in over the last
        // quarter up to angle 0.
        int transparent = mColor & 0x00FFFFFF;
        // The gradient centre must match the cx and cy in onDraw, and those depend on the size, so
        // the gradient is rebuilt whenever the size changes.
        mSweepGradient = new SweepGradient(w / 2f, h / 2f,
                new int[]{transparent, transparent, (mColor & 0x00FFFFFF) | 0xAA000000},
                new float[]{0f, 0.75f, 1f});
        mSweepPaint.setShader(mSweepGradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f - mLinePaint.getStrokeWidth();
        if (radius <= 0) {
            return;
        }
        // Rings at one third, two thirds and the full radius.
        for (int i = 1; i <= 3; i++) {
            canvas.drawCircle(cx, cy, radius * i / 3, mLinePaint);
        }
        canvas.drawLine(cx - radius, cy, cx + radius, cy, mLinePaint);
        canvas.drawLine(cx, cy - radius, cx, cy + radius, mLinePaint);

        // The gradient ends at angle 0, so turning the canvas puts the bright edge at mAngle.
        canvas.save();
        canvas.rotate(mAngle, cx, cy);
        // Example: with mAngle at 90 the rotation is clockwise, so the bright edge points straight
        // down.
        canvas.drawCircle(cx, cy, radius, mSweepPaint);
        canvas.restore();
    }
}
