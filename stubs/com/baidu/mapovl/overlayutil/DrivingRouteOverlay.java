/*
 * Stand-in for the Baidu map overlay utility (com.baidu.mapovl.overlayutil): shows a driving route on a BaiduMap.
 * The route is the straight line of the route line's two ends; zoomToSpan centres the map between them at a zoom
 * that fits the line on the screen.
 */
package com.baidu.mapovl.overlayutil;

import com.amap.api.services.core.Places;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

public class DrivingRouteOverlay {
    private final BaiduMap baiduMap;
    private DrivingRouteLine routeLine;
    private boolean added;

    public DrivingRouteOverlay(BaiduMap baiduMap) {
        this.baiduMap = baiduMap;
    }

    public void setData(DrivingRouteLine routeLine) {
        this.routeLine = routeLine;
    }

    public void addToMap() {
        added = routeLine != null;
    }

    public void zoomToSpan() {
        if (!added) {
            return;
        }
        LatLng a = routeLine.getStarting().getLocation();
        LatLng b = routeLine.getTerminal().getLocation();
        LatLng centre = new LatLng((a.latitude + b.latitude) / 2, (a.longitude + b.longitude) / 2);
        double metres = Math.max(Places.distance(a.latitude, a.longitude, b.latitude, b.longitude), 50);
        // Zoom 18 shows about 1 m per pixel and each level halves that; fit the line in about 500 pixels.
        float zoom = (float) (18 - Math.log(metres / 500) / Math.log(2));
        baiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(centre, zoom));
    }
}
