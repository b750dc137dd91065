/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): a marker kept by its map until remove().
 */
package com.amap.api.maps.model;

import java.util.ArrayList;

/**
 * Made directly here with an Owner, while the SDK's markers come from AMap.addMarker, and its
 * z-index is fixed at construction, unlike the SDK's setZIndex.
 */
public final class Marker extends BasePointOverlay {

    /** The map side a marker reports to (implemented by the AMap stand-in). */
    public interface Owner {
        void onMarkerRemoved(Marker marker);

        void onMarkerChanged(Marker marker);
    }

    private final Owner owner;
    private LatLng position;
    private final ArrayList<BitmapDescriptor> icons = new ArrayList<>();
    private final float zIndex;
    private boolean removed;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.zIndex = options.getZIndex();
        if (options.getIcon() != null) {
            icons.add(options.getIcon());
        }
    }

    @Override
    public void remove() {
        if (!removed) {
            removed = true;
            owner.onMarkerRemoved(this);
        }
    }

    public boolean isRemoved() {
        return removed;
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        owner.onMarkerChanged(this);
    }

    @Override
    public float getZIndex() {
        return zIndex;
    }

    public ArrayList<BitmapDescriptor> getIcons() {
        return icons;
    }

    public void setIcon(BitmapDescriptor icon) {
        icons.clear();
        if (icon != null) {
            icons.add(icon);
        }
        owner.onMarkerChanged(this);
    }
}
