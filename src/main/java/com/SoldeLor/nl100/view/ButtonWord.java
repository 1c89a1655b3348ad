package com.SoldeLor.nl100.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;

/**
 * The word of an icon button, its content description, drawn over its art: white letters with a
 * dark edge, readable on any art, dimmed while the button is disabled. A fixed size of the button
 * is the least size: the word may widen or heighten it.
 */
final class ButtonWord {

    private static final float WORD_SP = 11f;
    private static final float MAX_WORD_DP = 76f;
    private static final float EDGE_DP = 3f;

    private final View mButton;
    private final TextPaint mFill = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final TextPaint mEdge = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private StaticLayout mFillLayout;
    private StaticLayout mEdgeLayout;

    ButtonWord(View button) {
        mButton = button;
        mDensity = button.getResources().getDisplayMetrics().density;
        mFill.setTextSize(WORD_SP * button.getResources().getDisplayMetrics().scaledDensity);
        mFill.setFakeBoldText(true);
        mFill.setColor(Color.WHITE);
        mEdge.set(mFill);
        mEdge.setColor(Color.BLACK);
        mEdge.setStyle(Paint.Style.STROKE);
        mEdge.setStrokeWidth(EDGE_DP * mDensity);
    }

    /** The word laid out in at most the widest word width, on as many lines as it takes. */
    private void layout() {
        CharSequence word = mButton.getContentDescription() == null ? "" : mButton.getContentDescription();
        int width = (int) Math.ceil(Math.min(Layout.getDesiredWidth(word, mFill), MAX_WORD_DP * mDensity));
        width = Math.max(1, width);
        if (mFillLayout == null || mFillLayout.getWidth() != width
                || !word.toString().equals(mFillLayout.getText().toString())) {
            mFillLayout = StaticLayout.Builder.obtain(word, 0, word.length(), mFill, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
            mEdgeLayout = StaticLayout.Builder.obtain(word, 0, word.length(), mEdge, width)
                    .setAlignment(Layout.Alignment.ALIGN_CENTER).build();
        }
    }

    private boolean mayGrow(int size) {
        return size != ViewGroup.LayoutParams.MATCH_PARENT && size != 0;
    }

    /** The width that the button measured, widened to hold the word unless its parent sets it. */
    int width(int measured) {
        layout();
        ViewGroup.LayoutParams lp = mButton.getLayoutParams();
        int least = mFillLayout.getWidth() + (int) (2 * EDGE_DP * mDensity);
        return lp == null || mayGrow(lp.width) ? Math.max(measured, least) : measured;
    }

    /** The height that the button measured, heightened to hold the word unless its parent sets it. */
    int height(int measured) {
        layout();
        ViewGroup.LayoutParams lp = mButton.getLayoutParams();
        int least = mFillLayout.getHeight() + (int) (2 * EDGE_DP * mDensity);
        return lp == null || mayGrow(lp.height) ? Math.max(measured, least) : measured;
    }

    /** Draws the word in the middle of the button, over what the button drew. */
    void draw(Canvas canvas) {
        layout();
        int alpha = mButton.isEnabled() ? 255 : 110;
        mFill.setAlpha(alpha);
        mEdge.setAlpha(alpha);
        canvas.save();
        canvas.translate((mButton.getWidth() - mFillLayout.getWidth()) / 2f,
                (mButton.getHeight() - mFillLayout.getHeight()) / 2f);
        mEdgeLayout.draw(canvas);
        mFillLayout.draw(canvas);
        canvas.restore();
    }
}
