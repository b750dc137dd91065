/*
 * Stand-in for the AMap map SDK (com.amap.api.maps): options for a MapView made in code (controls, start camera).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

/**
 * Keeps only compass, scale, zoom-control, tilt and start-camera settings, unlike the SDK's
 * AMapOptions, which also sets map type and rotate, scroll and zoom gestures.
 */
public class AMapOptions {
    private boolean compassEnabled;
    private boolean scaleControlsEnabled;
    private boolean zoomControlsEnabled = true;
    private boolean tiltGesturesEnabled = true;
    private CameraPosition camera;

    public AMapOptions compassEnabled(boolean enabled) {
        this.compassEnabled = enabled;
        return this;
    }

    public AMapOptions scaleControlsEnabled(boolean enabled) {
        this.scaleControlsEnabled = enabled;
        return this;
    }

    public AMapOptions zoomControlsEnabled(boolean enabled) {
        this.zoomControlsEnabled = enabled;
        return this;
    }

    public AMapOptions tiltGesturesEnabled(boolean enabled) {
        this.tiltGesturesEnabled = enabled;
        return this;
    }

    public AMapOptions camera(CameraPosition camera) {
        this.camera = camera;
        return this;
    }

    public boolean getCompassEnabled() {
        return compassEnabled;
    }

    public boolean getScaleControlsEnabled() {
        return scaleControlsEnabled;
    }

    public boolean getZoomControlsEnabled() {
        return zoomControlsEnabled;
    }

    public boolean getTiltGesturesEnabled() {
        return tiltGesturesEnabled;
    }

    public CameraPosition getCamera() {
        return camera;
    }
}
