/*
 * Single process-wide go-between for the UI listener, MapController and the parking-marker
 * loaders. Map calls go to a MapController fetched lazily; loads and cancellations go to
 * ChargingMarkers or ReservedMarkers, chosen by the isCharging preference each time a call is
 * made. speakParkingInfo reads isRefresh, which MapController sets on camera moves and clears on
 * timer refreshes, to decide whether to announce a result.
 */
package com.dratavik.parkingwe.location;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.dratavik.parkingwe.action.ChargingMarkers;
import com.dratavik.parkingwe.action.ReservedMarkers;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.callback.BaseHolder;
import com.dratavik.parkingwe.callback.MapListener;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.SpeechUtils;

import java.util.List;

public class MapManager extends BaseHolder {
    private static MapManager instance;
    private MapController controller;
    private MapListener callback;

    public static MapManager getInstance() {
        if (instance == null) {
            instance = new MapManager();
        }

        return instance;
    }

    private MapController getController() {
        if (controller == null) {
            // MapController calls back the listener it was last given, so setCallback has to run
            // before the first controller call.
            controller = MapController.getInstance(callback);
        }

        return controller;
    }

    public synchronized void refreshParkingList() {
        // Cancels the pending request of whichever loader isCharging selects at this moment.
        boolean isCharging = PrefsUtils.getBoolean("isCharging", false);
        if (isCharging) {
            ChargingMarkers.getInstance().cancelRequest();
        } else {
            ReservedMarkers.getInstance().cancelRequest();
        }
    }

    public void clearOverlays() {
        getController().clearMarkers();
    }

    public double[] getCurrentLocation() {
        return getController().getLastLatLng();
    }

    /**
     * Returns the fixed default coordinates, the same as MapController's initial camera target,
     * until a fix has succeeded.
     */
    public double[] getLocationOrDefault() {
        if (getController().getLastLocationCoords() == null) {
            return new double[] { 22.549297, 114.064392 };
        }

        return getController().getLastLocationCoords();
    }

    public void setCallback(MapListener callback) {
        this.callback = callback;
    }

    public void destroyMap() {
        getController().onDestroy();
    }

    /**
     * Builds one query from the saved city and filter preferences, with the paging and type fields
     * fixed: reserve on and free off, for example, send isReserve=1 and isFree=0, while both off
     * send isReserve=2 and isFree=0.
     */
    public synchronized void queryParkingLots() {
        Bundle params = new Bundle();
        params.putString("city", AppPrefs.getCurrentCity());
        boolean isReserve = PrefsUtils.getBoolean("isReserve", false);
        params.putString("isReserve", isReserve ? "1" : "2");
        params.putString("displayType", "1");
        params.putString("type", "1");
        params.putString("pageSize", "1");
        params.putString("currentPage", "1");
        boolean isFree = PrefsUtils.getBoolean("isFree", false);
        params.putString("isFree", isFree ? "1" : "0"); // 是否免费
        boolean isCharging = PrefsUtils.getBoolean("isCharging", false);
        if (isCharging) {
            ChargingMarkers.getInstance().loadNearbyCharging(params);
        } else {
            ReservedMarkers.getInstance().loadNearbyParks(params);
        }
    }

    public void moveCamera(LatLng latLng) {
        getController().animateToLocation(latLng);
    }

    public void setZoom(float zoom) {
        getController().setZoom(zoom);
    }

    public void setTrafficEnabled(boolean enabled) {
        getController().setTrafficEnabled(enabled);
    }

    public void zoomInOut(boolean zoomIn) {
        getController().zoomInOut(zoomIn);
    }

    /**
     * Uses callback directly, so setCallback must have run first.
     */
    public void onParkingSelected(int position) {
        callback.setMapType(position);
    }

    public void addMarker(Bundle params, Bitmap bm) {
        getController().addMarker(params, bm);
    }

    public void showMessage(int resId) {
        callback.setSubtitle(PWApplication.getInstance().getString(resId));
    }

    public void startLocation() {
        getController().startLocation();
    }

    /**
     * Speech is initialised before the checks. The method then stops if isOpenSpeech is off
     * (default on) or isRefresh is false, which the ten-minute timer sets, so only results loaded
     * after a camera move from animateToLocation are announced.
     */
    public synchronized void speakParkingInfo(List<ReservedParkingAreaInfo> infos) {
        SdkInitializer.getInstance().initSpeech();
        if (!PrefsUtils.getBoolean("isOpenSpeech", true)) {
            return;
        }

        boolean isRefresh = PrefsUtils.getBoolean("isRefresh", true);
        if (!isRefresh) {
            return;
        }

        // Only the first entry is announced. A lot with isReserve 1 gets the booking-discount
        // phrase; any other lot gets its price cut to an int, with the unit set by priceType: 1
        // per first hour, 2 per hour, anything else per visit. For example, price 5.8 with
        // priceType 2 is spoken as 5 yuan per hour, and a null or empty list gives the no-parking
        // message.
        String content = (infos == null || infos.isEmpty()) ? "在您周边暂无停车场信息" :
                "在您周边为您找到" + infos.get(0).getParkName() + "，" +
                        (1 == infos.get(0).getIsReserve() ? "当前车场预定停车有优惠，前往预定" : ("价格" + infos.get(0).getPrice().intValue() + (1 == infos.get(0).getPriceType() ? "元/首小时" : (2 == infos.get(0).getPriceType() ? "元/小时" : "元/次"))));
        SpeechUtils.speak(PWApplication.getInstance(), content);
    }

    public void updateMarkerIcon(int position, Bitmap bm) {
        getController().updateMarkerIcon(position, bm);
    }
}
