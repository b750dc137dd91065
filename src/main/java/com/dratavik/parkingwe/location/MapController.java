/*
 * Drives the AMap map view, a single-shot location client and reverse geocoding, reports results
 * to a MapListener, and asks MapManager to load nearby parking. createView must run first, because
 * it builds the view and the AMap, location and geocoder objects the other methods use; onCreate
 * then forwards the lifecycle. Control runs in a loop: a location fix animates the camera, the
 * camera stop reverse-geocodes the new center, and a successful geocode queries parking lots,
 * whose markers come back through addMarker. A main-thread handler repeats the query every ten
 * minutes.
 */
package com.dratavik.parkingwe.location;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BasePointOverlay;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.callback.BaseBean;
import com.dratavik.parkingwe.callback.MapListener;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.PermissionUtils;

import java.util.ArrayList;

public class MapController extends BaseBean implements AMap.OnMapLoadedListener,
        AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnCameraChangeListener,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    // 地图配置
    private AMap aMap;
    private MapView mapView;
    /**
     * Initial camera target for createMapView; MapManager.getLocationOrDefault falls back to the
     * same coordinates.
     */
    private LatLng defaultLatLng = new LatLng(22.549297, 114.064392);
    /**
     * Zoom for the initial camera and for every animateToLocation; setZoom changes it, so a later
     * move keeps the zoom last set.
     */
    private float zoomLevel = 17;
    private static final int strokeColor = Color.argb(180, 3, 145, 255); // 边框颜色  
    private static final int fillColor = Color.argb(10, 0, 0, 180); // 填充颜色

    // 上下文环境
    private Context context;

    // 定位SDK
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    /**
     * Last successful fix; it stays null until onLocationChanged gets error code 0.
     */
    private AMapLocation lastLocation;
    /**
     * Camera center after the last finished camera move, not the device position; getLastLatLng
     * reads it.
     */
    private LatLng lastLatLng;

    /**
     * Ordinary markers in the order addMarker added them, so the position in updateMarkerIcon
     * indexes this list; the list is created lazily and set to null in onDestroy.
     */
    private ArrayList<BasePointOverlay> markers;
    /**
     * The single highlighted marker, kept out of markers so it never shifts their positions.
     */
    private BasePointOverlay selectedMarker;
    private MarkerOptions markerOptions;

    // 数据接口
    private MapListener callback;

    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Timer job: clears isRefresh so MapManager.speakParkingInfo stays silent for the result,
     * queries parking lots, then reschedules itself every 600000 ms until animateToLocation or
     * onDestroy removes it.
     */
    private Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            PrefsUtils.putDefault("isRefresh", false);
            MapManager.getInstance().queryParkingLots();
            handler.postDelayed(this, 10 * 60 * 1000);
        }
    };

    private MapController(MapListener callback) {
        this.callback = callback;
    }

    /**
     * Removes the highlighted marker from the map and forgets it; with none selected it does
     * nothing.
     */
    private void clearSelectedMarker() {if (selectedMarker != null) {
            selectedMarker.remove();
            selectedMarker = null;
        }
    }

    /**
     * Later calls return the existing instance, which then calls back the listener they pass (a
     * recreated map tab), or keeps its listener when they pass none.
     */
    public static MapController getInstance(MapListener callback) {
        if (instance == null) {
            instance = new MapController(callback);
        } else if (callback != null) {
            instance.callback = callback;
        }
        return instance;
    }

    /**
     * 设置监听事件
     */
    private void setMapListeners() {
        // aMap exists only after this line, and enableMyLocation, addMarker and the camera methods
        // all use it.
        aMap = mapView.getMap();
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMapClickListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnCameraChangeListener(this);
    }

    private void initGeocodeSearch() {
        geocodeSearch = new GeocodeSearch(context);
        geocodeSearch.setOnGeocodeSearchListener(this);
    }

    /**
     * 创建地图
     */
    private MapView createMapView() {
        // Zoom buttons and tilt gestures are disabled; zooming from code goes through setZoom and
        // zoomInOut.
        AMapOptions options = new AMapOptions();
        options.compassEnabled(true);
        options.scaleControlsEnabled(true);
        options.zoomControlsEnabled(false);
        options.tiltGesturesEnabled(false);
        options.camera(new CameraPosition(defaultLatLng, zoomLevel, 0, 0));

        MapView mapView = new MapView(context, options);
        mapView.setClickable(true);
        mapView.setDrawingCacheEnabled(true);
        return mapView;
    }

    /**
     * Removes the list markers and the highlighted one, then blanks the saved recent and
     * recommended coordinates.
     */
    public void clearMarkers() {
        clearSelectedMarker();
        if (markers != null) {
            for (BasePointOverlay marker : markers) {
                if (marker != null) {
                    marker.remove();
                }
            }
            markers.clear();
        }

        AppPrefs.saveCurrentRecentLatLng("", "");
        AppPrefs.saveCurrentRecommendLatLng("", "");
    }

    public void destroyLocation() {
        locationClient.onDestroy();
    }

    /**
     * Returns {lat, lng} of the last camera center, or null until a camera move has finished.
     */
    public double[] getLastLatLng() {
        if (lastLatLng != null) {
            return new double[]{lastLatLng.latitude, lastLatLng.longitude};
        }

        return null;
    }

    /**
     * Returns {lat, lng} of the last successful fix, or null until one arrives.
     */
    public double[] getLastLocationCoords() {
        if (lastLocation == null) {
            return null;
        }

        return new double[]{lastLocation.getLatitude(), lastLocation.getLongitude()};
    }

    /**
     * 创建地图视图
     */
    public View createView(Context context) {
        // Order matters: every later step needs context, the map view must exist before
        // setMapListeners fetches aMap, and geocodeSearch must exist before the first camera stop
        // reaches onCameraChangeFinish.
        this.context = context;
        mapView = createMapView();
        setMapListeners();
        initLocation();
        enableMyLocation();
        initGeocodeSearch();
        return mapView;
    }

    public void initLocation() {
        // 1.隐私政策相关接口
        AMapLocationClient.updatePrivacyShow(context, true, true);
        AMapLocationClient.updatePrivacyAgree(context, true);

        // 2.初始化定位SDK
        try {
            locationClient = new AMapLocationClient(context);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3.设置监听
        locationClient.setLocationListener(this);

        // 4.设置参数
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationCacheEnable(false);
        // One fix per startLocation call, and onLocationChanged also stops the client, so each new
        // fix needs startLocation again.
        locationOption.setOnceLocation(true);
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        locationClient.setLocationOption(locationOption);
    }

    public void enableMyLocation() {
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
        myLocationStyle.strokeColor(strokeColor);
        myLocationStyle.radiusFillColor(fillColor);
        myLocationStyle.myLocationType(5);
        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setMyLocationEnabled(true);
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Pending refresh runs are removed first so the timer cannot query after teardown; a failure
     * while releasing the listener or the map view is only logged.
     */
    public void onDestroy() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        if (markers != null) {
            markers.clear();
            markers = null;
        }

        if (locationClient != null) {
            destroyLocation();
        }

        try {
            locationClient.unRegisterLocationListener(this);
            aMap.setMyLocationEnabled(false);
            mapView.onDestroy();
            mapView = null;
        } catch (Exception e) {
            System.err.println(e.getLocalizedMessage());
        }
    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // While route_guide is set, a camera move does not update the center, reverse-geocode or
        // schedule a refresh.
        if (PrefsUtils.getBoolean("route_guide", false)) {
            return;
        }

        lastLatLng = cameraPosition.target;
        AppPrefs.saveCurrentCenterLatLng(lastLatLng.latitude, lastLatLng.longitude);
        LatLonPoint latLonPoint = new LatLonPoint(lastLatLng.latitude, lastLatLng.longitude);
        // Reverse-geocodes within a 200 m radius of the center; the answer arrives in
        // onRegeocodeSearched.
        RegeocodeQuery request = new RegeocodeQuery(latLonPoint, 200, "autonavi");
        geocodeSearch.getFromLocationAsyn(request);
        // Every finished move schedules another ten-minute refresh run.
        handler.postDelayed(refreshRunnable,10 * 60 * 1000);
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // The fix is single-shot, so the client is stopped before the result is handled.
        if (locationClient != null) {
            stopLocation();
        }

        if (amapLocation != null) {
            // When error code 3 comes with an app-op result of 1 for fine location, a permission
            // dialog is shown instead of the failure subtitle.
            int auth = PermissionUtils.checkAppOp(context, 1, "android:fine_location");
            // 定位失败
            if (3 == amapLocation.getErrorCode()
                    && 1 == auth) {
                DialogHelper2 dialog2 = new DialogHelper2();
                dialog2.showLocationPermissionDialog(context);
                return;
            }

            // Any other nonzero error code only sets the failure subtitle: nothing is saved and
            // the camera does not move.
            if (0 != amapLocation.getErrorCode()) {
                callback.setSubtitle(PWApplication.getInstance().getString(R.string.locate_failure));
                return;
            }

            // On success the city, coordinates and area code are saved and the fix is kept, and
            // the camera move then leads through onCameraChangeFinish to a geocode and a parking
            // query.
            AppPrefs.saveLocationCity(amapLocation.getCity());
            AppPrefs.saveCurrentLocationLatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
            PrefsUtils.putDefault("location_ad_code", amapLocation.getAdCode());
            lastLocation = amapLocation;
            animateToLocation(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
            callback.clearMarkers();
        } else {
            callback.setSubtitle(PWApplication.getInstance().getString(R.string.locate_failure));
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        callback.moveCamera(latLng);
    }

    @Override
    public void onMapLoaded() {
        int auth = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);
        if (PackageManager.PERMISSION_GRANTED != auth) {
            callback.startLocate();
        } else {
            startLocation();
        }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // addMarker stored the bundle's index as the z-index, so the listener gets that index
        // back; returning true consumes the click, so the map's default marker handling does not
        // run.
        callback.setZoom((int) marker.getZIndex());
        return true;
    }

    @Override
    public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {
        
    }

    @Override
    public void onRegeocodeSearched(RegeocodeResult result, int errorCode) {
        // Only error code 1000 continues; any other code leaves the title as it is and makes no
        // parking query.
        if (errorCode == 1000) {
            // The city is shown and saved only when a formatted address is present; otherwise the
            // last saved city is shown.
            if (result != null && result.getRegeocodeAddress() != null
                    && result.getRegeocodeAddress().getFormatAddress() != null) {
                callback.setTitle(result.getRegeocodeAddress().getCity());
                AppPrefs.saveCurrentCity(result.getRegeocodeAddress().getCity());
            } else {
                callback.setTitle(AppPrefs.getCurrentCity());
            }

            // Runs after both branches, so a successful geocode always reloads nearby parking for
            // the city saved in AppPrefs.
            MapManager.getInstance().queryParkingLots();
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
    }

    public void animateToLocation(LatLng latLng) {
        // 移动到指定位置，使用动画
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(new CameraPosition(latLng, zoomLevel, 30, 0));
        aMap.animateCamera(cameraUpdate);

        // A move from here cancels the pending timer run and the in-flight marker request, and
        // sets isRefresh so speakParkingInfo announces the next result.
        handler.removeCallbacks(refreshRunnable);
        MapManager.getInstance().refreshParkingList();
        PrefsUtils.putDefault("isRefresh", true);
    }

    public void setZoom(float zoom) {
        // Stored so that later animateToLocation calls keep this zoom.
        zoomLevel = zoom;
        CameraUpdate cameraUpdate = CameraUpdateFactory.zoomTo(zoomLevel);

        // 放缩
        aMap.animateCamera(cameraUpdate);
    }

    public void setTrafficEnabled(boolean enabled) {
        if (aMap != null) {
            aMap.setTrafficEnabled(enabled);
            mapView.postInvalidate();
        }
    }

    public void zoomInOut(boolean zoomIn) {
        if (aMap == null) {
            return;
        }

        // Steps one level only inside 3 to 19: at zoom 19 a zoom-in does nothing, while at 18.5 it
        // animates one level in.
        float current = aMap.getCameraPosition().zoom;

        // 放缩
        if (zoomIn ? current < 19.0F : current > 3.0F) {
            aMap.animateCamera(zoomIn ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
        }

    }

    // 逆地理编码
    private GeocodeSearch geocodeSearch;

    private static MapController instance;

    /**
     * Expects the bundle keys lat, lng and index; the index becomes the z-index that onMarkerClick
     * reads back. A null bitmap adds nothing.
     */
    public void addMarker(Bundle bundle, Bitmap bm) {
        if (bm == null) {
            return;
        }

        BitmapDescriptor descriptor = BitmapDescriptorFactory.fromBitmap(bm);

        markerOptions = new MarkerOptions()
                .position(new LatLng(bundle.getDouble("lat"), bundle.getDouble("lng")))
                .icon(descriptor)
                .zIndex(bundle.getInt("index"));

        // Any bundle holding an isSelected key, whatever its value, replaces the previous
        // highlighted marker and is not added to markers.
        if (bundle.containsKey("isSelected")) {
            clearSelectedMarker();
            selectedMarker = aMap.addMarker(markerOptions);

            return;
        }

        if (markers == null) {
            markers = new ArrayList<>();
        }

        markers.add(aMap.addMarker(markerOptions));
    }

    public void startLocation() {
        // Requires the gps_switch_state preference to be true (default false); otherwise only the
        // subtitle is set.
        if (!PrefsUtils.getBoolean("gps_switch_state", false)) {
            callback.setSubtitle("未开启定位服务，无法查找附近停车场");
            return;
        }

        if (locationClient != null) {
            callback.stopLocate();
            // Stopping and then starting restarts the single-shot request, so a call made during a
            // running request still gets a fresh fix.
            locationClient.stopLocation();
            locationClient.startLocation();
            aMap.setMyLocationEnabled(true);
        }
    }

    public void stopLocation() {
        locationClient.stopLocation();
    }

    /**
     * position counts only non-selected markers, in the order they were added; an empty list
     * returns early, a null bitmap keeps the icon, and the old descriptor is recycled before the
     * new one is set.
     */
    public void updateMarkerIcon(int position, Bitmap bm) {
        if (markers.size() == 0) {
            return;
        }

        if (bm != null) {
            Marker marker = (Marker) markers.get(position);
            BitmapDescriptor oldDesc = marker.getIcons().get(0);

            if (oldDesc != null) {
                oldDesc.recycle();
            }

            BitmapDescriptor newDesc = BitmapDescriptorFactory.fromBitmap(bm);
            marker.setIcon(newDesc);
        }
    }
}
