/*
 * Lets the user pick a city and returns that city's coordinates to the caller. onCreate builds a
 * header with the located city, recent history and hot cities, then loadCities reads every city
 * from the bundled SQLite file in pinyin order and posts message 0 so the handler attaches the
 * list adapter, the letter overlay and the letter index. Typing starts a CitySearchTask that swaps
 * the list adapter between matches and the full list. Every pick geocodes the city name. A geocode
 * result that has a location reaches returnLocation, which sets the result, records history and
 * finishes the screen.
 */
package com.dratavik.parkingwe.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.PixelFormat;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.CityHistoryBean;
import com.dratavik.parkingwe.db.DbUtils;
import com.dratavik.parkingwe.enums.DBEnum;
import com.dratavik.parkingwe.utils.ClickUtils;
import com.dratavik.parkingwe.utils.LocationUtils;
import com.dratavik.parkingwe.utils.LoadingDialog;
import com.dratavik.parkingwe.utils.ToastUtils;
import com.dratavik.parkingwe.logic.citylist.BaseCityAdapter;
import com.dratavik.parkingwe.logic.citylist.CityBean;
import com.dratavik.parkingwe.logic.citylist.CityDbHelper;
import com.dratavik.parkingwe.logic.citylist.CityItem;
import com.dratavik.parkingwe.logic.citylist.CityListAdapter;
import com.dratavik.parkingwe.logic.citylist.LetterListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 显示城市列表
 */
public class CityListActivity extends BaseActivity implements TextWatcher {

