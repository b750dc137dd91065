// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): logging to android.util.Log, tagged with the
// calling class, method and line; each level can be switched off with its allow* flag.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

    public static boolean allowD = true;
    public static boolean allowE = true;
    public static boolean allowI = true;
    public static boolean allowV = true;
    public static boolean allowW = true;
    /**
     * No wtf method exists in this stub, so allowWtf gates nothing here. The xUtils LogUtils also
     * offers wtf logging, which this flag switches off.
     */
    public static boolean allowWtf = true;

    private LogUtils() {
    }

    private static String generateTag() {
        StackTraceElement[] trace = Thread.currentThread().getStackTrace();
        for (StackTraceElement e : trace) {
            String cls = e.getClassName();
            if (!cls.equals(LogUtils.class.getName()) && !cls.startsWith("java.lang.Thread")
                    && !cls.startsWith("dalvik.") && !cls.startsWith("jdk.internal.")) {
                String simple = cls.substring(cls.lastIndexOf('.') + 1);
                return simple + "." + e.getMethodName() + "(L:" + e.getLineNumber() + ")";
            }
        }
        return "LogUtils";
    }

    public static void d(String content) {
        if (allowD) {
            Log.d(generateTag(), content);
        }
    }

    public static void e(String content) {
        if (allowE) {
            Log.e(generateTag(), content);
        }
    }

    public static void i(String content) {
        if (allowI) {
            Log.i(generateTag(), content);
        }
    }

    public static void v(String content) {
        if (allowV) {
            Log.v(generateTag(), content);
        }
    }

    public static void w(String content) {
        if (allowW) {
            Log.w(generateTag(), content);
        }
    }
}
