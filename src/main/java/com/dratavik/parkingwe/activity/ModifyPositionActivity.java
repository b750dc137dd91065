/*
 * Lets the user pick a point by moving the map under a fixed screen centre and returns that point
 * with its address to the caller. On load the map requests a location fix, and the first fix pans
 * the map to the user. Each time the camera stops, the centre is stored and reverse-geocoded, and
 * the answer fills the tip text and the province, city and district fields. The confirm button
 * sends the centre, the last fix, the tip text and the address parts back as result code 1. The
 * location listener is attached only between onResume and onPause.
 */
package com.dratavik.parkingwe.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.manager.MapManager;
import com.dratavik.parkingwe.view.OrientationSensor;

/**
 * 地图选点
 */
public class ModifyPositionActivity extends Activity implements BDLocationListener , OnGetGeoCoderResultListener{
	/**顶部提示语文本框*/
	@ViewInject(R.id.tip_text)
	private TextView tipText;
	/**确定按钮*/
	@ViewInject(R.id.sure_text)
	private TextView sureText;
	/**定位按钮*/
	@ViewInject(R.id.locate_image)
	private ImageView locateImage;

	@ViewInject(R.id.zoom_out)
	private ImageView zoomOutImage;

	@ViewInject(R.id.zoom_in)
	private ImageView zoomInImage;
	
	/**地图中心点坐标*/
	private double centerLat,centerLng;
	/**当前定位坐标*/
	private double locLat,locLng;
	/**定位客户端*/
	LocationClient locationClient;
	
	/**存储地址信息*/
	private String province,city,district;
	
	/**指南针传感器*/
	private OrientationSensor orientationSensor;
	/**
	 * Compass heading truncated to whole degrees. It is not drawn directly but is copied into the
	 * direction of the next location fix.
	 */
	private int heading;
	
	/** 地图资源 */
	private MapView mapView = null;
	private BaiduMap baiduMap = null;

	/** 显示地图资源 */
	private FrameLayout mapContainer = null;

	/**
	 * Only the first fix recentres the map. Later fixes update the marker but do not pull the map
	 * away from a point the user has chosen.
	 */
	boolean firstLocate = true;
	
