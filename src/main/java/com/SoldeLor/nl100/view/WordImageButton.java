package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageButton;

/**
 * An icon button that shows its word, its content description, over its art: white letters with a
 * dark edge, readable on any art, dimmed while the button is disabled. The art stays as the code
 * sets it. A fixed size is the least size: the word may widen or heighten the button. To the code
 * it is an ImageView (and an ImageButton); like an ImageView it takes no focus, so a list row that
 * holds it still takes its item click.
 */
public class WordImageButton extends ImageButton {

    private static final float WORD_SP = 11f;
    private static final float MAX_WORD_DP = 76f;
    private static final float EDGE_DP = 3f;

    private final TextPaint mFill = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEdge = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private StaticLayout mFillLayout;
    private StaticLayout mEdgeLayout;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        setFocusable(false);
        mDensity = getResources().getDisplayMetrics().density;
        float size = WORD_SP * getResources().getDisplayMetrics().scaledDensity;
        mFill.setTextSize(size);
        mFill.setFakeBoldText(true);
        mFill.setColor(Color.WHITE);
        mEdge.set(mFill);
        mEdge.setColor(Color.BLACK);
        mEdge.setStyle(Paint.Style.STROKE);
        mEdge.setStrokeWidth(EDGE_DP * mDensity);
    }

    /** The word laid out in at most the widest word width, on as many lines as it takes. */
    private void layoutWord() {
        CharSequence word = getContentDescription() == null ? "" : getContentDescription();
        int width = Math.max(1, (int) Math.ceil(Math.min(Layout.getDesiredWidth(word, mFill), MAX_WORD_DP * mDensity)));
        if (mFillLayout == null || !word.toString().equals(mFillLayout.getText().toString()) || mFillLayout.getWidth() != width) {
            mFillLayout = StaticLayout.Builder.obtain(word, 0, word.length(), mFill, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            mEdgeLayout = StaticLayout.Builder.obtain(word, 0, word.length(), mEdge, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        layoutWord();
        int edge = (int) (2 * EDGE_DP * mDensity);
        ViewGroup.LayoutParams lp = getLayoutParams();
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (lp == null || lp.width != ViewGroup.LayoutParams.MATCH_PARENT && lp.width != 0) {
            width = Math.max(width, mFillLayout.getWidth() + edge);
        }
        if (lp == null || lp.height != ViewGroup.LayoutParams.MATCH_PARENT && lp.height != 0) {
            height = Math.max(height, mFillLayout.getHeight() + edge);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        layoutWord();
        int alpha = isEnabled() ? 255 : 110;
        mFill.setAlpha(alpha);
        mEdge.setAlpha(alpha);
        canvas.save();
        canvas.translate((getWidth() - mFillLayout.getWidth()) / 2f, (getHeight() - mFillLayout.getHeight()) / 2f);
        mEdgeLayout.draw(canvas);
        mFillLayout.draw(canvas);
        canvas.restore();
    }
}
