/*
 * Shows an indoor parking map, locates the user with a sensor-based locator and guides them by
 * voice to their parking space. Map init adds the controls and location layer, fires an
 * asynchronous request for the space coordinate and starts locating once location permission is
 * held. The first locator fix with result code 0 after that coordinate arrives builds the route
 * (setupNavigation, planRoute, startNavigation). Later fixes feed actualNavigation, whose
 * onWalking callbacks move the marker, speak new instructions and reroute when the user strays.
 * Accelerometer and magnetometer readings are cached in onSensorChanged and turned into a heading
 * on each fix.
 */
package com.dratavik.parkingwe.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.norbetor.android.FMDevice;
import com.norbetor.android.analysis.navi.FMActualNavigation;
import com.norbetor.android.analysis.navi.FMLineOption;
import com.norbetor.android.analysis.navi.FMNaviAnalyser;
import com.norbetor.android.analysis.navi.FMNaviOption;
import com.norbetor.android.analysis.navi.FMNavigation;
import com.norbetor.android.analysis.navi.FMNavigationInfo;
import com.norbetor.android.analysis.navi.FMPointOption;
import com.norbetor.android.analysis.navi.OnFMNavigationListener;
import com.norbetor.android.map.FMMap;
import com.norbetor.android.map.FMMapUpgradeInfo;
import com.norbetor.android.map.FMMapView;
import com.norbetor.android.map.FMViewMode;
import com.norbetor.android.map.animator.FMLinearInterpolator;
import com.norbetor.android.map.event.OnFMCompassListener;
import com.norbetor.android.map.event.OnFMMapInitListener;
import com.norbetor.android.map.event.OnFMSwitchGroupListener;
import com.norbetor.android.map.geometry.FMGeoCoord;
import com.norbetor.android.map.geometry.FMMapCoord;
import com.norbetor.android.map.layer.FMImageLayer;
import com.norbetor.android.map.layer.FMLocationLayer;
import com.norbetor.android.map.marker.FMImageMarker;
import com.norbetor.android.map.marker.FMLocationMarker;
import com.norbetor.android.widget.FM3DControllerButton;
import com.norbetor.android.widget.FMFloorControllerComponent;
import com.norbetor.android.widget.FMZoomComponent;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.ToastUtils;

import app.sensor.DefaultSensorController;
import app.sensor.model.Position2;
import app.sensor.api.ResultListener;

import org.json.JSONException;
import org.json.JSONObject;

public class FMMapActivity extends BaseActivity implements OnFMMapInitListener, OnFMNavigationListener, OnFMSwitchGroupListener, SensorEventListener {

