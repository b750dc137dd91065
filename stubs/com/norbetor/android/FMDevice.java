// Stand-in for the indoor map SDK's device helper (com.norbetor.android): screen size and density
// from the display metrics.
package com.norbetor.android;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public final class FMDevice {

    private FMDevice() {
    }

    private static DisplayMetrics metrics() {
        if (FMMapSDK.getContext() != null) {
            return FMMapSDK.getContext().getResources().getDisplayMetrics();
        }
        return Resources.getSystem().getDisplayMetrics();
    }

    public static float applyDimension(int unit, float value) {
        return TypedValue.applyDimension(unit, value, metrics());
    }

    public static float getDeviceDensity() {
        return metrics().density;
    }

    public static int getDeviceWidth() {
        return metrics().widthPixels;
    }

    public static int getDeviceHeight() {
        return metrics().heightPixels;
    }
}
