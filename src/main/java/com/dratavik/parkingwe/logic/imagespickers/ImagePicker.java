package com.dratavik.parkingwe.logic.imagespickers;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the image selector for a config; the chosen paths come back to the activity's
 * onActivityResult under the config's request code.
 */
public class ImagePicker {

    private static ImageConfig config;

    public static void start(Activity activity, ImageConfig imageConfig) {
        config = imageConfig;
        activity.startActivityForResult(new Intent(activity, ImageSelectorActivity.class), imageConfig.getRequestCode());
    }

    /** The config of the selector opened last. */
    public static ImageConfig getConfig() {
        return config;
    }
}
