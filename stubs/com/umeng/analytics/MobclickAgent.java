// Stand-in for the Umeng analytics SDK: sends nothing; keeps the events and errors the app reports, in order.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = new ArrayList<String>();
    private static final List<Throwable> errors = new ArrayList<Throwable>();
    private static boolean catchUncaughtExceptions;

    /**
     * Only stores the flag, and no uncaught-exception handler is installed here; the Umeng SDK
     * collects crashes itself when this is enabled.
     */
    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static synchronized void reportError(Context context, Throwable error) {
        errors.add(error);
    }

    public static void onResume(Context context) {
        record("resume:" + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        record("pause:" + context.getClass().getSimpleName());
    }

    public static void onPageStart(String page) {
        record("pageStart:" + page);
    }

    public static void onPageEnd(String page) {
        record("pageEnd:" + page);
    }

    private static synchronized void record(String event) {
        events.add(event);
    }

    public static boolean isCatchUncaughtExceptions() {
        return catchUncaughtExceptions;
    }

    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    public static synchronized List<Throwable> getErrors() {
        return new ArrayList<Throwable>(errors);
    }
}