	/** 地理编码对象 */
	GeoCoder geoCoder = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_for_choosing);
		ViewUtils.inject(ModifyPositionActivity.this);
		
		// initMap must run before initViews, because initViews adds the mapView created here to
		// the container.
		initMap();
		initViews();
		initGeoCoder();
		initOrientation();
	}

	@Override
	protected void onDestroy() {
		

		if (geoCoder != null) {
			geoCoder.destroy();
			
		}
		mapView.onDestroy();
		mapView = null;
		super.onDestroy();
	}
	/**初始化地图*/
	private void initMap(){
		mapView = MapManager.getInstance().createMapView(ModifyPositionActivity.this);
		locationClient = MapManager.getInstance().createLocationClient(ModifyPositionActivity.this);
		
		baiduMap = mapView.getMap();
		// The zoom is set before the map finishes loading, so the first pan to the user's fix
		// happens at level 18.
		baiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(18.0f));
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			
			@Override
			public void onMapLoaded() {
				// Location is first requested here, once the map has loaded, so the first fix can
				// be animated onto a ready map.
				requestLocation();
			}
		});
		baiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
			}
			
			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
			}
			
			@Override
			public void onMapStatusChangeFinish(MapStatus arg0) {
				// The centre is stored and geocoded only when a move settles, giving one lookup
				// per gesture rather than one per intermediate frame.
				onMapCenterChanged(arg0);
			}
			
			@Override
			public void onMapStatusChange(MapStatus arg0) {
				
			}
		});
	}
	
	/** 设置方向传感器 */
	private void initOrientation() {
		orientationSensor = new OrientationSensor(ModifyPositionActivity.this);
		orientationSensor.setOrientationListener(new OrientationSensor.OrientationListener() {

			@Override
			public void onOrientationChanged(float x) {
				heading = (int) x;
			}
		});
	}
	
	/**初始化view*/
	private void initViews(){
		mapContainer = (FrameLayout) findViewById(R.id.frame);
		mapContainer.addView(mapView);
		sureText.setOnClickListener(clickListener);
		locateImage.setOnClickListener(clickListener);
		zoomOutImage.setOnClickListener(clickListener);
		zoomInImage.setOnClickListener(clickListener);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Until the first settled move, centerLat and centerLng are still 0.0. Until a geocode
			// succeeds, province, city and district are null and the tip text keeps its layout
			// value.
			if (R.id.sure_text == v.getId()) {
				Intent intent = new Intent();
				intent.putExtra("CEN_LAT", centerLat);
				intent.putExtra("CEN_LNG", centerLng);
				
				intent.putExtra("LOC_LAT", locLat);
				intent.putExtra("LOC_LNG", locLng);
				intent.putExtra("TIP_TEXT", tipText.getText().toString());

				intent.putExtra("TIP_PROVINCE", province);
				intent.putExtra("TIP_CITY", city);
				intent.putExtra("TIP_DISTRICT", district);
				setResult(1, intent);
				finish();
			}else if(R.id.locate_image ==v.getId()){
				// Before any fix arrives, locLat and locLng are 0.0, so this pans the map to
				// latitude 0, longitude 0.
				animateTo(new LatLng(locLat,locLng));
			}else if(R.id.zoom_out== v.getId()){
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomOut());
			}else if(R.id.zoom_in==v.getId()){
				baiduMap.setMapStatus(MapStatusUpdateFactory.zoomIn());
			}
		}
	};
	/**将地图中心点移至指定坐标*/
	private void animateTo(LatLng ll){
		MapStatusUpdate msu = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(msu);
	}
	
	private void initGeoCoder(){
		// 初始化搜索模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
	}
	/**
	 * 发起反向地理编码请求(经纬度->地址信息)
	 * @param lat 纬度
	 * @param lng 经度
	 */
	private void reverseGeocode(final double lat, final double lng) {
		LatLng ptCenter = new LatLng(lat, lng);
		// 反Geo搜索
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption().location(ptCenter));
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		// On a null or failed result nothing changes, so the tip and the address parts keep
		// describing the previous centre.
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}else {
			if (result.getAddress()!=null) {
				LogUtils.v("address\uff1a"+result.getAddress());
				tipText.setText(result.getAddress());
				
				province = result.getAddressDetail().province;
				city = result.getAddressDetail().city;
				district = result.getAddressDetail().district;
			}
		}
	}
	@Override	
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	/** 生命周期 */
	@Override
	protected void onPause() {
		mapView.onPause();
		// Fixes are delivered only while the activity is in the foreground. The client itself is
		// stopped separately in onStop.
		locationClient.unRegisterLocationListener(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		locationClient.registerLocationListener(this);
		super.onResume();
	}
	
	
	@Override
	protected void onStart() {
		baiduMap.setMyLocationEnabled(true);
		orientationSensor.start();
		super.onStart();
	}

	@Override
	public void onStop() {
		locationClient.stop();
		orientationSensor.stop();
		baiduMap.setMyLocationEnabled(false);
		super.onStop();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location == null || baiduMap == null)
			return;
		baiduMap.setMyLocationEnabled(true);
		MyLocationData locData = new MyLocationData.Builder()
				.accuracy(location.getRadius()).direction(heading)
				.latitude(location.getLatitude())
				.longitude(location.getLongitude()).build();
		// Each fix redraws the location marker with its accuracy radius and the latest compass
		// heading.
		baiduMap.setMyLocationData(locData);

		// 设置定位图层显示方式
		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfiguration(configuration);
		locLat = location.getLatitude();
		locLng = location.getLongitude();
		if (firstLocate) {
			firstLocate = false;
			LatLng point = new LatLng(location.getLatitude(),
					location.getLongitude());
			animateTo(point);
		}
	}
	public void requestLocation() {
		// Starts the client if it is not running, then asks it for a fresh fix. After onStop has
		// stopped the client, only this method starts it again.
		if (!locationClient.isStarted()) {
			locationClient.start();
		}
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.requestLocation();
		}
	}
	protected void onMapCenterChanged(MapStatus arg0){
		LatLng target = arg0.target;
		centerLat = target.latitude;
		centerLng = target.longitude;
		LogUtils.v("\u79fb\u52a8\u5730\u56fe\u4e2d\u5fc3\u70b9\u5750\u6807\uff1a"+centerLat+"--"+centerLng);
		// The result of this lookup arrives later in onGetReverseGeoCodeResult.
		reverseGeocode(target.latitude, target.longitude);
	};
}
