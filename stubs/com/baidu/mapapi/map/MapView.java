/*
 * Stand-in for the Baidu map SDK (com.baidu.mapapi): the map view, a plain FrameLayout (from XML or code) that
 * reports the map loaded once it is attached to a window and draws nothing but its background.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private BaiduMap map;
    private boolean loaded;
    private boolean destroyed;

    public MapView(Context context) {
        super(context);
        setBackgroundColor(0xFFE9E5DC);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFFE9E5DC);
    }

    public BaiduMap getMap() {
        if (map == null) {
            map = new BaiduMap(this);
        }
        return map;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
        destroyed = true;
        if (map != null) {
            map.destroy();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!loaded && !destroyed) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (!loaded && !destroyed) {
                        loaded = true;
                        getMap().loaded();
                    }
                }
            });
        }
    }
}
