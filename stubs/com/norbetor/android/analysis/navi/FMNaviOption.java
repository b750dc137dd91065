// Stand-in for the indoor map SDK's navigation options (com.norbetor.android): how the map follows
// the walker.
package com.norbetor.android.analysis.navi;

public class FMNaviOption {

    boolean followPosition = true;
    boolean followAngle;
    double needMoveToCenterMaxDistance;
    float zoomLevel = -1;

    public void setFollowPosition(boolean followPosition) {
        this.followPosition = followPosition;
    }

    public void setFollowAngle(boolean followAngle) {
        this.followAngle = followAngle;
    }

    public void setNeedMoveToCenterMaxDistance(double distance) {
        this.needMoveToCenterMaxDistance = distance;
    }

    public void setZoomLevel(float zoomLevel, boolean animate) {
        this.zoomLevel = zoomLevel;
    }
}
