/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search): driving route search answering one straight line
 * from start to end (straight-line distance); the answer reaches the listener on the main looper until destroy().
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetRoutePlanResultListener listener;
    private boolean destroyed;

    private RoutePlanSearch() {
    }

    public static RoutePlanSearch newInstance() {
        return new RoutePlanSearch();
    }

    public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
        this.listener = listener;
    }

    public boolean drivingSearch(final DrivingRoutePlanOption option) {
        if (destroyed || option == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetDrivingRouteResult(drive(option));
                }
            }
        });
        return true;
    }

    /**
     * Unlike the Baidu SDK, which plans the route along roads, this stub answers one straight line
     * whose length is what Places.distance gives and whose duration assumes 30 km/h, so 1000 m
     * takes 120 s.
     */
    private static DrivingRouteResult drive(DrivingRoutePlanOption option) {
        LatLng from = option.from == null ? null : option.from.getLocation();
        LatLng to = option.to == null ? null : option.to.getLocation();
        if (from == null || to == null) {
            return new DrivingRouteResult(Collections.<DrivingRouteLine>emptyList(), SearchResult.ERRORNO.RESULT_NOT_FOUND);
        }
        double metres = Places.distance(from.latitude, from.longitude, to.latitude, to.longitude);
        List<DrivingRouteLine> lines = new ArrayList<>();
        lines.add(new DrivingRouteLine(new RouteNode(from), new RouteNode(to), (int) Math.round(metres),
                (int) Math.round(metres / (30 / 3.6))));
        return new DrivingRouteResult(lines, SearchResult.ERRORNO.NO_ERROR);
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
