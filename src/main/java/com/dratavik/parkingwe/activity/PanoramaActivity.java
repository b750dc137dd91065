/*
 * Shows a street panorama at coordinates passed in the "Lng" and "Lat" intent extras, each
 * defaulting to 0.0 when absent. The same point is reverse-geocoded and only its street name is
 * logged. The panorama listener callbacks only write log lines. The view's pause, resume and
 * destroy are driven from the activity lifecycle.
 */
package com.dratavik.parkingwe.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.baidu.lbsapi.panoramaview.PanoramaViewListener;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.R;

/**百度街景*/
public class PanoramaActivity extends BaseActivity implements PanoramaViewListener,OnGetGeoCoderResultListener{
	/** 全景资源 */
	private PanoramaView panoramaView = null;
	private ProgressDialog progressDialog;
	/** 地理编码对象 */
	private GeoCoder geoCoder = null;
	private double longitude,latitude;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_panorama);
		setTitle(getString(R.string.panorama));
		initView();
		initDialog();
		// initPanorama must run before initGeoCoder, because it reads the coordinates that
		// initGeoCoder geocodes. Run in the other order, the lookup would use 0.0, 0.0.
		initPanorama();
		initGeoCoder();
	}
	
	private void initDialog(){
		progressDialog = new ProgressDialog(PanoramaActivity.this);
		progressDialog.setMessage("\u8df3\u8f6c\u4e2d\u2026\u2026");
		progressDialog.setCancelable(true);
	}
	
	private void initView(){
		panoramaView = (PanoramaView) findViewById(R.id.panorama_view);
	}
	
	private void initGeoCoder(){
		// 初始化搜索模块，注册事件监听
		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(this);
		// The lookup starts as soon as the coder exists, and its result is only logged.
		reverseGeocode(latitude,longitude);
	}
	/**
	 * 发起反向地理编码请求(经纬度->地址信息)
	 * @param lat 纬度
	 * @param lng 经度
	 */
	private void reverseGeocode(final double lat,final double lng) {
		LatLng ptCenter = new LatLng(lat, lng);
		// 反Geo搜索
		geoCoder.reverseGeoCode(new ReverseGeoCodeOption()
				.location(ptCenter));
	}
	
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null
				|| result.error != SearchResult.ERRORNO.NO_ERROR) {
			return;
		}else {
			LogUtils.v(result.getAddressDetail().street);
		}
	}
	@Override	
	public void onGetGeoCodeResult(GeoCodeResult arg0) {
		
	}

	private void initPanorama(){
		panoramaView.setShowTopoLink(true);
		panoramaView.setPanoramaViewListener(this);
		panoramaView.setPanoramaImageLevel(PanoramaView.ImageDefinition.ImageDefinitionMiddle);
		Intent intent = getIntent();
		// Missing extras fall back to 0.0, so the view is asked for a panorama at 0, 0.
		longitude = intent.getDoubleExtra("Lng", 0.0);
		latitude = intent.getDoubleExtra("Lat", 0.0);
		panoramaView.setPanorama(longitude, latitude);
	}
	@Override
	public void onCustomMarkerClick(String arg0) {
		LogUtils.v("\u81ea\u5b9a\u4e49marker\u70b9\u51fb\u56de\u8c03");
	}

	@Override
	public void onDescriptionLoadEnd(String arg0) {
		LogUtils.v("\u63cf\u8ff0\u4fe1\u606f\u52a0\u8f7d\u5b8c\u6210");
	}

	@Override
	public void onLoadPanoramaBegin() {
		LogUtils.v("\u5f00\u59cb\u52a0\u8f7d!");
	}

	@Override
	public void onLoadPanoramaEnd(String arg0) {
		LogUtils.v("\u52a0\u8f7d\u6210\u529f!");
	}

	@Override
	public void onLoadPanoramaError(String arg0) {
		LogUtils.v("\u52a0\u8f7d\u9519\u8bef!");
	}

	@Override
	public void onMessage(String arg0, int arg1) {
		LogUtils.v("\u5168\u666f\u56fe\u64cd\u4f5c\u6d88\u606f\u56de\u8c03(\u5355\u51fb,\u65cb\u8f6c\u7b49)");
	}

	@Override
	public void onMoveEnd() {
		LogUtils.v("\u7ed3\u675f\u79fb\u52a8!");
	}

	@Override
	public void onMoveStart() {
		LogUtils.v("\u5f00\u59cb\u79fb\u52a8!");
	}
	
	/** 生命周期 */
	@Override
	protected void onPause() {
		super.onPause();
		panoramaView.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		panoramaView.onResume();
	}
	@Override
	protected void onDestroy() {
		if (geoCoder != null){
			geoCoder.destroy();
		}
		if (panoramaView!=null) {
			// The destroy call is wrapped in a try block, so an exception from the view is only
			// printed and super.onDestroy still runs.
			try {
				panoramaView.destroy();
				panoramaView = null;
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}
		super.onDestroy();
	}
	
}
