/*
 * Callback contract for driving a map view: map type, zoom level, camera target, location updates,
 * marker clearing and title texts.
 */
package com.dratavik.parkingwe.callback;

import com.amap.api.maps.model.LatLng;

public interface MapListener {
    void setMapType(int mapType);//设置地图类型

    void setZoom(int currentZoom);//当前级别

    void moveCamera(LatLng latLng);//移动至

    void startLocate();

    void stopLocate();

    void clearMarkers();

    void setTitle(String title);

    void setSubtitle(String subTitle);

}
