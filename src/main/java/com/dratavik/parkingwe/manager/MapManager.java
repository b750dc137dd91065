package com.dratavik.parkingwe.manager;

import android.content.Context;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;

/**
 * Makes the Baidu map views and location clients of the route screens. getMapView and getLocationClient hand out
 * shared ones, createMapView and createLocationClient new ones.
 */
public class MapManager {
    private static MapManager instance;
    private MapView mapView;
    private LocationClient locationClient;

    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }

        return instance;
    }

    /**
     * A map view belongs to the screen that made it, so a screen with another context gets a new one.
     */
    public MapView getMapView(Context context) {
        if (mapView == null || mapView.getContext() != context) {
            mapView = createMapView(context);
        }

        return mapView;
    }

    public LocationClient getLocationClient(Context context) {
        if (locationClient == null) {
            locationClient = createLocationClient(context);
        }

        return locationClient;
    }

    public MapView createMapView(Context context) {
        return new MapView(context);
    }

    public LocationClient createLocationClient(Context context) {
        return new LocationClient(context);
    }
}
