/*
 * Hosts a parking-spot screen whose content area holds one of two fragments. ReserveListFragment2
 * (in the field mapFragment) is added at startup, and ReserveListFragment is created on first use.
 * Two dropdown popups hang under the radio group. The area popup offers two fixed entries plus the
 * areas loadAreas fetches for cityName; picking one saves an area id to AppPrefs and asks the
 * fragments to reload. The model popup switches which fragment is shown. Search results come back
 * through onActivityResult into public fields, and onPause resets the saved area id to "0".
 * initViews must run before loadAreas and switchFragment, because it sets up the views and
 * fragmentManager.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.ReservePopupAdapter;
import com.dratavik.parkingwe.adapter.ReservePopupItemAdapter;
import com.dratavik.parkingwe.bean.NewReserveCityAreaBean;
import com.dratavik.parkingwe.fragment.ReserveListFragment;
import com.dratavik.parkingwe.fragment.ReserveListFragment2;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 泊位列表
 */
public class NewReserveListActivity extends BaseFragmentActivity {
	private RadioGroup radioGroup;
	private RadioButton areaButton;
	private RadioButton modelButton;
	private ImageView modelArrow;
	private ImageView areaArrow;
	private FrameLayout contentFrame;

	private String cityName;
	private TextView searchText;

	/**
	 * These public search fields are set only in onActivityResult, and hasSearchResult is never
	 * reset to false here.
	 */
	public boolean hasSearchResult = false;// 是否有搜索结果
	public String searchLongitude;
	public String searchLatitude;
	public String searchKeyword;
	public String searchCity;

	private List<String> modelNames;
	private PopupWindow modelPopup;
	private ListView modelListView;
	private ReservePopupItemAdapter modelAdapter;

	private ReservePopupAdapter areaAdapter;
	private PopupWindow areaPopup;
	private ListView areaListView;
	private List<String> areaNames;

	private ReserveListFragment reserveParkFragment;

	private ReserveListFragment2 mapFragment;

	private FragmentManager fragmentManager;

	/**
	 * Holds only the fetched areas. Entry i in areaNames matches areaList entry i - 2, because the
	 * two fixed entries come first.
	 */
	private List<NewReserveCityAreaBean> areaList; // 请求到的区域信息列表

	/**
	 * Appends after whatever areaNames already holds and never clears it, so each call adds more
	 * names.
	 */
	private void fillAreaNames(List<NewReserveCityAreaBean> areaList) {
		for (int i = 0; i < areaList.size(); i++) {
			NewReserveCityAreaBean bean = areaList.get(i);
			areaNames.add(bean.getAreaName());
		}
	}

	View.OnClickListener tabClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.reserve_model_img:
				case R.id.reserve_model:
				case R.id.rl_model:
					// Highlights the tab with a background, orange text and the selected arrow;
					// the popup's dismiss listener restores the normal style.
					contentFrame.setBackgroundColor(getResources().getColor(R.color.enabled_button_color));
					modelButton.setTextColor(getResources().getColor(R.color.orange_light));
					modelArrow.setImageResource(R.mipmap.list_arrow_down_sel);
					// The names must exist before showModelPopup builds its adapter over
					// modelNames on the first open.
					initModelNames();
					showModelPopup();
					// The popup is shown only if it isn't already open, anchored just below
					// radioGroup with no offset.
					if (modelPopup != null && !modelPopup.isShowing()) {
						modelPopup.showAsDropDown(radioGroup, 0, 0);
					}
					break;
				case R.id.reserve_area_img:
				case R.id.reserve_area:
				case R.id.rl_area:
					contentFrame.setBackgroundColor(getResources().getColor(R.color.enabled_button_color));
					areaButton.setTextColor(getResources().getColor(R.color.orange_light));
					areaArrow.setImageResource(R.mipmap.list_arrow_down_sel);
					showAreaPopup();
					if (areaPopup != null && !areaPopup.isShowing()) {
						areaPopup.showAsDropDown(radioGroup, 0, 0);
					}
					break;
				case R.id.new_reserve_park_list_search:
					Intent intent = new Intent(NewReserveListActivity.this, SearchActivity.class);
					// Request code 100. onActivityResult checks only for result code 200 and
					// ignores the request code.
					startActivityForResult(intent, 100);
					break;
				case R.id.new_reserve_park_list_back:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private void hideFragments(FragmentTransaction transaction) {
		// Does nothing for a null transaction, and hides each fragment only if it has been
		// created.
		if (transaction == null) {
			return;
		}
		if (mapFragment != null) {
			transaction.hide(mapFragment);
		}
		if (reserveParkFragment != null) {
			transaction.hide(reserveParkFragment);
		}
	}

