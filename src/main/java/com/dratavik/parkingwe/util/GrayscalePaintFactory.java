/*
 * Returns a Paint whose color filter sets saturation to zero, so anything drawn with it appears in
 * grayscale.
 */
package com.dratavik.parkingwe.util;

import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class GrayscalePaintFactory {
    public static Paint createGrayscalePaint() {
        // Each call builds a fresh Paint, so a caller can change it without affecting other
        // callers.
        Paint paint = new Paint();
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0.0f);
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        return paint;
    }
}
