/*
 * Lets the user pick a place by panning an AMap map. Each finished camera move records the map
 * center and reverse-geocodes it, which fills the tip text and the province, city and district.
 * After the map loads, a single high-accuracy location fix (when the gps_switch_state preference
 * is on) moves the camera to the device and is stored separately as locLat/locLng. The confirm
 * button returns both points, the address and its parts with result code 1, then finishes. In
 * onCreate, initMap must create aMap before setupMyLocation styles it, and bindViews then places
 * mapView in the layout.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.application.PWApplication;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.ToastUtils;

public class AMapPositionActivity extends BaseActivity implements AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {

	/**
	 * centerLat/centerLng follow the map center after each finished move; locLat/locLng hold the
	 * last successful fix. Each stays 0 until it is first set.
	 */
	private double centerLat, centerLng, locLat, locLng ;
	private String province, city, district;
	/**
	 * 定位蓝点颜色
	 */
	private static final int strokeColor = Color.argb(180, 3, 145, 255);
	/**
	 * An alpha of 10 out of 255 makes the accuracy circle's fill almost transparent.
	 */
	private static final int fillColor = Color.argb(10, 0, 0, 180);

	@ViewInject(R.id.tip_text)
	private TextView tipText;

	@ViewInject(R.id.sure_text)
	private TextView sureText;

	@ViewInject(R.id.locate_image)
	private ImageView locateImage;

	@ViewInject(R.id.zoom_out)
	private ImageView zoomOutButton;

	@ViewInject(R.id.zoom_in)
	private ImageView zoomInButton;

	/** 定位 **/
	AMapLocationClient locationClient;

	private MapView mapView = null;
	private AMap aMap = null;
	private FrameLayout mapContainer = null;
	/** 地址解析 **/
	GeocodeSearch geocodeSearch = null;
	LatLng initialLatLng = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideTitleBar();
		setContentView(R.layout.activity_map_for_choosing);
		ViewUtils.inject(this);

		initMap(savedInstanceState);
		setupMyLocation();

		bindViews();
		initGeocoder();
	}

	private void initMap(Bundle savedInstanceState) {
		locationClient = createLocationClient();

		mapView = createMapView();
		mapView.onCreate(savedInstanceState);
        aMap = mapView.getMap();
		// Locating waits until the map has loaded, so the first fix animates a map that is ready.
		aMap.setOnMapLoadedListener(new AMap.OnMapLoadedListener() {
			@Override
			public void onMapLoaded() {
                locate();
			}
		});
		// Only onCameraChangeFinish acts, so reverse geocoding runs once per pan or zoom rather
		// than on every frame.
		aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
			@Override
			public void onCameraChangeFinish(CameraPosition cameraPosition) {
                onCameraMoved(cameraPosition);
			}

			@Override
			public void onCameraChange(CameraPosition arg0) {
			}
		});
	}

	private void initGeocoder(){
		geocodeSearch = new GeocodeSearch(this);
		geocodeSearch.setOnGeocodeSearchListener(this);
	}

	private void bindViews(){
		mapContainer = (FrameLayout) findViewById(R.id.frame);
		// mapView is built in code, so it only appears once it is added to this container.
		mapContainer.addView(mapView);
		sureText.setOnClickListener(clickListener);
		locateImage.setOnClickListener(clickListener);
        zoomOutButton.setOnClickListener(clickListener);
        zoomInButton.setOnClickListener(clickListener);
	}
	
	//点击事件
    private View.OnClickListener clickListener = new View.OnClickListener() {
    	@Override
    	public void onClick(View v) {
    		switch (v.getId()) {
    		case R.id.sure_text:
    			Intent intent = new Intent();
    			// Each value is returned as it stands; a coordinate never set is sent as 0.
    			intent.putExtra("CEN_LAT", centerLat);
    			intent.putExtra("CEN_LNG", centerLng);
    			intent.putExtra("LOC_LAT", locLat);
    			intent.putExtra("LOC_LNG", locLng);
    			intent.putExtra("TIP_TEXT", tipText.getText().toString());
    			intent.putExtra("TIP_PROVINCE", province);
    			intent.putExtra("TIP_CITY", city);
    			intent.putExtra("TIP_DISTRICT", district);
    			
    			// Result code 1 tells the caller a place was confirmed.
    			setResult(1, intent);
    			finish();
    			break;
    		case R.id.locate_image:
    			locate();
    			break;
    		case R.id.zoom_out:
    			zoom(false);
    			break;
    		case R.id.zoom_in:
    			zoom(true);
    			break;
    		default:
    			break;
    		}
    	}
    };

	/**
	 * 逆地理编码
	 */
	private void reverseGeocode(double latitude, double longitude) {
		LatLonPoint latLonPoint = new LatLonPoint(latitude, longitude);
		// 第一个参数表示一个Latlng，第二参数表示范围多少米，第三个参数表示是火系坐标系还是GPS原生坐标系
		RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
		geocodeSearch.getFromLocationAsyn(query);// 设置异步逆地理编码请求
	}

	@Override
	public void onGeocodeSearched(GeocodeResult result, int rCode) {
	}

	@Override
	public void onRegeocodeSearched(RegeocodeResult result, int rCode) {
		// Only code 1000 with a formatted address updates the tip and its parts; otherwise the
		// previous address is kept and is what confirm returns.
		if (rCode == 1000) {
			if (result != null && result.getRegeocodeAddress() != null && result.getRegeocodeAddress().getFormatAddress() != null) {
				tipText.setText(result.getRegeocodeAddress().getFormatAddress());
				province = result.getRegeocodeAddress().getProvince();
				city = result.getRegeocodeAddress().getCity();
				district = result.getRegeocodeAddress().getDistrict();
			}
		}
	}
	
	private AMapLocationClient createLocationClient() {
		AMapLocationClient client = null;
		try {
			client = new AMapLocationClient(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		client.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		// 是否开启缓存
		option.setLocationCacheEnable(false);
		// 设定定位模式，这里选择为精确定位的模式
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		// One fix per startLocation call, which is why locate stops and restarts the client for
		// each new fix.
		option.setOnceLocation(true);
		// 设置定位参数
		client.setLocationOption(option);
		return client;
	}

	private MapView createMapView() {
		AMapOptions options = new AMapOptions();
		options.compassEnabled(true);
	    options.scaleControlsEnabled(true);
	    // The built-in zoom controls are turned off because the zoom_in and zoom_out images drive
	    // zoom().
	    options.zoomControlsEnabled(false);
	    // Initial camera at zoom 18, with tilt 0 and bearing 0.
	    options.camera(new CameraPosition(initialLatLng, 18, 0, 0));
	    
	    MapView mapView = new MapView(this, options);
		mapView.setClickable(true);
		mapView.setDrawingCacheEnabled(true);
		return mapView;
	}

	/**
	 * 地图移动至定位点
	 */
	public void moveCamera(LatLng position) {
	    // Animates to zoom 18 with a 30-degree tilt and bearing 0.
	    CameraPosition cameraPosition = new CameraPosition(position, 18F, 30, 0);
	    CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(cameraPosition);
	    aMap.animateCamera(cameraUpdate);
	    
	}

	public void zoom(boolean zoomIn){
		if(aMap != null){
        	float nowZoom = aMap.getCameraPosition().zoom;
            // Zooming in works only below level 19 and zooming out only above 3; at level 19, for
            // example, the zoom-in button does nothing.
            if (zoomIn ? nowZoom < 19 : nowZoom > 3){
                aMap.animateCamera(zoomIn ? CameraUpdateFactory.zoomIn() : CameraUpdateFactory.zoomOut());
        	}
        }
	}
	
    /**
     * 定位当前位置
     */
	public void locate() {
		// With the gps_switch_state preference off, only a toast is shown and no fix is requested.
		if(!PrefsUtils.getBoolean("gps_switch_state", false)){
			ToastUtils.showText("未开启定位服务，无法查找附近停车场");
		}else{
			if(locationClient != null){
				// Stopping before starting makes the once-only client request a new fix even if
				// one is still pending.
				locationClient.stopLocation();
				locationClient.startLocation();
                aMap.setMyLocationEnabled(true);
			}
		}
	}
	
    public void stopLocation(){
    	locationClient.stopLocation();
    }
    
	protected void onCameraMoved(CameraPosition cameraPosition){
		LatLng targetTemp = cameraPosition.target;
		centerLat = targetTemp.latitude;
		centerLng = targetTemp.longitude;
		LogUtils.v("移动地图中心点坐标："+centerLat+"--"+centerLng);
		reverseGeocode(targetTemp.latitude, targetTemp.longitude);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationClient != null) {
			destroyLocationClient();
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
	public void onLocationChanged(AMapLocation location) {
		if (locationClient != null) {
			// Each fix stops the client, so further updates come only from a later locate call.
			stopLocation();
		}
		if (location != null && location.getErrorCode() == 0) {
			locLat = location.getLatitude();
			locLng = location.getLongitude();
			// Moving the camera ends in onCameraMoved, which also sets the center to this point
			// and reverse-geocodes it.
			moveCamera(new LatLng(location.getLatitude(), location.getLongitude()));
        } else {
        	ToastUtils.showText(PWApplication.getInstance().getString(R.string.locate_failure));
        }
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// MapView needs each lifecycle call forwarded to it, here and in onResume,
		// onSaveInstanceState and onDestroy.
		mapView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
	public void destroyLocationClient() {
		locationClient.onDestroy();
	}

	public void setupMyLocation() {
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.mipmap.gps_point));
		myLocationStyle.strokeColor(strokeColor);
		myLocationStyle.radiusFillColor(fillColor);
		 // With this type the camera does not follow the location; moveCamera in onLocationChanged
		 // recenters the map instead.
		 myLocationStyle.myLocationType(MyLocationStyle.LOCATION_TYPE_LOCATION_ROTATE_NO_CENTER);
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.setMyLocationEnabled(true);
	}

}
