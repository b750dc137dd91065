/*
 * Stand-in for the AMap search SDK (com.amap.api.services): distance search by straight-line distance; the duration
 * assumes 30 km/h driving or 5 km/h walking (none for the plain distance type). The result reaches the listener on
 * the main looper.
 */
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class DistanceSearch {
    public static final int TYPE_DISTANCE = 0;
    public static final int TYPE_DRIVING_DISTANCE = 1;
    public static final int TYPE_WALK_DISTANCE = 3;

    public interface OnDistanceSearchListener {
        void onDistanceSearched(DistanceResult result, int rCode);
    }

    public static class DistanceQuery {
        private List<LatLonPoint> origins = new ArrayList<>();
        private LatLonPoint destination;
        private int type = TYPE_DRIVING_DISTANCE;

        public List<LatLonPoint> getOrigins() {
            return origins;
        }

        public void setOrigins(List<LatLonPoint> origins) {
            this.origins = origins;
        }

        public LatLonPoint getDestination() {
            return destination;
        }

        public void setDestination(LatLonPoint destination) {
            this.destination = destination;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnDistanceSearchListener listener;

    public DistanceSearch(Context context) {
    }

    public void setDistanceSearchListener(OnDistanceSearchListener listener) {
        this.listener = listener;
    }

    public void calculateRouteDistanceAsyn(final DistanceQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (query == null || query.getDestination() == null || query.getOrigins() == null
                        || query.getOrigins().isEmpty()) {
                    listener.onDistanceSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                // AMap's service measures the route itself, but here every duration is the
                // straight-line distance over a fixed speed: 1000 m takes 1000 / (30 / 3.6) = 120
                // s when driving and 1000 / (5 / 3.6) = 720 s when walking.
                double speed = query.getType() == TYPE_WALK_DISTANCE ? 5 / 3.6 : 30 / 3.6;
                LatLonPoint to = query.getDestination();
                List<DistanceItem> items = new ArrayList<>();
                for (int i = 0; i < query.getOrigins().size(); i++) {
                    LatLonPoint from = query.getOrigins().get(i);
                    float metres = (float) Places.distance(from.getLatitude(), from.getLongitude(),
                            to.getLatitude(), to.getLongitude());
                    float seconds = query.getType() == TYPE_DISTANCE ? 0 : (float) (metres / speed);
                    items.add(new DistanceItem(i + 1, 1, metres, seconds));
                }
                listener.onDistanceSearched(new DistanceResult(query, items), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
