/*
 * Stand-in for the Baidu search SDK (com.baidu.mapapi.search): geocoding and reverse geocoding answered from the
 * place list in com.amap.api.services.core.Places; answers reach the listener on the main looper until destroy().
 */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;
import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;
    private boolean destroyed;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(final GeoCodeOption option) {
        if (destroyed || option == null || option.address == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Baidu's service parses the address text itself, but here only the first place in
                // the built-in list that matches is kept.
                List<Places.Place> found = Places.geocode(option.address, option.city);
                Places.Place p = found.isEmpty() ? null : found.get(0);
                listener.onGetGeoCodeResult(p == null ? new GeoCodeResult(null, option.address)
                        : new GeoCodeResult(new LatLng(p.lat, p.lng), p.formatAddress()));
            }
        });
        return true;
    }

    public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
        if (destroyed || option == null || option.location == null) {
            return false;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // Any point, however far from every listed place, gets the address of the nearest
                // one, whereas Baidu's service resolves the point itself.
                Places.Place p = Places.nearest(option.location.latitude, option.location.longitude);
                ReverseGeoCodeResult.AddressComponent detail = new ReverseGeoCodeResult.AddressComponent();
                detail.province = p.province;
                detail.city = p.city;
                detail.district = p.district;
                detail.street = p.address;
                detail.adcode = p.adcode;
                listener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(option.location, p.formatAddress(), detail));
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
