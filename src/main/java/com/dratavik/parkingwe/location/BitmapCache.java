/*
 * Keeps one process-wide xUtils BitmapUtils set to six loader threads, with disk and memory
 * caching both switched by isCache; getInstance asks for caching, and only the first call's
 * context and flag take effect because later calls return the stored instance.
 */
package com.dratavik.parkingwe.location;

import android.content.Context;

import com.lidroid.xutils.BitmapUtils;

public class BitmapCache {
    private BitmapUtils bitmapUtils;
    private static BitmapCache instance;

    private BitmapCache(Context context, boolean isCache) {
        bitmapUtils = new BitmapUtils(context);
        bitmapUtils.configDiskCacheEnabled(isCache);
        bitmapUtils.configMemoryCacheEnabled(isCache);
        bitmapUtils.configThreadPoolSize(6);
    }

    public static BitmapCache getInstance(Context context) {
        return getInstanceWithCache(context, true);
    }

    public static BitmapCache getInstanceWithCache(Context context, boolean isCache) {
        if (instance == null) {
            instance = new BitmapCache(context, isCache);
        }

        return instance;
    }

    public BitmapUtils getBitmapUtils() {
        return bitmapUtils;
    }
}