	private void loadAreas() {
		// The fixed entries "全城" and "附近" are added once, when the list is first created; fetched
		// names follow them.
		if (null == areaNames) {
			areaNames = new ArrayList<>();
			areaNames.add("全城");
			areaNames.add("附近");
		}

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("city", cityName);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/selectCityArea", params,
				new RequestCallBack<String>() {
					// Failures are ignored, so the area popup then offers only the two fixed
					// entries.
					@Override
					public void onFailure(HttpException error, String msg) {

					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// Areas are parsed only for status 0 with a non-null, non-empty
							// areaInfoList. areaList is replaced, while fillAreaNames appends.
							if (jsonObject.getInt("status") == 0) {
								if (!jsonObject.isNull("areaInfoList")) {
									String areaInfoJson = jsonObject.get("areaInfoList").toString();
									if (!"".equals(areaInfoJson)) {
										Gson gson = new Gson();
										areaList = gson.fromJson(areaInfoJson, new
												TypeToken<List<NewReserveCityAreaBean>>() {
												}.getType());
										fillAreaNames(areaList);
									}
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void addMapFragment() {
		mapFragment = new ReserveListFragment2();
		// switchFragment uses fragmentManager, and it is first set here; initViews calls this
		// method at startup.
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.add(R.id.framelayout, mapFragment);
		fragmentTransaction.commit();
	}

	private void initModelNames() {
		if (null == modelNames) {
			modelNames = new ArrayList<>();
			modelNames.add(getString(R.string.vip_reserve_park));
			modelNames.add(getString(R.string.reserve_park));
		}
	}

	private void showAreaPopup() {
		if (null == areaListView) {
			areaListView = new ListView(this);
		}
		if (null == areaAdapter) {
			// Created once over areaNames, the same list that loadAreas appends to.
			areaAdapter = new ReservePopupAdapter(this, areaNames);
		}
		areaListView.setDivider(null);
		areaListView.setAdapter(areaAdapter);
		// The click listener is set again on every open.
		areaListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				areaButton.setText(areaNames.get(position));
				areaAdapter.setSelectedIndex(position);
				areaAdapter.notifyDataSetChanged();
				// 按所选区域重新加载数据
				if (position == 0) {
					// Position 0 saves "0", position 1 saves "1", and later positions save the
					// fetched area's id. mapFragment always reloads; the list fragment reloads
					// only if it exists.
					AppPrefs.saveNewReserveListAreaId("0");

					mapFragment.loadData(true);

					if (null != reserveParkFragment) {
						reserveParkFragment.loadData(true);
					}
				} else if (position == 1) {
					AppPrefs.saveNewReserveListAreaId("1");

					mapFragment.loadData(true);

					if (null != reserveParkFragment) {
						reserveParkFragment.loadData(true);
					}
				} else {
					// For example, position 3 reads areaList.get(1), the second fetched area.
					AppPrefs.saveNewReserveListAreaId(areaList.get(position - 2).getAreaId());

					mapFragment.loadData(true);

					if (null != reserveParkFragment) {
						reserveParkFragment.loadData(true);
					}
				}
				areaPopup.dismiss();
			}
		});

		if (areaPopup == null) {
			// Created only once, so the width is radioGroup's width at the first open. The height
			// is fixed at 230dp.
			areaPopup = new PopupWindow(areaListView, radioGroup.getWidth(), DensityUtils.dpToPx(230.0F), true);
			areaPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.reserve_pop_bg));
			areaPopup.setFocusable(true);
			areaPopup.setOutsideTouchable(true);
			// Puts the area tab back to its normal text color, arrow and background.
			areaPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					areaButton.setTextColor(getResources().getColor(R.color.gray_dark));
					areaArrow.setImageResource(R.mipmap.list_arrow_down_normal);
					contentFrame.setBackgroundColor(getResources().getColor(R.color.white_light));
					areaPopup.dismiss();
				}
			});
		}
	}

	private void switchFragment() {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		// 切换列表、地图
		if (getString(R.string.reserve_park).equals(modelButton.getText())) {
			hideFragments(fragmentTransaction);
			if (reserveParkFragment != null) {
				fragmentTransaction.show(reserveParkFragment);
			} else {
				// Created on its first selection and then kept, so later switches only show or
				// hide it.
				reserveParkFragment = new ReserveListFragment();
				fragmentTransaction.add(R.id.framelayout, reserveParkFragment);
			}
			fragmentTransaction.commit();
		} else {
			hideFragments(fragmentTransaction);
			if (mapFragment != null) {
				fragmentTransaction.show(mapFragment);
			} else {
				fragmentTransaction.add(R.id.framelayout, mapFragment);
			}
			fragmentTransaction.commit();
		}
	}

	private void showModelPopup() {

		if (null == modelAdapter) {
			modelAdapter = new ReservePopupItemAdapter(this, modelNames);
		}

		if (null == modelListView) {
			modelListView = new ListView(this);
		}

		modelListView.setDivider(null);
		modelListView.setAdapter(modelAdapter);
		modelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				modelButton.setText(modelNames.get(position));
				modelAdapter.setSelectedIndex(position);
				modelAdapter.notifyDataSetChanged();
				// 切换列表、地图
				switchFragment();

				modelPopup.dismiss();
			}
		});

		if (modelPopup == null) {
			// Unlike the area popup, this one's height wraps its content.
			modelPopup = new PopupWindow(modelListView, radioGroup.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT,
					true);
			modelPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.reserve_pop_bg));
			modelPopup.setFocusable(true);
			modelPopup.setOutsideTouchable(true);
			modelPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					modelButton.setTextColor(getResources().getColor(R.color.gray_dark));
					modelArrow.setImageResource(R.mipmap.list_arrow_down_normal);
					contentFrame.setBackgroundColor(getResources().getColor(R.color.white_light));
					modelPopup.dismiss();
				}
			});
		}
	}

	public void initViews() {
		// The layout's own top bar, with back and search, replaces the base title bar.
		hideTitleBar();
		LinearLayout topSearchLayout = (LinearLayout) findViewById(R.id.new_reserve_top_search_layout);

		LinearLayout searchLayout = (LinearLayout) findViewById(R.id.new_reserve_park_list_search); // 搜索
		radioGroup = (RadioGroup) findViewById(R.id.reserve_RG);
		areaButton = (RadioButton) findViewById(R.id.reserve_area);
		modelButton = (RadioButton) findViewById(R.id.reserve_model);
		modelArrow = (ImageView) findViewById(R.id.reserve_model_img); // 模式切换
		ImageView backImg = (ImageView) findViewById(R.id.new_reserve_park_list_back);
		areaArrow = (ImageView) findViewById(R.id.reserve_area_img);
		RelativeLayout rlArea = (RelativeLayout) findViewById(R.id.rl_area);
		RelativeLayout rlModel = (RelativeLayout) findViewById(R.id.rl_model);

		contentFrame = (FrameLayout) findViewById(R.id.framelayout);
		searchText = (TextView) findViewById(R.id.new_reserve_park_list_search_content);

		rlArea.setOnClickListener(tabClickListener);
		rlModel.setOnClickListener(tabClickListener);
		areaButton.setOnClickListener(tabClickListener);
		modelButton.setOnClickListener(tabClickListener);
		modelArrow.setOnClickListener(tabClickListener);
		areaArrow.setOnClickListener(tabClickListener);
		searchLayout.setOnClickListener(tabClickListener);
		backImg.setOnClickListener(tabClickListener);

		// mapFragment is the content shown at startup.
		addMapFragment();
		radioGroup.check(R.id.reserve_area);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 200 comes from the search screen. Element 0 of "search_point" is stored as
		// the longitude and element 1 as the latitude.
		if (200 == resultCode) {
			hasSearchResult = true;
			double[] mCurCoordinate = data.getDoubleArrayExtra("search_point");
			searchLongitude = "" + mCurCoordinate[0];
			searchLatitude = "" + mCurCoordinate[1];
			searchKeyword = data.getStringExtra("search_text");
			searchText.setText(searchKeyword);
			String city = data.getStringExtra("city");
			// Keeps the text after "省" up to and including "市". "浙江省杭州市西湖区" gives "杭州市", and
			// without "省" the start index is 0. If "市" is absent or comes first, searchCity stays
			// as it was.
			if (city.indexOf("市") > 0) {
				searchCity = city.substring(city.indexOf("省") + 1, city.indexOf("市") + 1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_reserve_list);
		// loadAreas sends this city to fetch its areas.
		cityName = getIntent().getStringExtra("cityName");

		initViews();

		// Runs after initViews, so the area popup's fixed names and views already exist when the
		// reply arrives.
		loadAreas();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Runs on every pause, including while SearchActivity is open, so the area filter goes
		// back to "0".
		AppPrefs.saveNewReserveListAreaId("0");
	}
}
