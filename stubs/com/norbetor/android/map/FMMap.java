// Stand-in for the indoor map SDK's map (com.norbetor.android): opens a map from FMMapStore and
// keeps the state a renderer would show (zoom, centre, rotation, view mode, focused and displayed
// floors, layers, route line) and its listeners. Callbacks come on the main thread.
package com.norbetor.android.map;

import android.os.Handler;
import android.os.Looper;

import com.norbetor.android.map.animator.FMLinearInterpolator;
import com.norbetor.android.map.event.OnFMCompassListener;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMSwitchGroupListener;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMLayerProxy;
import com.norbetor.android.map.layer.FMLocationLayer;
import com.norbetor.android.widget.FMObserver;

import java.util.ArrayList;
import java.util.List;

public class FMMap {

    /** Error code given to onMapInitFailure when the map id is unknown. */
    public static final int ERROR_MAP_NOT_FOUND = 404;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final FMLayerProxy layerProxy = new FMLayerProxy();
    private final List<FMLocationLayer> layers = new ArrayList<FMLocationLayer>();
    private final List<FMObserver> observers = new ArrayList<FMObserver>();

    private OnFMMapInitListener initListener;
    private OnFMCompassListener compassListener;
    private FMMapInfo mapInfo;
    private String mapId;
    private float minZoom = 14;
    private float maxZoom = 23;
    private float zoomLevel = 18;
    private FMMapCoord center = new FMMapCoord(0, 0);
    private float rotateAngle;
    private FMViewMode viewMode = FMViewMode.FMVIEW_MODE_3D;
    private int focusGroupId;
    private int[] displayGroupIds = new int[0];
    private List<FMGeoCoord> routeLine;
    private float routeLineWidth;
    private boolean destroyed;

    FMMap() {
    }

    public void setOnFMMapInitListener(OnFMMapInitListener listener) {
        this.initListener = listener;
    }

    public void openMapById(final String mapId, boolean autoUpgrade) {
        this.mapId = mapId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                String[] floors = FMMapStore.getFloors(mapId);
                if (floors == null) {
                    if (initListener != null) {
                        initListener.onMapInitFailure(mapId, ERROR_MAP_NOT_FOUND);
                    }
                    return;
                }
                mapInfo = new FMMapInfo(mapId, floors);
                focusGroupId = 1;
                displayGroupIds = new int[] { 1 };
                if (initListener != null) {
                    initListener.onMapInitSuccess("fmmap/" + mapId + ".fmap");
                }
            }
        });
    }

    public String getMapId() {
        return mapId;
    }

    public FMMapInfo getFMMapInfo() {
        return mapInfo;
    }

    public void setZoomLevelRange(float min, float max) {
        minZoom = Math.min(min, max);
        maxZoom = Math.max(min, max);
        setZoomLevel(zoomLevel, false);
    }

    public void setZoomLevel(float level, boolean animate) {
        zoomLevel = Math.max(minZoom, Math.min(maxZoom, level));
    }

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void zoomIn() {
        setZoomLevel(zoomLevel + 1, true);
    }

    public void zoomOut() {
        setZoomLevel(zoomLevel - 1, true);
    }

    public FMLayerProxy getFMLayerProxy() {
        return layerProxy;
    }

    public void addLayer(FMLocationLayer layer) {
        if (layer != null && !layers.contains(layer)) {
            layers.add(layer);
        }
    }

    public List<FMLocationLayer> getLayers() {
        return layers;
    }

    public void setOnFMCompassListener(OnFMCompassListener listener) {
        this.compassListener = listener;
    }

    /** Called by the map view's compass when it is tapped. */
    void onCompassClick() {
        if (compassListener != null) {
            compassListener.onCompassClick();
        }
    }

    public void resetCompassToNorth() {
        rotateAngle = 0;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        float a = angle % 360f;
        rotateAngle = a < 0 ? a + 360f : a;
    }

    public void setFMViewMode(FMViewMode mode) {
        viewMode = mode;
        notifyObservers((byte) 0);
    }

    public FMViewMode getCurrentFMViewMode() {
        return viewMode;
    }

    public void moveToCenter(FMMapCoord coord, boolean animate) {
        if (coord != null) {
            center = coord;
        }
    }

    public FMMapCoord getMapCenter() {
        return center;
    }

    public int getFocusGroupId() {
        return focusGroupId;
    }

    public int[] getMapGroupIds() {
        return mapInfo != null ? mapInfo.getGroupIds() : new int[0];
    }

    public int[] getDisplayGroupIds() {
        return displayGroupIds.clone();
    }

    /** Unknown floors are ignored. The listener may be null. */
    public void setFocusByGroupId(int groupId, OnFMSwitchGroupListener listener) {
        if (mapInfo == null || !mapInfo.hasGroup(groupId)) {
            return;
        }
        if (listener != null) {
            listener.beforeGroupChanged();
        }
        focusGroupId = groupId;
        displayGroupIds = new int[] { groupId };
        notifyObservers((byte) 1);
        if (listener != null) {
            listener.afterGroupChanged();
        }
    }

    /** Like setFocusByGroupId, the switch finishing after the animation (next main loop turn). */
    public void setFocusByGroupIdAnimated(final int groupId, FMLinearInterpolator interpolator,
                                          final OnFMSwitchGroupListener listener) {
        if (mapInfo == null || !mapInfo.hasGroup(groupId)) {
            return;
        }
        if (listener != null) {
            listener.beforeGroupChanged();
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                focusGroupId = groupId;
                displayGroupIds = new int[] { groupId };
                notifyObservers((byte) 1);
                if (listener != null) {
                    listener.afterGroupChanged();
                }
            }
        });
    }

    /** Shows the given floors together, focusing groupIds[focusIndex]. */
    public void setMultiDisplay(int[] groupIds, int focusIndex, OnFMSwitchGroupListener listener) {
        if (groupIds == null || groupIds.length == 0) {
            return;
        }
        if (listener != null) {
            listener.beforeGroupChanged();
        }
        displayGroupIds = groupIds.clone();
        focusGroupId = groupIds[Math.max(0, Math.min(groupIds.length - 1, focusIndex))];
        notifyObservers((byte) 1);
        if (listener != null) {
            listener.afterGroupChanged();
        }
    }

    /** Kept for the navigation's drawn route; null clears it. */
    public void setRouteLine(List<FMGeoCoord> points, float width) {
        routeLine = points != null ? new ArrayList<FMGeoCoord>(points) : null;
        routeLineWidth = width;
    }

    public List<FMGeoCoord> getRouteLine() {
        return routeLine;
    }

    public float getRouteLineWidth() {
        return routeLineWidth;
    }

    public void addObserver(FMObserver observer) {
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    private void notifyObservers(final byte flag) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyObservers(flag);
                }
            });
            return;
        }
        for (FMObserver observer : new ArrayList<FMObserver>(observers)) {
            observer.action(flag, this);
        }
    }

    public void onDestroy() {
        destroyed = true;
        observers.clear();
        initListener = null;
        compassListener = null;
        routeLine = null;
    }

    public boolean isDestroyed() {
        return destroyed;
    }
}
