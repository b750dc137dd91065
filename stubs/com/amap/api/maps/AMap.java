/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): the map controller of a MapView. It keeps the camera, the
 * markers, the listeners and the my-location settings; camera changes end at once and are reported to the camera
 * listener on the main looper. Nothing is fetched or rendered beyond what MapView draws.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AMap {
    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 20;
    static final CameraPosition DEFAULT_CAMERA = new CameraPosition(new LatLng(39.90923, 116.397428), 10, 0, 0);

    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition camera;
    private final List<Marker> markers = new ArrayList<>();
    private OnMapLoadedListener mapLoadedListener;
    private OnMapClickListener mapClickListener;
    private OnMarkerClickListener markerClickListener;
    private OnCameraChangeListener cameraChangeListener;
    private MyLocationStyle myLocationStyle;
    private boolean myLocationEnabled;
    private boolean trafficEnabled;

    AMap(MapView view, CameraPosition initial) {
        this.view = view;
        this.camera = checked(initial, DEFAULT_CAMERA);
    }

    private static CameraPosition checked(CameraPosition next, CameraPosition current) {
        if (next == null) {
            return current;
        }
        LatLng target = next.target == null ? current.target : next.target;
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        return new CameraPosition(target, zoom, next.tilt, next.bearing);
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        this.mapLoadedListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.mapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.markerClickListener = listener;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        this.cameraChangeListener = listener;
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        this.myLocationStyle = style;
    }

    public MyLocationStyle getMyLocationStyle() {
        return myLocationStyle;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setTrafficEnabled(boolean enabled) {
        this.trafficEnabled = enabled;
    }

    public boolean isTrafficEnabled() {
        return trafficEnabled;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void animateCamera(CameraUpdate update) {
        final CameraPosition next = checked(update.apply(camera), camera);
        camera = next;
        view.invalidate();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (cameraChangeListener != null) {
                    cameraChangeListener.onCameraChange(next);
                    cameraChangeListener.onCameraChangeFinish(next);
                }
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(owner, options);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMapScreenMarkers() {
        // Gives every marker that was added and not removed, whether or not it is in view. The SDK
        // returns only the markers in the visible area.
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    private final Marker.Owner owner = new Marker.Owner() {
        @Override
        public void onMarkerRemoved(Marker marker) {
            markers.remove(marker);
            view.invalidate();
        }

        @Override
        public void onMarkerChanged(Marker marker) {
            view.invalidate();
        }
    };

    void restoreCamera(CameraPosition saved) {
        camera = checked(saved, camera);
    }

    void loaded() {
        if (mapLoadedListener != null) {
            mapLoadedListener.onMapLoaded();
        }
    }

    /** A tap at a map point: the marker under it gets it, else the map. */
    void tap(LatLng point, Marker hit) {
        if (hit != null) {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(hit);
            }
        } else if (mapClickListener != null) {
            mapClickListener.onMapClick(point);
        }
    }

    void destroy() {
        handler.removeCallbacksAndMessages(null);
        markers.clear();
    }
}
