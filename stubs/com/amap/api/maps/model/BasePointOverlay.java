/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): base of the point overlays (markers) on a map.
 */
package com.amap.api.maps.model;

public abstract class BasePointOverlay {
    public abstract void remove();

    public abstract LatLng getPosition();

    public abstract float getZIndex();
}
