// Stand-in for the indoor map SDK's picture marker (com.norbetor.android): position, picture and
// size as set.
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

public class FMImageMarker {

    public enum FMImageMarkerOffsetMode {
        FMNODE_TOP,
        FMNODE_CUSTOM_HEIGHT
    }

    private final FMMapCoord position;
    private final int resId;
    private int markerWidth;
    private int markerHeight;
    private FMImageMarkerOffsetMode offsetMode = FMImageMarkerOffsetMode.FMNODE_TOP;
    private float customOffsetHeight;

    public FMImageMarker(FMMapCoord position, int resId) {
        this.position = position;
        this.resId = resId;
    }

    public FMMapCoord getPosition() {
        return position;
    }

    public int getResId() {
        return resId;
    }

    public void setMarkerWidth(int width) {
        this.markerWidth = width;
    }

    public void setMarkerHeight(int height) {
        this.markerHeight = height;
    }

    public int getMarkerWidth() {
        return markerWidth;
    }

    public int getMarkerHeight() {
        return markerHeight;
    }

    public void setFMImageMarkerOffsetMode(FMImageMarkerOffsetMode mode) {
        this.offsetMode = mode;
    }

    public void setCustomOffsetHeight(float height) {
        this.customOffsetHeight = height;
    }
}
