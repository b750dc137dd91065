/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map view, a plain FrameLayout (from XML or code). It
 * reports the map loaded once it is attached to a window, keeps the camera across onSaveInstanceState/onCreate,
 * draws its markers' bitmaps on a plain background around the camera centre, and turns a tap into a marker click
 * or a map click at the tapped point.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;

public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps.MapView.camera";
    private static final double METRES_PER_DEGREE = 111320;

    private final AMapOptions options;
    private AMap map;
    private boolean loaded;
    private boolean destroyed;

    public MapView(Context context) {
        this(context, (AMapOptions) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.options = null;
        init();
    }

    public MapView(Context context, AMapOptions options) {
        super(context);
        this.options = options;
        init();
    }

    private void init() {
        setBackgroundColor(0xFFEAE6DA);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        if (map == null) {
            map = new AMap(this, options == null ? null : options.getCamera());
        }
        return map;
    }

    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null && c.length == 5) {
            getMap().restoreCamera(new CameraPosition(new LatLng(c[0], c[1]), (float) c[2], (float) c[3], (float) c[4]));
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = getMap().getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom, c.tilt, c.bearing});
    }

    /**
     * Empty here, and likewise onPause. The SDK's MapView uses these calls to resume and pause its
     * map rendering.
     */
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

    /** Metres per pixel at the camera's zoom (256 dp tiles, Web Mercator). */
    private double metresPerPixel(CameraPosition c) {
        float density = getResources().getDisplayMetrics().density;
        return 156543.03392 * Math.cos(Math.toRadians(c.target.latitude)) / Math.pow(2, c.zoom) / density;
    }

    private float[] toScreen(LatLng p, CameraPosition c) {
        double mpp = metresPerPixel(c);
        double dx = (p.longitude - c.target.longitude) * METRES_PER_DEGREE * Math.cos(Math.toRadians(c.target.latitude)) / mpp;
        double dy = (c.target.latitude - p.latitude) * METRES_PER_DEGREE / mpp;
        return new float[]{(float) (getWidth() / 2.0 + dx), (float) (getHeight() / 2.0 + dy)};
    }

    private LatLng fromScreen(float x, float y, CameraPosition c) {
        double mpp = metresPerPixel(c);
        double lat = c.target.latitude - (y - getHeight() / 2.0) * mpp / METRES_PER_DEGREE;
        double lng = c.target.longitude
                + (x - getWidth() / 2.0) * mpp / (METRES_PER_DEGREE * Math.cos(Math.toRadians(c.target.latitude)));
        return new LatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (map == null) {
            return;
        }
        CameraPosition c = map.getCameraPosition();
        for (Marker marker : map.getMapScreenMarkers()) {
            Bitmap bm = marker.getIcons().isEmpty() ? null : iconBitmap(marker.getIcons().get(0));
            if (bm != null && marker.getPosition() != null) {
                float[] xy = toScreen(marker.getPosition(), c);
                canvas.drawBitmap(bm, xy[0] - bm.getWidth() / 2f, xy[1] - bm.getHeight(), null);
            }
        }
    }

    private static Bitmap iconBitmap(BitmapDescriptor d) {
        return d == null || d.getBitmap() == null || d.getBitmap().isRecycled() ? null : d.getBitmap();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (map == null || !isEnabled()) {
            return super.onTouchEvent(event);
        }
        // Only a finger lift is handled, and it always counts as a tap, even after a drag. Unlike
        // the SDK map, drags and pinches never pan or zoom the camera.
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            CameraPosition c = map.getCameraPosition();
            float slop = 24 * getResources().getDisplayMetrics().density;
            Marker hit = null;
            for (Marker marker : map.getMapScreenMarkers()) {
                if (marker.getPosition() == null) {
                    continue;
                }
                float[] xy = toScreen(marker.getPosition(), c);
                Bitmap bm = iconBitmap(marker.getIcons().isEmpty() ? null : marker.getIcons().get(0));
                float cy = bm == null ? xy[1] : xy[1] - bm.getHeight() / 2f;
                if (Math.abs(event.getX() - xy[0]) <= slop && Math.abs(event.getY() - cy) <= slop
                        && (hit == null || marker.getZIndex() >= hit.getZIndex())) {
                    hit = marker;
                }
            }
            map.tap(fromScreen(event.getX(), event.getY(), c), hit);
        }
        return true;
    }
}
