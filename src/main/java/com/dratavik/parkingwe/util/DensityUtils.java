/*
 * Converts dp to pixels with the application's display density, rounding to nearest, e.g. 10 dp at
 * density 1.5 gives 15.
 */
package com.dratavik.parkingwe.util;

import com.dratavik.parkingwe.application.PWApplication;

public class DensityUtils
{
    public static int dpToPx(float dp)
    {
        float pxFloat = dp * PWApplication.getInstance().getResources().getDisplayMetrics().density;
        return (int) (pxFloat  + 0.5f);
    }
}
