// Stand-in for the indoor map SDK's linear animation curve (com.norbetor.android).
package com.norbetor.android.map.animator;

import android.animation.TimeInterpolator;

public class FMLinearInterpolator implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return input;
    }
}
