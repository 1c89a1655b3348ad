/*
 * Divides the items of a LinearLayoutManager list. getItemOffsets reserves one pixel after each
 * item, and onDraw then paints a strip into that gap for every attached child. The line spans the
 * parent's inner width or height, without its padding.
 */
package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Draws a 1px grey line after every item of a RecyclerView: below each item for a VERTICAL list,
 * to the right of each item for a HORIZONTAL one (LinearLayoutManager orientations).
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    /**
     * Raw pixels, not dp, so the line stays one device pixel thick on every screen.
     */
    private static final int DIVIDER_SIZE = 1;

    private final Paint mPaint = new Paint();
    private final int mOrientation;

    public DividerItemDecoration(Context context, int orientation) {
        // Any value other than the two LinearLayoutManager constants fails at once, before it can
        // reach drawing.
        if (orientation != LinearLayoutManager.HORIZONTAL && orientation != LinearLayoutManager.VERTICAL) {
            throw new IllegalArgumentException("invalid orientation: " + orientation);
        }
        mOrientation = orientation;
        mPaint.setColor(Color.rgb(0xE5, 0xE5, 0xE5));
        mPaint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int childCount = parent.getChildCount();
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // The line starts at the child's bottom edge plus its margin. Adding the
                // translation makes it follow items that are moving during animations. Example: a
                // bottom of 120, a margin of 4 and a translation of -10.4 give 114.
                int top = child.getBottom() + params.bottomMargin + Math.round(child.getTranslationY());
                c.drawRect(left, top, right, top + DIVIDER_SIZE, mPaint);
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            for (int i = 0; i < childCount; i++) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
                // This mirrors the vertical case along x, using the right edge, the right margin
                // and the x translation.
                int left = child.getRight() + params.rightMargin + Math.round(child.getTranslationX());
                c.drawRect(left, top, left + DIVIDER_SIZE, bottom, mPaint);
            }
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            // This 1 px inset below each item is the space onDraw paints into; without it the line
            // would cover the next item.
            outRect.set(0, 0, 0, DIVIDER_SIZE);
        } else {
            outRect.set(0, 0, DIVIDER_SIZE, 0);
        }
    }
}
