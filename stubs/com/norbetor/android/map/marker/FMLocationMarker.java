// Stand-in for the indoor map SDK's "you are here" marker (com.norbetor.android): floor, position,
// heading, picture name and size as set.
package com.norbetor.android.map.marker;

import com.norbetor.android.map.geometry.FMMapCoord;

public class FMLocationMarker {

    private int groupId;
    private FMMapCoord position;
    private float angle;
    private String activeImage;
    private int markerWidth;
    private int markerHeight;

    public FMLocationMarker(int groupId, FMMapCoord position) {
        this.groupId = groupId;
        this.position = position;
    }

    public void setActiveImageFromAssets(String assetName) {
        this.activeImage = assetName;
    }

    public String getActiveImage() {
        return activeImage;
    }

    public void setMarkerWidth(int width) {
        this.markerWidth = width;
    }

    public void setMarkerHeight(int height) {
        this.markerHeight = height;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void updateAngleAndPosition(int groupId, float angle, FMMapCoord position) {
        this.groupId = groupId;
        this.angle = angle;
        this.position = position;
    }

    public int getGroupId() {
        return groupId;
    }

    public FMMapCoord getPosition() {
        return position;
    }

    public float getAngle() {
        return angle;
    }
}
