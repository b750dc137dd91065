/*
 * Asks the AMap DistanceSearch service for the travel time from the stored current location to a
 * target point, on a shared singleton. startSearch stores the callback, builds a one-origin query
 * and starts an asynchronous request. The listener then reports the duration of the first result.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DistanceItem;
import com.amap.api.services.route.DistanceResult;
import com.amap.api.services.route.DistanceSearch;

import java.util.ArrayList;
import java.util.List;

public class DistanceCalculator {

    private DistanceCallback callback;
    private DistanceSearch search;
    private DistanceSearch.DistanceQuery query;

    private static DistanceCalculator instance = new DistanceCalculator();

    public static DistanceCalculator getInstance() {
        return instance;
    }

    /**
     * 搜索距离接口
     */
    public interface DistanceCallback {
        /**
         * @param time 行程耗时
         */
        void onDurationResult(int time);
    }

    public void startSearch(Context context, LatLng ll, DistanceCallback callback) {
        // Each call replaces the shared callback, so a result from an earlier search that arrives
        // late is reported to the latest caller.
        this.callback = callback;
        query = new DistanceSearch.DistanceQuery();
        search = new DistanceSearch(context);

        String locationStr = AppPrefs.getCurrentLocationLatLng();
        // The stored location must read "latitude,longitude"; a missing part or non-number throws
        // here.
        String[] locationStrs = locationStr.split(",");

        LatLonPoint orgin = new LatLonPoint(Double.parseDouble(locationStrs[0]), Double.parseDouble(locationStrs[1]));
        LatLonPoint destination = new LatLonPoint(ll.latitude, ll.longitude);
        List<LatLonPoint> orgs = new ArrayList<>();
        orgs.add(orgin);
        query.setOrigins(orgs);
        query.setDestination(destination);

        query.setType(1);
        search.calculateRouteDistanceAsyn(query);

        search.setDistanceSearchListener(searchListener);
    }

    DistanceSearch.OnDistanceSearchListener searchListener = new DistanceSearch.OnDistanceSearchListener() {
        @Override
        public void onDistanceSearched(DistanceResult distanceResult, int i) {
            // Only result code 1000 reaches the callback; any other code is dropped, and the
            // caller gets no call.
            if (i == 1000) {
                List<DistanceItem> distanceItems = distanceResult.getDistanceResults();
                //时间
                int time = (int) distanceItems.get(0).getDuration();
                callback.onDurationResult(time);
            }
        }
    };

}
