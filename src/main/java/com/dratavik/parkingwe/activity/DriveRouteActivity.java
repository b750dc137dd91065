/*
 * Shows a driving route on a Baidu map from the user's current position to a destination given in
 * the launching intent, and lets the user hand off to turn-by-turn navigation. onCreate builds the
 * map, location client and route search, then centers the camera on the destination. Once the map
 * has loaded, one location fix is requested; the listener stops the client and passes the fix to a
 * driving route search, and the result callback draws the route. The navigate button launches
 * NaviLauncher from the latest start point and, when a park id is present, posts a parking record
 * to the server.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.route.BikingRouteResult;
import com.baidu.mapapi.search.route.DrivingRoutePlanOption;
import com.baidu.mapapi.search.route.DrivingRouteResult;
import com.baidu.mapapi.search.route.IndoorRouteResult;
import com.baidu.mapapi.search.route.MassTransitRouteResult;
import com.baidu.mapapi.search.route.OnGetRoutePlanResultListener;
import com.baidu.mapapi.search.route.PlanNode;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.baidu.mapapi.search.route.TransitRouteResult;
import com.baidu.mapapi.search.route.WalkingRouteResult;
import com.baidu.mapovl.overlayutil.DrivingRouteOverlay;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.c.NaviLauncher;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.PermissionUtils;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.manager.MapManager;

public class DriveRouteActivity extends BaseActivity implements BDLocationListener, OnGetRoutePlanResultListener {

	/**
	 * startPoint starts as the intent's "start_latlng" and is replaced by each accepted location
	 * fix, so navigation uses the fix if one arrived; endPoint stays fixed from "end_latlng".
	 */
	protected LatLng startPoint, endPoint;
	/**
	 * Used only for the first camera move onto the destination, before any route is drawn.
	 */
	public float zoomLevel = 17;
	private LocationClient locationClient;
	private RoutePlanSearch routePlanSearch;

	private MapView mapView;
	private BaiduMap baiduMap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_route_navigation);
		// initView must run first, because initMapRoute uses the baiduMap and routePlanSearch it
		// creates.
		initView();

		initMapRoute();

	}

	/**
	 * Sends userId and parkId as query parameters on a POST to the parking record endpoint;
	 * success and failure are only logged, so the user never sees the outcome.
	 */
	private void uploadParkRecord() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", AppPrefs.getUserId());
		params.addQueryStringParameter("parkId", getIntent().getStringExtra("parkId"));
        HttpUtils httpUtils = new HttpUtils();
        String url = AppConfig.baseUrl + "/parkRecord/addParkRecord";
        httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
            }
        });
	}

	private void initMapRoute() {
		// Each array is read as [latitude, longitude], so the intent must carry both arrays with
		// at least two elements.
		startPoint = new LatLng(getIntent().getDoubleArrayExtra("start_latlng")[0], getIntent().getDoubleArrayExtra("start_latlng")[1]);
		endPoint = new LatLng(getIntent().getDoubleArrayExtra("end_latlng")[0], getIntent().getDoubleArrayExtra("end_latlng")[1]);

		MapStatusUpdate update = MapStatusUpdateFactory
				.newLatLngZoom(endPoint, zoomLevel);
		baiduMap.animateMapStatus(update);

		// Registering this activity routes search results to onGetDrivingRouteResult below.
		routePlanSearch.setOnGetRoutePlanResultListener(this);
	}

	private void initView() {
		setTitle(getResources().getString(R.string.route));

		mapView = MapManager.getInstance().getMapView(this);
		baiduMap = mapView.getMap();
		// Location is started only after the map has loaded, so the route overlay is drawn on a
		// ready map.
		baiduMap.setOnMapLoadedCallback(new BaiduMap.OnMapLoadedCallback() {
			@Override
			public void onMapLoaded() {
				startLocation();
			}
		});

		// 定位初始化
		locationClient = MapManager.getInstance().getLocationClient(getApplicationContext());
		// 注册定位监听
		locationClient.registerLocationListener(this);

		routePlanSearch = RoutePlanSearch.newInstance();

		((FrameLayout) findViewById(R.id.route_frame)).addView(mapView);

    ((Button) findViewById(R.id.navigate_to)).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Permission is checked again at click time because it can be revoked after the map
        // loaded.
        int permits = ContextCompat.checkSelfPermission(DriveRouteActivity.this, Manifest.permission
            .ACCESS_FINE_LOCATION);
        if (permits != PackageManager.PERMISSION_GRANTED) {
          ToastUtils.showText("位置访问被拒绝，请开启停车百事通定位功能");
          return;
        }
        // The start comes from startPoint, which is either the fix or the intent value, while the
        // end is read straight from the intent array.
        new NaviLauncher(DriveRouteActivity.this, new double[]{startPoint.latitude, startPoint.longitude}, getIntent().getDoubleArrayExtra("end_latlng"))
            .startNavi(getIntent().getBundleExtra("seeklane_bundle"));
        // A parking record is uploaded only for routes opened with a park id.
        if (getIntent().getStringExtra("parkId") != null) uploadParkRecord();
      }
    });
	}

	@Override
	public void onReceiveLocation(BDLocation arg0) {
		LogUtils.i("---onReceiveLocation()---Latitude=" + arg0.getLatitude() + "---Longitude=" + arg0.getLongitude());
		// Stopping the client here limits each startLocation call to a single fix.
		if (locationClient != null) locationClient.stop();// 定位完成就停止定位
		if (arg0 == null) return;
		int fineLocationAllowed = PermissionUtils.checkAppOp(this, 1, AppOpsManager.OPSTR_FINE_LOCATION);
		// When the app-op check returns 1 or the location type is 62, the fix is discarded and the
		// client restarts to wait for another one instead of planning a route from it.
		if (fineLocationAllowed == 1 || arg0.getLocType() == 62) {
			locationClient.restart();
			return;
		}
		startPoint = new LatLng(arg0.getLatitude(), arg0.getLongitude());
		searchDrivingRoute(startPoint);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The flag is reset to false once used, so returning to this activity starts location only
		// once per flag set, and only if permission is now granted.
		if (PrefsUtils.getBoolean("ROUTE_INTENT_DETAILS_SETTINGS", false) && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
			PrefsUtils.putDefault("ROUTE_INTENT_DETAILS_SETTINGS", false);
			startLocation();
		}
	}

	/**
	 * 启动定位
	 */
	public void startLocation() {
		// Without fine location permission a dialog is shown and no fix is requested.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			new DialogHelper2().showLocationPermissionDialog(this);
			return;
		}
		if (locationClient != null) {
			// A client that is already running is asked for a fresh fix rather than started again.
			if (!locationClient.isStarted()) {
				LogUtils.e("onReceiveLocation-----------start");
				locationClient.start();
			} else {
				LogUtils.e("onReceiveLocation------------requestLocation");
				locationClient.requestLocation();
			}
			LogUtils.i("地图开始定位...");
		}
	}

	/**
	 * 驾车路径规划搜索
	 *
	 * @param srcPoint 起点
	 */
	public void searchDrivingRoute(LatLng srcPoint) {
		// The destination is always endPoint from the intent; only the start varies with the fix.
		PlanNode stNode = PlanNode.withLocation(srcPoint);
		PlanNode enNode = PlanNode.withLocation(endPoint);
		routePlanSearch.drivingSearch(new DrivingRoutePlanOption().from(stNode).to(enNode));
	}

	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location client and search object are released before the map view is destroyed.
		locationClient.stop();
		// 释放检索对象。
		routePlanSearch.destroy();
		mapView.onDestroy();
	}

	/**
	 * Only driving searches are issued, so this and the other non-driving callbacks are left empty
	 * to satisfy the interface.
	 */
	@Override
	public void onGetWalkingRouteResult(WalkingRouteResult walkingRouteResult) {
	}

	@Override
	public void onGetTransitRouteResult(TransitRouteResult transitRouteResult) {
	}

	@Override
	public void onGetMassTransitRouteResult(MassTransitRouteResult massTransitRouteResult) {
	}

	@Override
	public void onGetDrivingRouteResult(DrivingRouteResult driverRouteResult) {
		// The toast appears for a null result or any error, including the ambiguous-address case
		// checked next.
		if (driverRouteResult == null || driverRouteResult.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.showText("抱歉，未找到结果");
		}
		// An ambiguous-address result stops here, so nothing is drawn.
		if (driverRouteResult != null && driverRouteResult.error == SearchResult.ERRORNO.AMBIGUOUS_ROURE_ADDR) {
			// TODO 起终点或途经点地址有岐义，未处理
			return;
		}
		if (driverRouteResult != null && driverRouteResult.error == SearchResult.ERRORNO.NO_ERROR) {
			DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(baiduMap);
			// Only the first route line is drawn, and zoomToSpan then fits the camera to it,
			// replacing the destination-centered view.
			drivingRouteOverlay.setData(driverRouteResult.getRouteLines().get(0));
			drivingRouteOverlay.addToMap();
			drivingRouteOverlay.zoomToSpan();
			LogUtils.v("搜索成功!");
		}
	}

	@Override
	public void onGetIndoorRouteResult(IndoorRouteResult indoorRouteResult) {
	}

	/**
	 * Biking results are ignored in the same way as walking and transit results.
	 */
	@Override
	public void onGetBikingRouteResult(BikingRouteResult bikingRouteResult) {
	}

}