	protected FMMapView mapView;
	protected FMMap map;
	protected FMLocationLayer locationLayer;
	protected FMGeoCoord endCoord,startCoord;
	protected FMPointOption startOption = new FMPointOption(), endOption = new FMPointOption();
	protected FMNavigation navigation;
	protected FMNaviOption naviOption;
	protected FMActualNavigation actualNavigation;
	/**
	 * Set when map init reports either success or failure; onBackPressed ignores the back key
	 * until then.
	 */
	protected  boolean mapReady;
	private FMLocationMarker locationMarker;
	private FMFloorControllerComponent floorController;
	private FMZoomComponent zoomComponent;
	private DefaultSensorController locator ;
	/**
	 * followPosition and followAngle are pushed into naviOption at setup and again on every
	 * onWalking step. groupReady is false while the map is switching floor groups.
	 * needsInitialRoute is set when the space coordinate arrives and cleared by the first fix that
	 * builds the route.
	 */
	private boolean followAngle=false ,followPosition=true,groupReady = true,needsInitialRoute = false;
	private SpeechSynthesizer speechSynthesizer;
	/**
	 * The last instruction spoken; onWalking speaks an instruction only when it differs from this
	 * one.
	 */
	String lastNaviText="";
	/**
	 * Counts consecutive onWalking steps with unchanged text and unchanged whole-degree angle
	 * since the instruction last changed; the map is rotated only when it reaches 1.
	 */
	private int repeatCount=-1;
	/**
	 * lastAngle holds the route angle truncated to whole degrees at the last instruction change,
	 * for comparison with later steps.
	 */
	private int lastAngle=-1,speakingId;
	private SensorManager sensorManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map_basic);
		hideTitleBar();
		openMap();
		initSpeech();
	}
	/**
	 * Latest raw accelerometer and magnetometer readings, overwritten by onSensorChanged and read
	 * by updateOrientation on each locator fix.
	 */
	private final float[] accelValues = new float[3];
	private final float[] magnetValues = new float[3];
	private void initSpeech() {
		// 创建SpeechSynthesizer对象, 第二个参数：本地合成时传InitListener
		speechSynthesizer = SpeechSynthesizer.createSynthesizer(this, null);

		// 合成参数设置
		speechSynthesizer.setParameter(SpeechConstant.VOICE_NAME, "xiaoyan");// 设置发音人
		speechSynthesizer.setParameter(SpeechConstant.SPEED, "50");// 设置语速
		speechSynthesizer.setParameter(SpeechConstant.VOLUME, "80");// 设置音量
		speechSynthesizer.setParameter(SpeechConstant.ENGINE_TYPE, SpeechConstant.TYPE_CLOUD); // 设置云端
	}
	private void openMap() {
		mapView = (FMMapView) findViewById(R.id.fm_map_view);
		map = mapView.getFMMap();
		map.setOnFMMapInitListener(this);
		//打开地图
		map.openMapById("1435157651639685121",true);


		// Only the manager is fetched here; sensor listeners are registered in onResume and
		// removed in onPause.
		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
	}
	@Override
	public void onMapInitSuccess(String mapPath) {
		mapReady = true;
		//设置可缩放地图级别
		map.setZoomLevelRange(17, 23);
		//设置地图显示级别
		map.setZoomLevel(19, false);
		//获取并添加定位图层
		locationLayer = map.getFMLayerProxy().getFMLocationLayer();
		map.addLayer(locationLayer);
		map.setOnFMCompassListener(new OnFMCompassListener() {
			@Override
			public void onCompassClick() {
				map.resetCompassToNorth();
			}
		});

		map.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
		addViewModeButton();

		// The floor controller and the zoom controls are created only if absent, so a repeated
		// init callback does not add duplicate components; the switch to group 4 happens only
		// together with the first controller.
		if(floorController==null){
			addFloorController();
			switchFloor(4);
		}
  		if(zoomComponent==null) addZoomControls();
		String parkingId = getIntent().getStringExtra("spaceId");
		// Runs asynchronously; the route can only be built once both this coordinate and a
		// successful location fix exist.
		fetchParkingSpace(parkingId);

		// Runtime permission checks exist from API 23; below that, locating starts at once.
		// Request code 100 is matched again in onRequestPermissionsResult.
		if(Build.VERSION.SDK_INT>=23){
			if(checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
				requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION},100);
			}else{
				startLocating();
			}
		}else{
			startLocating();
		}

	}

	private void fetchParkingSpace(String parkingSpaceId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parkingId", parkingSpaceId);
		HttpUtils httpUtils = new HttpUtils();
		// POSTs the space id as a query parameter; on failure it only logs, so endCoord stays
		// unset and no route is planned.
		httpUtils.send(HttpRequest.HttpMethod.POST,AppConfig.baseUrl + "/park/getDxSpaceCoordinate", params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.i(arg0.result);
				try {
					JSONObject jsonBean = new JSONObject(arg0.result);
					int status = jsonBean.getInt("status");
					// Only status 0 counts as success. The nested coordinate object arrives as a
					// JSON string, and x and y as strings, hence the second JSONObject parse and
					// Double.parseDouble. Setting needsInitialRoute hands route building to the
					// next successful locator fix.
					if(status==0){
						JSONObject dataJson = new JSONObject(jsonBean.getString("userParkingSpaceCoordinate"));
						int floorId = dataJson.getInt("floorId");
						double x = Double.parseDouble(dataJson.getString("x"));
						double y = Double.parseDouble(dataJson.getString("y"));
						endCoord = new FMGeoCoord(floorId,new FMMapCoord(x, y));
						needsInitialRoute = true;

						// Marks the space on its own floor and centres the map on it.
						addImageMarker(floorId, x, y,R.mipmap.ic_marker_end);

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void addImageMarker(int groupId, double x, double y, int resId) {
		// Image layers are per group, so the marker is drawn on the floor given by groupId.
		FMImageLayer imgLayer = map.getFMLayerProxy().getFMImageLayer(groupId);
		FMMapCoord mapCoord = new FMMapCoord(x, y);
		FMImageMarker marker = new FMImageMarker(mapCoord, resId);
		marker.setMarkerWidth(60);
		marker.setMarkerHeight(60);
		marker.setFMImageMarkerOffsetMode(FMImageMarker.FMImageMarkerOffsetMode.FMNODE_CUSTOM_HEIGHT);
		marker.setCustomOffsetHeight(5);
		imgLayer.addMarker(marker);
		map.moveToCenter(mapCoord,true);
	}
	private void addViewModeButton(){
		FM3DControllerButton pushButton = new FM3DControllerButton(FMMapActivity.this);
		// Starts unselected to match the 2D mode set just before this call; the click handler
		// toggles selection and view mode together.
		pushButton.initState(false);
		// Measuring before layout gives a width, so the button can be placed 30 px from the right
		// edge and 30 px from the top.
		pushButton.measure(0, 0);
		int width = pushButton.getMeasuredWidth();
		mapView.addComponent(pushButton,FMDevice.getDeviceWidth()-30-width,30);
		pushButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FM3DControllerButton button = (FM3DControllerButton) v;
				if(button.isSelected()){
					button.setSelected(false);
					map.setFMViewMode(FMViewMode.FMVIEW_MODE_2D);
				}else{
					button.setSelected(true);
					map.setFMViewMode(FMViewMode.FMVIEW_MODE_3D);
				}
			}
		});
	}
	private void addFloorController() {
		floorController = new FMFloorControllerComponent(FMMapActivity.this);
		floorController.setMaxItemCount(4);
		floorController.setOnFMFloorControllerComponentListener(new FMFloorControllerComponent.OnFMFloorControllerComponentListener() {
			@Override
			public boolean onItemSelected(int selectGroupId, String floorName) {
				// Returning false refuses the selection while a floor change is in progress, that
				// is between beforeGroupChanged and afterGroupChanged.
				if (groupReady) {
					switchFloor(selectGroupId);
					return true;
				}
				return false;
			}

			@Override
			public void onSwitchFloorMode(View view, FMFloorControllerComponent.FMFloorMode mode) {
				if (mode == FMFloorControllerComponent.FMFloorMode.SINGLE) {
					showSingleFloor();
				} else {
					showAllFloors();
				}
			}
		});
		floorController.setFloorMode(FMFloorControllerComponent.FMFloorMode.SINGLE);
		// Filled from the map info with the current focus group preselected.
		floorController.setFloorDataFromFMMapInfo(map.getFMMapInfo(), map.getFocusGroupId());

		mapView.addComponent(floorController, FMDevice.getDeviceWidth() - 140, 400);

	}

	/**
	 * Builds a new navigation on each call; startCoord and endCoord must already be set, and
	 * restartNavigation releases the previous instance before calling here.
	 */
	private void setupNavigation() {
		navigation = new FMActualNavigation(map);
		// 设置导航语言
		navigation.setNaviLanguage(FMMapActivity.this, "Ch");
		// 导航参数设置
		naviOption = new FMNaviOption();
		// 设置底图是否跟随位置
		naviOption.setFollowPosition(followPosition);
		// 设置底图是否跟随方向
		naviOption.setFollowAngle(followAngle);
		// 设置底图跟随位置时候的最大距离，超过回到路线中心
		naviOption.setNeedMoveToCenterMaxDistance(5);
		// 设置导航时的地图缩放级别
		naviOption.setZoomLevel(20,false);

		navigation.setNaviOption(naviOption);
		navigation.setOnNavigationListener(this);

		planRoute(startCoord,endCoord);
		navigation.getSceneRouteLength();
	}
	/**
	 * Route analysis returns a code at once: 1 draws the line and starts navigation; any other
	 * code shows the library's error text and leaves navigation unstarted, so locateUser keeps
	 * dropping fixes.
	 */
	private void planRoute(FMGeoCoord startCoord, FMGeoCoord endCoord) {
		Bitmap markStartBmp = BitmapFactory.decodeResource(getResources(),
				R.mipmap.ic_marker_start);

		// 设置起点marker及起点终点
		startOption.setBitmap(markStartBmp);
		navigation.setStartPoint(startCoord);
		navigation.setStartOption(startOption);
		navigation.setEndPoint(endCoord);


		// 设置线路宽度
		FMLineOption lineOption = new FMLineOption();
		lineOption.setLineWidth(15);
		navigation.setLineOption(lineOption);

		// 计算导航路线
		int code = navigation
				.analyseRoute(FMNaviAnalyser.FMNaviModule.MODULE_SHORTEST);

		// 计算错误返回错误码、错误描述
		if (code == 1) {
			// 画路线
			navigation.drawNaviLine();
			 startNavigation();

		} else {
			ToastUtils.showText(FMNaviAnalyser.FMRouteCalcuResult.getErrorMsg(code));
		}

	}
	private void addZoomControls() {
		zoomComponent = new FMZoomComponent(this);
		zoomComponent.measure(0,0);
		int width = zoomComponent.getMeasuredWidth();
		int height =zoomComponent.getMeasuredHeight();
		mapView.addComponent(zoomComponent, FMDevice.getDeviceWidth()-width-30, FMDevice.getDeviceHeight()-400-height);
		zoomComponent.setOnFMZoomComponentListener(new FMZoomComponent.OnFMZoomComponentListener() {
			@Override
			public void onZoomIn(View view) {
				map.zoomIn();
			}

			@Override
			public void onZoomOut(View view) {
				map.zoomOut();
			}
		});
	}
	/**
	 * Static, so it touches no activity state; the locator's angle is applied as the marker's
	 * initial rotation.
	 */
	private static FMLocationMarker createLocationMarker(int groupId, FMMapCoord mapCoord, float angle) {
		FMLocationMarker marker = new FMLocationMarker(groupId, mapCoord);
		marker.setActiveImageFromAssets("active.png");
		marker.setMarkerWidth(90);
		marker.setMarkerHeight(90);
		marker.setAngle(angle);
		return marker;
	}
	@Override
	public void onMapInitFailure(String path, int errCode) {
		// Failure also sets mapReady, so the back key still works when the map never opened.
		mapReady = true;
	}
	private void startLocating() {
		ResultListener resultListener = new ResultListener() {
			@Override
			public void onResult(Position2 position2, float angle,int resultCode) {
				// The heading comes from the phone's own sensors; the angle passed in by the
				// locator is overwritten below.
				updateOrientation();
				// Azimuth in radians becomes degrees, is wrapped into 0–360 and then mirrored;
				// e.g. -0.3 rad gives -17.19, then 342.81, then 17.19.
				float orien = (float) Math.toDegrees(orientationAngles[0]);
				if (orien < 0) {
					orien = 360 + orien;
				}
				orien = 360 - orien;
				// 与正北方向的偏差较小时不转向，中等偏差时只取部分角度
				float offset = 0 - orien;
				// Headings under 11 give 0, those from 11 up to 30 are cut to a fifth, larger ones
				// pass through unchanged; e.g. 17.19 becomes 3.44 and 45 stays 45.
				if(Math.abs(offset)<11){
					angle = 0;
				}else if(Math.abs(offset)<30 && Math.abs(offset)>10){
					angle = (float) (0.0F*0.8 + orien*0.2);
				}else{
					angle = orien;
				}
				// Only result code 0 is used; the first such fix after the space coordinate
				// arrives starts the route, and every such fix then goes to locateUser.
				if(resultCode==0){
					if(needsInitialRoute){
						needsInitialRoute = false;
						startCoord = new FMGeoCoord(position2.floor,new FMMapCoord(position2.x,position2.y));
						// Focus moves to the fix's floor before the route is built.
						map.setFocusByGroupId(position2.floor,null);
						setupNavigation();
					}
					locateUser(position2.floor, position2.x, position2.y, angle);
				}
			}
		};
		// The locator is configured, asked for Bluetooth, started and resumed in that order.
		locator = new DefaultSensorController(resultListener,this,"YOUR_APP_KEY","YOUR_APP_ID");
		locator.configure();
		locator.requestBluetooth(this);
		locator.start();
		locator.resume();
	}
	public void locateUser(int groupId,double x,double y,float angle){
		FMGeoCoord fmGeoCoord = new FMGeoCoord(groupId, new FMMapCoord(x, y));
		// 导航尚未开始时不进行定位
		if (actualNavigation == null) {
			return;
		}
		actualNavigation.locate(fmGeoCoord,angle);
	}

	@Override
	public void onBackPressed() {
		if (!mapReady) {
			return;
		}
		// Navigation is released and the map destroyed before the activity finishes.
		releaseNavigation();
		if (map != null) {
			map.onDestroy();
		}
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		// The locator is stopped first so no further fixes arrive while navigation and speech are
		// torn down.
		if (locator != null) {
			locator.stop();
		}
		releaseNavigation();
		if (speechSynthesizer != null) {
			speechSynthesizer.stopSpeaking();
			speechSynthesizer.destroy();
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (locator != null) {
			locator.pause();
		}
		sensorManager.unregisterListener(this);
	}
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 100 matches the request made in onMapInitSuccess; only the first result is checked
		// because one permission was requested.
		if(requestCode==100){
			if(grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
				startLocating();
			}else{
				ToastUtils.showText("使用蓝牙定位，请开启定位权限");
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (locator != null) {
			locator.resume();	}
		// Both sensors feed the heading; each is registered only when the device has it.
		Sensor acc = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (acc != null) {
			sensorManager.registerListener(this, acc, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
		}
		Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		if (mag != null) {
			sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_NORMAL, SensorManager.SENSOR_DELAY_UI);
		}
	}
	private void startNavigation() {
		// The cast holds because setupNavigation always creates an FMActualNavigation.
		actualNavigation = (FMActualNavigation)navigation;
		actualNavigation.start();

	}
	@Override
	public void onWalking(final FMNavigationInfo snapshot) {
		// The work touches views, the map and speech, so it is posted to the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Straying more than 5 from the route discards the current navigation and reroutes
				// from the real position instead of moving the marker.
				if(snapshot.getOffsetDistance()>5){
					restartNavigation(snapshot.getRealPosition());
				}else{
					updateLocationMarker(snapshot.getPosition(),snapshot.getAngle());
					// A new instruction is spoken, interrupting any current speech, and resets the
					// repeat tracking. When the same instruction repeats with the same
					// whole-degree angle, the first such repeat rotates the map once by the
					// negated route angle; e.g. current rotation 30 and angle 90 give -60.
					if (!lastNaviText.equals(snapshot.getNaviText())) {
						lastNaviText = snapshot.getNaviText();
						speak(snapshot.getNaviText());
						repeatCount = 0;
						lastAngle = (int) snapshot.getAngle()  ;
					} else {
						if (lastAngle == (int) snapshot.getAngle() ) {
							repeatCount++;
							if (repeatCount == 1) {
								map.setRotateAngle(- snapshot.getAngle()  + map.getRotateAngle());
							}
						}
					}
					// Re-pushes the follow flags on every step so changes to them take effect
					// during navigation.
					applyNaviOptions();
				}

			}
		});
	}

	private void releaseNavigation() {
		// Stop, clear and release run in that order, then both references are nulled so locateUser
		// drops fixes until a new route starts; a second call does nothing.
		if (navigation != null) {
			navigation.stop();
			navigation.clear();
			navigation.release();
			navigation = null;
			actualNavigation = null;
		}
	}

	private void restartNavigation(final FMGeoCoord fmGeoCoord) {
		releaseNavigation();
		// The new start point is the real position reported by onWalking, while endCoord is kept.
		startCoord = fmGeoCoord;
		setupNavigation();
	}


	@Override
	public void onComplete() {

	}

	@Override
	public void afterGroupChanged() {
		groupReady = true;
	}

	@Override
	public void beforeGroupChanged() {
		groupReady = false;
	}

	@Override
	public void onCrossGroupId(int fromGroupId, final int toGroupId) {
		// Crossing floors along the route moves the focus and resyncs the floor controller on the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				map.setFocusByGroupId(toGroupId,null);
				syncFloorSelection();
			}
		});

	}
	private void updateLocationMarker(FMGeoCoord fmGeoCoord, float angle) {
		// The marker is created on the first step and updated in place afterwards.
		if (locationMarker == null) {
			locationMarker = createLocationMarker(fmGeoCoord.getGroupId(), fmGeoCoord.getCoord(), angle);
			locationLayer.addMarker(locationMarker);
		} else {
			locationMarker.updateAngleAndPosition(fmGeoCoord.getGroupId(), angle, fmGeoCoord.getCoord());
		}
	}
	private void syncFloorSelection() {
		int groupId = map.getFocusGroupId();
		int count = map.getFMMapInfo().getGroupSize();
		// The controller position is the group count minus the focus group id; e.g. 5 groups with
		// focus group 4 give position 1.
		groupId = count - groupId;
		floorController.setSelected(groupId);
	}
	@Override
	public boolean onUpgrade(FMMapUpgradeInfo info) {
		return false;
	}

	private void applyNaviOptions() {
		naviOption.setFollowAngle(followAngle);
		naviOption.setFollowPosition(followPosition);
	}
	void showAllFloors() {
		int[] groupIds = map.getMapGroupIds();
		FMFloorControllerComponent.FloorData floorData = floorController.getFloorData(floorController.getSelectedPosition());
		int groupId = floorData.getGroupId();
		// Stays 0 when the selected group is not among the map's groups, so the first group is
		// then treated as focused.
		int index = 0;
		for (int i = 0; i < groupIds.length; i++) {
			if(groupIds[i]==groupId){
				index = i;
				break;
			}
		}
		map.setMultiDisplay(groupIds, index,this);
	}
	void showSingleFloor(){
		// Single mode shows only the current focus group.
		int[] groupIds = new int[]{map.getFocusGroupId()};
		map.setMultiDisplay(groupIds,0,this);
	}
	void switchFloor(int groupId){
		// Passing this as the listener routes before/afterGroupChanged here, which toggles
		// groupReady around the animation.
		map.setFocusByGroupIdAnimated(groupId, new FMLinearInterpolator(),this);
	}
	private final float[] rotationMatrix = new float[9];
	private final float[] orientationAngles = new float[3];
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_ACCELEROMETER){
			// Values are copied because the framework may reuse the event object.
			System.arraycopy(event.values, 0, accelValues, 0, accelValues.length);
		}
		else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			System.arraycopy(event.values, 0, magnetValues, 0, magnetValues.length);
		}
	}
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}
	/**
	 * Fills orientationAngles, whose first element is the azimuth in radians, from the latest
	 * cached readings.
	 */
	public void updateOrientation() {
		SensorManager.getRotationMatrix(rotationMatrix, null, accelValues, magnetValues);
		SensorManager.getOrientation(rotationMatrix, orientationAngles);
	}

	private void speak(String s) {
		// Stops any current utterance so only the newest instruction plays.
		speechSynthesizer.stopSpeaking();
		speechSynthesizer.startSpeaking(s, new SynthesizerListener() {
			@Override
			public void onSpeakBegin() {
			}

			@Override
			public void onSpeakPaused() {

			}

			@Override
			public void onSpeakResumed() {

			}

			@Override
			public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
			}

			@Override
			public void onSpeakProgress(int percent, int beginPos, int endPos) {

			}

			@Override
			public void onCompleted(SpeechError speechError) {
				speakingId = -1;
			}

			@Override
			public void onEvent(int i, int i1, int i2, Bundle bundle) {

			}
		});
	}
}
