package com.SoldeLor.nl100.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An icon button that shows its word, its content description, over its art (ButtonWord), so that
 * a user tells the buttons apart. The art stays as the code sets it; to the code it is an ImageButton.
 */
public class WordImageButton extends ImageButton {

    private final ButtonWord mWord;

    public WordImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mWord = new ButtonWord(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mWord.width(getMeasuredWidth()), mWord.height(getMeasuredHeight()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mWord.draw(canvas);
    }
}
