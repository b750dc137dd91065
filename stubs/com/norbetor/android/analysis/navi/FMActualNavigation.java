// Stand-in for the indoor map SDK's live navigation (com.norbetor.android): each located fix is
// matched to the straight route; the listener gets the walking snapshot, a floor change, and
// completion once the fix is within ARRIVAL_DISTANCE of the end.
package com.norbetor.android.analysis.navi;

import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;

public class FMActualNavigation extends FMNavigation {

    /** Metres from the end at which the walk is complete. */
    public static final double ARRIVAL_DISTANCE = 2.0d;

    private int lastGroupId;

    public FMActualNavigation(FMMap map) {
        super(map);
    }

    public void start() {
        if (route == null || released) {
            return;
        }
        running = true;
        lastGroupId = startPoint.getGroupId();
        if (naviOption.zoomLevel >= 0) {
            map.setZoomLevel(naviOption.zoomLevel, false);
        }
        if (naviOption.followPosition) {
            map.moveToCenter(startPoint.getCoord(), false);
        }
    }

    public void locate(FMGeoCoord real, float angle) {
        if (!running || route == null || real == null) {
            return;
        }
        OnFMNavigationListener l = listener;
        if (real.getGroupId() != lastGroupId) {
            int from = lastGroupId;
            lastGroupId = real.getGroupId();
            if (l != null) {
                l.onCrossGroupId(from, lastGroupId);
            }
        }
        FMMapCoord a = startPoint.getCoord();
        FMMapCoord b = endPoint.getCoord();
        FMMapCoord p = real.getCoord();
        double dx = b.x - a.x;
        double dy = b.y - a.y;
        double t = ((p.x - a.x) * dx + (p.y - a.y) * dy) / (dx * dx + dy * dy);
        t = Math.max(0, Math.min(1, t));
        FMMapCoord onRoute = new FMMapCoord(a.x + t * dx, a.y + t * dy);
        boolean sameFloor = real.getGroupId() == endPoint.getGroupId();
        double offset = sameFloor ? p.distance(onRoute) : Double.MAX_VALUE;
        double toEnd = p.distance(b);
        float heading = (float) Math.toDegrees(Math.atan2(dx, dy));
        if (heading < 0) {
            heading += 360;
        }
        String text;
        if (toEnd <= ARRIVAL_DISTANCE * 3) {
            text = "即将到达目的地";
        } else {
            long metres = Math.max(1, Math.round(onRoute.distance(b) / 10)) * 10;
            text = "沿当前路线直行约" + metres + "米到达目的地";
        }
        if (naviOption.followPosition && offset != Double.MAX_VALUE
                && map.getMapCenter().distance(onRoute) > naviOption.needMoveToCenterMaxDistance) {
            map.moveToCenter(onRoute, true);
        }
        if (naviOption.followAngle) {
            map.setRotateAngle(-heading);
        }
        if (l != null) {
            l.onWalking(new FMNavigationInfo(new FMGeoCoord(endPoint.getGroupId(), onRoute), real, offset, heading, text));
        }
        if (sameFloor && toEnd <= ARRIVAL_DISTANCE) {
            running = false;
            if (l != null) {
                l.onComplete();
            }
        }
    }
}
