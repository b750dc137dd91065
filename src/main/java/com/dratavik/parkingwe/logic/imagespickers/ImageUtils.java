/*
 * Small helpers for the image picker: dp-to-pixel rounding, a mounted check on external storage,
 * and time-stamped file names.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ImageUtils {

    public static int dpToPx(Context context, int dp) {
        // Adding 0.5 rounds to the nearest pixel; for example, 5 dp at density 1.5 gives 7.5 +
        // 0.5, which is cast to 8.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** A new image file name from the current time, e.g. "IMG_20240105_142233_120.jpg". */
    public static String createFileName() {
        // Two calls within the same millisecond produce the same name, which createImageFile
        // resolves by adding a numeric suffix.
        return "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg";
    }
}