	@ViewInject(R.id.listview)
	private ListView cityListView;
	@ViewInject(R.id.cityLetterListView)
	private LetterListView letterListView;
	private LinearLayout headLayout;
	private TextView overlayText;
	WindowManager windowManager;
	private EditText searchEdit;
	/**
	 * Maps an uppercase first letter to the list index of the first city whose NameSort starts
	 * with it. It is filled by buildLetterIndex.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Parallel to cityList: only indices that start a letter group hold that letter, and every
	 * other slot stays null.
	 */
	private String[] letters;
	private Handler overlayHandler;
	private OverlayHideTask hideOverlayTask;
	/**
	 * Monitor for onPostExecute, so that isSearching and searchResults change together.
	 */
	private Object lock = new Object();
	/**
	 * Read by CityItemClickListener to decide whether list positions refer to searchResults or
	 * cityList.
	 */
	boolean isSearching = false;
	private CitySearchTask searchTask = null;
	List<CityItem> searchResults;
	List<CityItem> cityList;
	CityHistoryBean currentHistory;
	List<CityHistoryBean> historyList;
	String[] hotCities;
	private String queryText;
	/**
	 * City name to its row index in the NameSort-ordered query.
	 */
	HashMap<String, Integer> cityIndexMap = new HashMap<String, Integer>();
	private SQLiteDatabase cityDb;
	CityListAdapter cityAdapter;
	private TextView locationText;
	private String selectedCity = "深圳";
	private LoadingDialog loadingDialog;
	private GeoCoder geoCoder;
	/**
	 * 城市加载完成后，将其显示在ListView中
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Message 0 comes only from loadCities. Because loadCities runs inside onCreate, this
			// runs after onCreate returns, when cityList is complete. showOverlayView must run
			// before any letter touch, which needs overlayText.
			if (msg.what == 0) {
				cityAdapter = new CityListAdapter(CityListActivity.this, R.layout.citylist_item, cityList);
				cityListView.setAdapter(cityAdapter);
				cityListView.setOnItemClickListener(new CityItemClickListener());
				showOverlayView();
				buildLetterIndex();
			}
			return false;
		}
	});
	/**
	 * 从数据库中加载城市
	 */
	private void loadCities() {
		// The helper prepares the database file under DB_PATH before it is opened directly by path
		// below.
		CityDbHelper dbMgr = new CityDbHelper(this);
		dbMgr.initDatabase();
		dbMgr.copyDatabase();
		cityDb = SQLiteDatabase.openOrCreateDatabase(CityDbHelper.DB_PATH + "/china_city_name.db", null);

		String sql = "SELECT * FROM T_City ORDER BY NameSort";
		Cursor cur = cityDb.rawQuery(sql, null);
		// Rows are walked in NameSort order, so cityList stays sorted by pinyin, which
		// buildLetterIndex relies on.
		for (int i = 0; i < cur.getCount(); i++) {
			cur.moveToPosition(i);
			String cityName = cur.getString(cur.getColumnIndex("CityName"));
			String namePinYin = cur.getString(cur.getColumnIndex("NameSort"));
			cityIndexMap.put(cityName, i);
			cityList.add(new CityBean(cityName, namePinYin));
		}
		handler.sendEmptyMessage(0);
		cur.close();
		cityDb.close();
	}
	/**
	 * 建立字母索引
	 */
	private void buildLetterIndex() {
		letterPositions = new HashMap<String, Integer>();
		overlayHandler = new Handler();
		hideOverlayTask = new OverlayHideTask();
		letters = new String[cityList.size()];
		// Each NameSort is compared with the previous one by first letter, so only group starts
		// are recorded. Example: anshan, anyang, baoding give A→0 and B→2, with letters[0]="A" and
		// letters[2]="B". A NameSort that is empty would make substring throw.
		for (int i = 0; i < cityList.size(); i++) {
			String currentStr = cityList.get(i).getNameSort().substring(0, 1).toUpperCase();
			String previewStr = (i - 1) >= 0 ? cityList.get(i - 1).getNameSort().substring(0, 1).toUpperCase() :  " ";
			if (!previewStr.equals(currentStr)) {
				String name = cityList.get(i).getNameSort().substring(0, 1).toUpperCase();
				letterPositions.put(name, i);
				letters[i] = name;
			}
		}
		letterListView.setOnTouchingLetterChangedListener(new LetterTouchListener());
	}
	/**
	 * 显示字母索引
	 */
	private void showOverlayView(){
		overlayText = (TextView) LayoutInflater.from(this).inflate(R.layout.city_overlay, null);
		overlayText.setVisibility(View.INVISIBLE);
		// The overlay is a separate window that cannot be touched or focused, so it never steals
		// input from the list. It starts invisible and is shown only while a letter is touched.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlayText, params);
	}
	// ------------------搜索城市----------------------------
	private class HotCityClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			// Positions follow the four-name hotCities array that is handed to the grid adapter.
			selectedCity = hotCities[pos];
			geoCoder.geocode(new GeoCodeOption().city(selectedCity).address(selectedCity));
			loadingDialog.showLoading();
		}
	}
	private class HistoryClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int pos, long id) {
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			// The grid shows names in reversed order, so the position is mirrored. With three
			// entries, position 0 maps to index 2, the entry listed last.
			selectedCity = historyList.get(historyList.size() - 1 - pos).getCity();
			geoCoder.geocode(new GeoCodeOption().city(selectedCity).address(selectedCity));
			loadingDialog.showLoading();
		}
	}
	private class LocationClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			// Uses whatever text the header shows, which is the city LocationUtils reported in
			// onCreate.
			selectedCity = locationText.getText().toString();
			geoCoder.geocode(new GeoCodeOption().city(selectedCity).address(selectedCity));
			loadingDialog.showLoading();
		}
	}
	/**
	 * Removes only the first entry whose city matches, from both the store and the in-memory list,
	 * so a re-picked city is stored once.
	 */
	void removeHistory(String city) throws DbException {
		for (int i = 0; i < historyList.size(); i++) {
			if (historyList.get(i).getCity().equals(city)) {
				DbUtils.delete(DBEnum.SearchDB, historyList.get(i));
				historyList.remove(i);
				break;
			}
		}
	}
	void saveHistory(String city) {
		// The located city shown in the header is never added to history.
		if (locationText.getText().toString().equals(city)) { // 如果是当前城市，不保存
			return;
		}
		try {
			removeHistory(city);

			// When four entries remain after removing any duplicate, the first one is deleted from
			// the store so the new save keeps four stored.
			if (historyList.size() == 4) {
				DbUtils.delete(DBEnum.SearchDB, historyList.get(0));
			}
			currentHistory = new CityHistoryBean();
			currentHistory.setCity(city);
			DbUtils.save(DBEnum.SearchDB, currentHistory);
		} catch (DbException e) {
			e.printStackTrace();
		}
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// A non-empty query hides the header and the letter bar, because their positions only
		// match the full list.
		if(s.length() > 0){
			headLayout.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
		}else{
			headLayout.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
		}
		// The query is trimmed and uppercased here, so CitySearchTask compares against uppercased
		// pinyin.
		queryText = searchEdit.getText().toString().trim().toUpperCase();
		// A cancelled AsyncTask does not get onPostExecute. An older, slower search therefore
		// cannot overwrite the adapter set by a newer one.
		if (searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				searchTask.cancel(true);
			} catch (Exception e) {
				LogUtils.i("Fail to cancel running search task");
			}
		}
		// 搜索
		searchTask = new CitySearchTask();
		searchTask.execute(queryText);
	}
	private class CitySearchTask extends AsyncTask<String, Void, String> {
		private final List<CityItem> found = new ArrayList<CityItem>();
		private boolean searching;
		@Override
		protected String doInBackground(String... params) {
			// An empty query leaves searching false and found empty, so onPostExecute restores the
			// full list.
			String query = params[0];
			searching = query.length() > 0;

			if (searching) {
				for (CityItem item : cityList) {
					CityBean cityModel = (CityBean) item;
					// Full pinyin is uppercased before the substring test, but the short pinyin is
					// compared as it comes. Example: "SZ" matches a city only through the short
					// form.
					boolean isNameContained = cityModel.getPinyin().toUpperCase().indexOf(query) > -1;
					boolean isShortNameContained = cityModel.getShortPinyin().indexOf(query) > -1;
					if (isNameContained || isShortNameContained) {
						found.add(item);
					}
				}
			}
			return null;
		}
		@Override
		protected void onPostExecute(String result) {
			// Runs on the main thread. Swapping in a new adapter also resets the list position, so
			// positions clicked afterwards index the list that was just chosen.
			synchronized (lock) {
				isSearching = searching;
				searchResults = found;
				if (isSearching) {
					BaseCityAdapter adapter = new CityListAdapter(CityListActivity.this, R.layout.citylist_item, searchResults);
					adapter.setSearchMode(true);
					cityListView.setAdapter(adapter);
				} else {
					BaseCityAdapter adapter = new CityListAdapter(CityListActivity.this, R.layout.citylist_item, cityList);
					adapter.setSearchMode(false);
					cityListView.setAdapter(adapter);
				}
			}
		}
	}
	/**
	 * Result code 200 carries the picked city and a two-element array of [latitude, longitude]
	 * under search_point, with an empty search_text. History is saved before finish, while the
	 * activity is still alive.
	 */
	public void returnLocation(double lantitude, double longitude) {
		Intent intent = new Intent();
		intent.setAction("search_intent_action");
		double point[] = new double[2];
		point[0] = lantitude;
		point[1] = longitude;
		intent.putExtra("search_point", point);
		intent.putExtra("search_text", "");
		intent.putExtra("city", selectedCity);
		setResult(200, intent);
		saveHistory(selectedCity);
		finish();
	}
	private OnGetGeoCoderResultListener geoCodeListener = new OnGetGeoCoderResultListener() {
		@Override
		public void onGetGeoCodeResult(GeoCodeResult result) {
			// The dialog is dismissed in every case. When no location comes back the screen stays
			// open and nothing is returned.
			loadingDialog.dismiss();
			if (result.getLocation() != null) {
				returnLocation(result.getLocation().latitude, result.getLocation().longitude);
			}
		}
		@Override
		public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
			// Only reports a failure with a toast. Nothing else is done with a reverse result.
			if (arg0 == null || arg0.error != SearchResult.ERRORNO.NO_ERROR) {
				ToastUtils.showToast("抱歉，未能找到结果！");
				return;
			}
		}
	};


	@Override
	protected void onDestroy() {
		// windowManager is set only by showOverlayView. Removing the overlay here keeps its window
		// from outliving the activity.
		if (windowManager != null) {
			windowManager.removeViewImmediate(overlayText);
		}
		if(geoCoder != null){
			geoCoder.destroy();
		}
		// Drops a pending OverlayHideTask or message 0, so neither touches views after
		// destruction.
		if(overlayHandler != null){
			overlayHandler.removeCallbacksAndMessages(null);
		}
		if(handler != null){
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	// ------------------城市列表----------------------------
	@Override
	public void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rootView = inflater.inflate(R.layout.citylist, null);
		setContentView(rootView);
		// Injection fills cityListView and letterListView, and it must run before either is used
		// below.
		ViewUtils.inject(this);
		setTitleText("选择城市");

		geoCoder = GeoCoder.newInstance();
		geoCoder.setOnGetGeoCodeResultListener(geoCodeListener);
		loadingDialog = new LoadingDialog(this);

		View head = inflater.inflate(R.layout.city_head_location, cityListView, false);
		locationText = (TextView) head.findViewById(R.id.current_location_city);
		locationText.setText(LocationUtils.getCity());
		locationText.setOnClickListener(new LocationClickListener());
		cityListView.addHeaderView(head);

		// These views come from the header layout. They can be found only after addHeaderView,
		// because they are looked up through cityListView.
		headLayout = (LinearLayout) cityListView.findViewById(R.id.city_head_layout);
		LinearLayout visitLayout = (LinearLayout) cityListView.findViewById(R.id.city_visit_layout);
		GridView gridHistory = (GridView) cityListView.findViewById(R.id.city_visit_gridview);
		GridView gridHot = (GridView) cityListView.findViewById(R.id.city_hot_gridview);
		try {
			historyList = (ArrayList<CityHistoryBean>) DbUtils.findAll(DBEnum.SearchDB, CityHistoryBean.class);
			// A null result from findAll is replaced with an empty list, so the size checks and
			// history code never see null.
			if (historyList == null) {
				historyList = new ArrayList<CityHistoryBean>();
			}
		} catch (DbException e) {
			e.printStackTrace();
			historyList = new ArrayList<CityHistoryBean>();
		}
		List<String> historyListNames = new ArrayList<String>();
		if (historyList.size() > 0) {
			for (int i = 0; i < historyList.size(); i++) {
				historyListNames.add(historyList.get(i).getCity());
			}
		} else {
			visitLayout.setVisibility(View.GONE);
		}
		// Reversal shows the last stored entry first. HistoryClickListener mirrors positions to
		// match.
		Collections.reverse(historyListNames);
		gridHistory.setAdapter(new ArrayAdapter<String>(this, R.layout.city_recently_visit_text, historyListNames));
		gridHistory.setOnItemClickListener(new HistoryClickListener());

		hotCities = new String[]{"北京市", "上海市", "广州市", "深圳市"};
		gridHot.setAdapter(new ArrayAdapter<String>(this, R.layout.city_recently_visit_text, Arrays.asList(hotCities)));
		gridHot.setOnItemClickListener(new HotCityClickListener());

		searchEdit = (EditText) findViewById(R.id.input_search_query);
		searchEdit.addTextChangedListener(this);

		// Both lists must exist before loadCities appends to cityList and before any search runs.
		searchResults = new ArrayList<CityItem>();
		cityList = new ArrayList<CityItem>();

		loadCities();
	}
	private class LetterTouchListener implements LetterListView.OnTouchingLetterChangedListener {
		@Override
		public void onLetterTouched(String s) {
			if (letterPositions.get(s) != null) {
				int position = letterPositions.get(s);
				// The header row precedes the cities, so its count is added to the city index to
				// reach the right row.
				cityListView.setSelection(position + cityListView.getHeaderViewsCount());
				overlayText.setText(letters[position]);
				overlayText.setVisibility(View.VISIBLE);
				// Removing the callback before posting restarts the 1500 ms timer on every letter
				// change. The overlay then hides 1.5 s after the last touch.
				overlayHandler.removeCallbacks(hideOverlayTask);
				overlayHandler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}
	private class OverlayHideTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}
	private class CityItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (ClickUtils.isFastDoubleClick()) {
				return;
			}
			// Clicks on the header row are ignored. Rows that pick a city are handled by its own
			// listeners.
			if (position < cityListView.getHeaderViewsCount()) {
				return;
			}
			// Subtracting 1 assumes exactly one header view, the one added in onCreate. Position 1
			// maps to index 0 of whichever list isSearching selects.
			selectedCity = (isSearching ? searchResults : cityList).get(position - 1).getCityName();
			geoCoder.geocode(new GeoCodeOption().city(selectedCity).address(selectedCity));
			loadingDialog.showLoading();
		}
	}
}
