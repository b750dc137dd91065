/*
 * Stand-in for the AMap search SDK (com.amap.api.services): geocoding and reverse geocoding answered from the place
 * list in com.amap.api.services.core.Places; results reach the listener on the main looper.
 */
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class GeocodeSearch {
    public static final String AMAP = "autonavi";
    public static final String GPS = "gps";

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int rCode);

        void onGeocodeSearched(GeocodeResult result, int rCode);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    public void getFromLocationAsyn(final RegeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (query == null || query.getPoint() == null) {
                    listener.onRegeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                // The query's radius and coordinate type are ignored, so the nearest entry of the
                // place list answers however far away it lies; the AMap SDK searches only within
                // the radius and reads the point in the coordinate type given.
                Places.Place p = Places.nearest(query.getPoint().getLatitude(), query.getPoint().getLongitude());
                RegeocodeAddress address = new RegeocodeAddress(p.formatAddress(), p.province, p.city, p.district, p.adcode);
                listener.onRegeocodeSearched(new RegeocodeResult(query, address), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    public void getFromLocationNameAsyn(final GeocodeQuery query) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (query == null || query.getLocationName() == null || query.getLocationName().trim().isEmpty()) {
                    listener.onGeocodeSearched(null, AMapException.CODE_AMAP_CLIENT_INVALID_PARAMETER);
                    return;
                }
                List<GeocodeAddress> list = new ArrayList<>();
                for (Places.Place p : Places.geocode(query.getLocationName(), query.getCity())) {
                    list.add(new GeocodeAddress(p.formatAddress(), new LatLonPoint(p.lat, p.lng)));
                }
                listener.onGeocodeSearched(new GeocodeResult(query, list), AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }
}
