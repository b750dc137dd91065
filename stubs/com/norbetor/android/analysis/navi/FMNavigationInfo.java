// Stand-in for the indoor map SDK's walking snapshot (com.norbetor.android): the fix, its point on
// the route, how far it is off the route, the route heading and the spoken instruction.
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.geometry.FMGeoCoord;

public class FMNavigationInfo {

    private final FMGeoCoord position;
    private final FMGeoCoord realPosition;
    private final double offsetDistance;
    private final float angle;
    private final String naviText;

    FMNavigationInfo(FMGeoCoord position, FMGeoCoord realPosition, double offsetDistance, float angle, String naviText) {
        this.position = position;
        this.realPosition = realPosition;
        this.offsetDistance = offsetDistance;
        this.angle = angle;
        this.naviText = naviText;
    }

    public FMGeoCoord getPosition() {
        return position;
    }

    public FMGeoCoord getRealPosition() {
        return realPosition;
    }

    public double getOffsetDistance() {
        return offsetDistance;
    }

    public float getAngle() {
        return angle;
    }

    public String getNaviText() {
        return naviText;
    }
}
