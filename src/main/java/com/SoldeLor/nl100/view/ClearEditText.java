/*
 * Manages a clear button that lives in the right compound-drawable slot. init takes or builds the
 * drawable, then hides it. The focus callback and the text watcher show the button only while the
 * field is focused and holds text, and they share the mHasFocus flag for this. The touch handler
 * tests whether the button is in its slot, and empties the field when a release lands over it.
 */
package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText with a clear button at its right end. The button shows while the field has focus and
 * holds text; a tap on it empties the field. The button is the right compound drawable given in
 * the layout, or a drawn grey circle with a cross.
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Kept even while hidden, because hiding empties the compound slot; onTouchEvent still reads
     * its width from here.
     */
    private Drawable mClearDrawable;
    /**
     * Mirrors the last onFocusChanged, so text set from code while the field is unfocused does not
     * show the button.
     */
    private boolean mHasFocus;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Compound drawables come in the order left, top, right, bottom, so index 2 is the right
        // one.
        mClearDrawable = getCompoundDrawables()[2];
        if (mClearDrawable == null) {
            mClearDrawable = new ClearDrawable();
            // The drawn button is square, at 1.2 times the text size.
            int size = (int) (getTextSize() * 1.2f);
            mClearDrawable.setBounds(0, 0, size, size);
        } else if (mClearDrawable.getBounds().isEmpty()) {
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
        }
        // The button is taken out of its slot at the start, including one given in the layout,
        // until there is focus and text.
        setClearIconVisible(false);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (mHasFocus) {
                    setClearIconVisible(s.length() > 0);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        mHasFocus = focused;
        setClearIconVisible(focused && getText() != null && getText().length() > 0);
    }

    /**
     * A touch released over the button clears the text.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A right drawable in its slot means the button is visible, so taps on that area pass
        // through while it is hidden.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
            int right = getWidth() - getPaddingRight();
            int left = right - mClearDrawable.getBounds().width();
            // The hit area runs from the button's left edge to the view's right edge, taking in
            // the right padding. Example: a width of 300, right padding of 10 and a 40-wide button
            // give x from 250 to 300.
            if (event.getX() >= left && event.getX() <= getWidth()) {
                // Emptying the text fires the watcher, which hides the button; the event still
                // goes to super below.
                setText("");
            }
        }
        return super.onTouchEvent(event);
    }

    private void setClearIconVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The other three compound drawables are passed back unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? mClearDrawable : null, drawables[3]);
    }

    /**
     * The default clear button: a grey filled circle with a white cross.
     */
    private static class ClearDrawable extends Drawable {
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float r = Math.min(b.width(), b.height()) / 2f;
            float cx = b.exactCenterX();
            float cy = b.exactCenterY();
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(Color.rgb(0xBB, 0xBB, 0xBB));
            canvas.drawCircle(cx, cy, r, mPaint);
            mPaint.setColor(Color.WHITE);
            // The stroke is a fifth of the radius, but never less than 1 px.
            mPaint.setStrokeWidth(Math.max(1f, r / 5));
            // Each arm of the cross reaches 0.4 radius from the centre along both axes.
            float d = r * 0.4f;
            canvas.drawLine(cx - d, cy - d, cx + d, cy + d, mPaint);
            canvas.drawLine(cx - d, cy + d, cx + d, cy - d, mPaint);
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            // Reported as TRANSLUCENT because the corners outside the circle stay transparent.
            return PixelFormat.TRANSLUCENT;
        }
    }
}
