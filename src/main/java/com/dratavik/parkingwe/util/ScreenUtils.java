/*
 * Reports the default display's width and height in pixels through a lazily created shared
 * instance. Both values are read through one helper.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenUtils {

    private static ScreenUtils instance;

    public static ScreenUtils getInstance() {
        if (instance == null) {
            instance = new ScreenUtils();
        }
        return instance;
    }

    public int getScreenWidth(Context context) {
        return getMetrics(context).widthPixels;
    }

    public int getScreenHeight(Context context) {
        return getMetrics(context).heightPixels;
    }

    private DisplayMetrics getMetrics(Context context) {
        // A new DisplayMetrics is filled on every call, so each call reads the display's current
        // values instead of cached ones.
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }
}
