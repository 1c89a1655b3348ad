/*
 * Resizes a bitmap to exact pixel sizes with a scaling matrix.
 */
package com.SoldeLor.nl100.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * Scales bitmaps.
 */
public class BitmapZoom {

    /**
     * bm scaled to newWidth x newHeight pixels.
     */
    public static Bitmap zoomImg(Bitmap bm, float newWidth, float newHeight) {
        Matrix matrix = new Matrix();
        // For example, 200x100 to 100x100 gives factors 0.5 and 1.0, squashing only the width.
        matrix.postScale(newWidth / bm.getWidth(), newHeight / bm.getHeight());
        return Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);
    }
}
