// Stand-in for the indoor map SDK's resource manager (com.norbetor.android): the SDK's own
// pictures are not shipped, so each name gets a plain drawable; "press" pictures are darker.
package com.norbetor.android;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class FMResourceManager {

    FMResourceManager() {
    }

    public Drawable getDrawable(String name) {
        if (name == null) {
            throw new IllegalArgumentException("no picture name");
        }
        boolean pressed = name.contains("press");
        GradientDrawable drawable = new GradientDrawable();
        if (name.contains("bg")) {
            drawable.setColor(pressed ? Color.parseColor("#DDDDDD") : Color.WHITE);
            drawable.setStroke(1, Color.parseColor("#BBBBBB"));
            drawable.setCornerRadius(6);
        } else {
            drawable.setColor(pressed ? Color.parseColor("#1E88E5") : Color.parseColor("#9E9E9E"));
            drawable.setCornerRadius(4);
        }
        return drawable;
    }
}
