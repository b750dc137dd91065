// Stand-in for xUtils 2 (com.lidroid.xutils, not on Maven Central): loads an image from http(s) or a file path on
// HttpUtils' shared executor and shows it in the view through the BitmapLoadCallBack, with the loading and failed
// drawables of the BitmapDisplayConfig; keeps decoded bitmaps in a small memory cache when enabled (no disk cache;
// the pool size is taken but the executor is the shared one).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadCallBack;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
import com.lidroid.xutils.bitmap.core.BitmapSize;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class BitmapUtils {

    private static final int MEMORY_CACHE_ENTRIES = 40;

    private final BitmapDisplayConfig defaultDisplayConfig = new BitmapDisplayConfig();
    private final Map<View, String> currentUri = new WeakHashMap<>();
    private final Map<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
            return size() > MEMORY_CACHE_ENTRIES;
        }
    };
    private boolean memoryCacheEnabled = true;

    public BitmapUtils(Context context) {
    }

    public BitmapUtils configMemoryCacheEnabled(boolean enabled) {
        memoryCacheEnabled = enabled;
        if (!enabled) {
            synchronized (memoryCache) {
                memoryCache.clear();
            }
        }
        return this;
    }

    /**
     * The flag is ignored in this stub and nothing is ever written to disk, whereas xUtils 2 turns
     * its disk cache of downloaded images on or off with it.
     */
    public BitmapUtils configDiskCacheEnabled(boolean enabled) {
        return this;
    }

    /**
     * The size is ignored in this stub and every load runs on HttpUtils' shared executor, whereas
     * xUtils 2 uses it to size its own pool of bitmap loading threads.
     */
    public BitmapUtils configThreadPoolSize(int size) {
        return this;
    }

    public <T extends View> void display(T container, String uri) {
        display(container, uri, null, null);
    }

    public <T extends View> void display(T container, String uri, BitmapDisplayConfig displayConfig) {
        display(container, uri, displayConfig, null);
    }

    public <T extends View> void display(T container, String uri, BitmapLoadCallBack<T> callBack) {
        display(container, uri, null, callBack);
    }

    public <T extends View> void display(final T container, final String uri, BitmapDisplayConfig displayConfig,
                                         BitmapLoadCallBack<T> callBack) {
        if (container == null) {
            return;
        }
        final BitmapDisplayConfig config = displayConfig != null ? displayConfig : defaultDisplayConfig;
        final BitmapLoadCallBack<T> cb = callBack != null ? callBack : new DefaultBitmapLoadCallBack<T>();
        currentUri.put(container, uri);
        if (TextUtils.isEmpty(uri)) {
            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
            return;
        }
        final String cacheKey = cacheKey(uri, config);
        Bitmap cached = null;
        if (memoryCacheEnabled) {
            synchronized (memoryCache) {
                cached = memoryCache.get(cacheKey);
            }
        }
        if (cached != null) {
            cb.onLoadStarted(container, uri, config);
            cb.onLoadCompleted(container, uri, cached, config, BitmapLoadFrom.MEMORY_CACHE);
            return;
        }
        cb.setDrawable(container, config.getLoadingDrawable());
        cb.onLoadStarted(container, uri, config);
        HttpUtils.submit(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = load(uri, config);
                if (bitmap != null && memoryCacheEnabled) {
                    synchronized (memoryCache) {
                        memoryCache.put(cacheKey, bitmap);
                    }
                }
                HttpUtils.postToMain(new Runnable() {
                    @Override
                    public void run() {
                        if (!uri.equals(currentUri.get(container))) {
                            return;
                        }
                        if (bitmap != null) {
                            cb.onLoadCompleted(container, uri, bitmap, config, BitmapLoadFrom.URI);
                        } else {
                            cb.onLoadFailed(container, uri, config.getLoadFailedDrawable());
                        }
                    }
                });
            }
        });
    }

    private static String cacheKey(String uri, BitmapDisplayConfig config) {
        BitmapSize max = config.getBitmapMaxSize();
        return max == null ? uri : uri + "#" + max.getWidth() + "x" + max.getHeight();
    }

    private static Bitmap load(String uri, BitmapDisplayConfig config) {
        try {
            byte[] data;
            if (uri.startsWith("http://") || uri.startsWith("https://")) {
                HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
                conn.setConnectTimeout(15000);
                conn.setReadTimeout(15000);
                try {
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    data = HttpUtils.readAll(conn.getInputStream());
                } finally {
                    conn.disconnect();
                }
            } else {
                String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
                data = HttpUtils.readAll(new FileInputStream(path));
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inPreferredConfig = config.getBitmapConfig();
            BitmapSize max = config.getBitmapMaxSize();
            if (max != null && max.getWidth() > 0 && max.getHeight() > 0) {
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, bounds);
                int sample = 1;
                while (bounds.outWidth / (sample * 2) >= max.getWidth()
                        && bounds.outHeight / (sample * 2) >= max.getHeight()) {
                    sample *= 2;
                }
                options.inSampleSize = sample;
            }
            return BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            return null;
        }
    }
}
