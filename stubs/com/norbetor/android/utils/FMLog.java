// Stand-in for the indoor map SDK's logger (com.norbetor.android): writes to android.util.Log.
package com.norbetor.android.utils;

import android.util.Log;

public final class FMLog {

    private FMLog() {
    }

    public static void le(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }
}
