/*
 * Shows a searchable city list read from a bundled SQLite table, indexed by first letter, with
 * header grids for recent cities, hot cities and the current location city. A tap on any city sets
 * selectedCity and sends an asynchronous AMap geocode query. The first address found is returned
 * to the caller with its coordinates and the city name, the city is saved to the history store,
 * and the activity finishes. Typing in the search box hides the header and the letter bar and runs
 * a background task that fills filteredItems. The searching flag then tells the list click
 * listener which list a row position belongs to.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.CityHistoryBean;
import com.dratavik.parkingwe.enums.DBEnum;
import com.dratavik.parkingwe.location.DbHelper;
import com.dratavik.parkingwe.logic.citylist.CityAdapterBase;
import com.dratavik.parkingwe.logic.citylist.CityBean;
import com.dratavik.parkingwe.logic.citylist.CityDbHelper;
import com.dratavik.parkingwe.logic.citylist.CityItem;
import com.dratavik.parkingwe.logic.citylist.CityListAdapter;
import com.dratavik.parkingwe.logic.citylist.LetterListView;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.LoadingDialog;
import com.dratavik.parkingwe.util.RapidClickChecker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Implementing TextWatcher lets every edit of the search box call afterTextChanged, which starts a
 * new filter pass.
 */
public class ACityListActivity extends BaseActivity implements TextWatcher{
	@ViewInject(R.id.listview)	private ListView cityListView;
	@ViewInject(R.id.cityLetterListView)	private LetterListView letterListView;
	
	private EditText searchInput;
	private LinearLayout headLayout;
	private TextView overlayText;//添加到window上的显示当前字母的视图
	private WindowManager windowManager;//显示/隐藏字母
    private Handler handler;//显示字母延迟任务
    private HideOverlayTask hideOverlayTask;
	/**
	 * Parallel to cityItems: only the index where a new initial starts holds its letter, and every
	 * other slot stays null.
	 */
	private String[] letterLabels;
	/**
	 * Maps each uppercase initial to the index in cityItems of the first city with that initial,
	 * so touching a letter can jump straight to it.
	 */
	private HashMap<String, Integer> letterPositions;
	/**
	 * Guards the swap of filteredItems and searching in onPostExecute so both always change
	 * together.
	 */
	private Object lock = new Object();
	/**
	 * The most recent search; it is cancelled when a newer keystroke arrives before it has
	 * finished.
	 */
	private CitySearchTask searchTask = null;
	
	List<CityItem> cityItems;
	List<CityItem> filteredItems;//即将显示的数据队列
	CityListAdapter cityAdapter;
	String[] hotCities;//最热城市
	/**
	 * Maps a city name to its row index in the sorted query; if a name repeats, its last index
	 * wins.
	 */
	HashMap<String, Integer> cityIndexMap = new HashMap<String, Integer>();
	List<CityHistoryBean> historyList;
	//点击最近历史 或者 热门城市 或者 定位的城市 需要保存到数据库
	CityHistoryBean lastHistory;
	
	private String searchQuery;
	/**
	 * True only while results for a non-empty query are shown; CityItemClickListener reads it to
	 * pick filteredItems over cityItems.
	 */
	boolean searching = false;
	private SQLiteDatabase database;
	private TextView currentLocationText;
	private GeocodeSearch geocodeSearch;
	private LoadingDialog progressHelper;
	//选择的城市名字
	private String selectedCity = "深圳";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater=(LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
        View root=inflater.inflate(R.layout.citylist, null);
        setContentView(root);
        // Fills the @ViewInject fields, so cityListView and letterListView are null before this
        // call.
        ViewUtils.inject(this);
        setTitle("选择城市");
        
        geocodeSearch = new GeocodeSearch(this);
        geocodeSearch.setOnGeocodeSearchListener(geocodeListener);
        progressHelper = new LoadingDialog(this);
        
         //加入城市列表头
        View location = inflater.inflate(R.layout.city_head_location, cityListView, false);
        currentLocationText = (TextView) location.findViewById(R.id.current_location_city);
        currentLocationText.setText(AppPrefs.getLocationCity());
        currentLocationText.setOnClickListener(new LocationClickListener());
        // The header takes position 0 of the list, so item clicks and letter jumps must offset by
        // the header count.
        cityListView.addHeaderView(location);
		
        //城市布局
        headLayout = (LinearLayout) cityListView.findViewById(R.id.city_head_layout);
      //最近浏览
        LinearLayout cityVisitLayout = (LinearLayout) cityListView.findViewById(R.id.city_visit_layout);
        GridView cityVisit = (GridView) cityListView.findViewById(R.id.city_visit_gridview);
        GridView cityHot = (GridView) cityListView.findViewById(R.id.city_hot_gridview);
        
        try {
			// A null result and a DbException both leave an empty list, so later code can use
			// historyList without null checks.
			historyList = (ArrayList<CityHistoryBean>) DbHelper.findAllEntities(DBEnum.SearchDB, CityHistoryBean.class);
			if(historyList == null){
				historyList = new ArrayList<CityHistoryBean>();
			}
		} catch (DbException e1) {
			e1.printStackTrace();
			historyList = new ArrayList<CityHistoryBean>();
		}
        
        //最近访问过的城市名
        List<String> visitCityNames = new ArrayList<String>();
        if(historyList.size() > 0){
            for (int i = 0; i < historyList.size(); i++) {
				visitCityNames.add(historyList.get(i).getCity());
			}
        }else{
        	// With no history the whole recent-cities section is hidden rather than shown empty.
        	cityVisitLayout.setVisibility(View.GONE);
        }
        // The grid shows the last stored entry first; RecentCityClickListener maps a grid position
        // back with size - 1 - position.
        Collections.reverse(visitCityNames);
        cityVisit.setAdapter(new ArrayAdapter<String>(this, R.layout.city_recently_visit_text, visitCityNames));
        cityVisit.setOnItemClickListener(new RecentCityClickListener());
        
        //热门城市
        hotCities = new String[]{"北京市","上海市","广州市","深圳市",};
        cityHot.setAdapter(new ArrayAdapter<String>(this, R.layout.city_recently_visit_text, Arrays.asList(hotCities)));
		cityHot.setOnItemClickListener(new HotCityClickListener());
        
		searchInput = (EditText) findViewById(R.id.input_search_query);
		searchInput.addTextChangedListener(this);
		
		// Both lists must exist before loadCities appends to cityItems and before any search swaps
		// filteredItems.
		filteredItems = new ArrayList<CityItem>();
		cityItems = new ArrayList<CityItem>();
		loadCities();
	}
	
	/**
	 * 加载城市数据库
	 */
	private void loadCities(){
		CityDbHelper dbHelper = new CityDbHelper(this);
		// The helper prepares and checks the database file at DB_DIR/DB_NAME before it is opened
		// directly by path below.
		dbHelper.prepareDatabase();
		dbHelper.checkDatabase();
		database = SQLiteDatabase.openOrCreateDatabase(CityDbHelper.DB_DIR + "/" + CityDbHelper.DB_NAME, null);
		// Ordering by NameSort keeps cities with the same initial next to each other, which
		// buildLetterIndex depends on.
		Cursor cursor = database.rawQuery("SELECT * FROM T_City ORDER BY NameSort", null);
		for(int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String cityName = cursor.getString(cursor.getColumnIndex("CityName"));
            String sort = cursor.getString(cursor.getColumnIndex("NameSort"));
            // i is the row's position in the sorted result, and so also its index in cityItems.
            cityIndexMap.put(cityName, i);
            cityItems.add(new CityBean(cityName, sort));
         }
		
		// Adapter setup is posted to mainHandler and runs on a later pass of the main loop, after
		// the cursor and database below are closed; cityItems is already fully in memory by then.
		mainHandler.sendEmptyMessage(0);
		
		cursor.close();
		database.close();
		
	}
	
	private Handler mainHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			// Only message 0 is handled; returning false leaves the message open to any other
			// handling.
			if(msg.what == 0){
			    cityAdapter = new CityListAdapter(ACityListActivity.this, R.layout.citylist_item, cityItems);
				cityListView.setAdapter(cityAdapter);
				cityListView.setOnItemClickListener(new CityItemClickListener());
				// showOverlay must run before buildLetterIndex installs the touch listener,
				// because that listener writes to overlayText.
				showOverlay();
				buildLetterIndex();
			}
			return false;
		}
	});
	
    private void buildLetterIndex() {
		letterPositions = new HashMap<String, Integer>();
		handler = new Handler();
		hideOverlayTask = new HideOverlayTask();
		letterLabels = new String[cityItems.size()];
		//索引字母
		for (int i = 0; i < cityItems.size(); i++) {
			// Takes the uppercased first character of NameSort, so every NameSort must be
			// non-empty.
			String s = cityItems.get(i).getNameSort().substring(0, 1).toUpperCase();			
			String preChar = " ";
			int precharIndex = i - 1;
			if(precharIndex >= 0){
				preChar = cityItems.get(precharIndex).getNameSort().substring(0, 1).toUpperCase();
			}
			// A letter is recorded only where the initial differs from the previous row's; row 0
			// is compared with " ". For sorted initials A, A, B this gives letterPositions {A=0,
			// B=2} and letterLabels [A, null, B].
			if(!preChar.equals(s)) {
		        s = cityItems.get(i).getNameSort().substring(0, 1).toUpperCase();
				letterPositions.put(s, i);
				letterLabels[i] = s;
			}
		}
		letterListView.setOnTouchingLetterChangedListener(new LetterChangeListener());
	}
	
	private class LetterChangeListener implements LetterListView.LetterTouchListener {
		@Override
		public void onTouchingLetterChanged(String s) {
			if(letterPositions.get(s) != null){
				int position = letterPositions.get(s);
				// Adding the header count turns an index in cityItems into a ListView position.
				cityListView.setSelection(position + cityListView.getHeaderViewsCount());
				overlayText.setText(letterLabels[position]);
				overlayText.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the 1.5-second timer, so quick letter
				// changes keep the overlay visible until 1.5 s after the last one.
				handler.removeCallbacks(hideOverlayTask);
		        handler.postDelayed(hideOverlayTask, 1500);
			}
		}
	}
	
	private void showOverlay() {
        LayoutInflater inflater = LayoutInflater.from(this);
        overlayText = (TextView) inflater.inflate(R.layout.city_overlay, null);
        overlayText.setVisibility(View.INVISIBLE);
        // The overlay can neither take focus nor receive touches, so it never blocks the list
        // beneath it.
        android.view.WindowManager.LayoutParams layoutParams = new android.view.WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_APPLICATION,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                  | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // The view is attached straight to the window manager, outside the layout, so onDestroy
        // must remove it.
        windowManager.addView(overlayText, layoutParams);
	}
	
	private class HideOverlayTask implements Runnable {
		@Override
		public void run() {
			overlayText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Deletes only the first entry whose city matches, from both the store and historyList, then
	 * stops.
	 */
	void removeHistory(String city) throws DbException{
	       for (int i = 0; i < historyList.size(); i++) {
	           if (historyList.get(i).getCity().equals(city)) {
	               DbHelper.deleteEntity(DBEnum.SearchDB, historyList.get(i));
	               historyList.remove(i);
	               break;
	           }
	       }
	    }
	
	void saveHistory(String city) {
        // The city shown as the current location is never written to history.
        if (!currentLocationText.getText().toString().equals(city)) {
           try {
               // Removing any earlier entry for the same city first keeps it from being stored
               // twice.
               removeHistory(city);
               // When four entries remain, the entry at index 0 is deleted from the store before
               // the new city is saved.
               if (historyList.size() == 4) {
                   DbHelper.deleteEntity(DBEnum.SearchDB, historyList.get(0));
               }
               lastHistory = new CityHistoryBean();
               lastHistory.setCity(city);
               DbHelper.saveEntity(DBEnum.SearchDB, lastHistory);
           } catch (DbException e) {
               e.printStackTrace();
           }
        }
   }

	/**
	 * Filters on a background thread into its own results list, which onPostExecute hands to the
	 * UI.
	 */
	private class CitySearchTask extends AsyncTask<String, Void, String> {
		private List<CityItem> results = new ArrayList<CityItem>();
		private boolean searchMode = false;
		@Override
		protected String doInBackground(String... params) {
			results.clear();
			String query = params[0];
			// An empty query leaves results empty and searchMode false, so onPostExecute restores
			// the full list.
			searchMode = query.length() > 0;
			if(searchMode){
				
				for(CityItem item : cityItems){
					// The cast holds because loadCities fills cityItems only with CityBean
					// objects.
					CityBean city = (CityBean) item;
					boolean nameMatch = false;
					boolean sortMatch = false;
					// The query arrives trimmed and uppercased; the search text is uppercased
					// here, and both fields are checked for a substring match.
					nameMatch = city.getSearchText().toUpperCase().indexOf(query) > -1;
					sortMatch = city.getSearchCode().indexOf(query) > -1;
					if(nameMatch || sortMatch){
						results.add(item);
					}
				}
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			synchronized (lock) {
				// AsyncTask does not call onPostExecute for a cancelled task, so an older search
				// cannot overwrite the results of a newer one.
				filteredItems = results;
				searching = searchMode;
				if(searching){
					CityAdapterBase ca = new CityListAdapter(ACityListActivity.this, R.layout.citylist_item, filteredItems);
					ca.setSearchMode(true);
					cityListView.setAdapter(ca);
				}else{
					CityAdapterBase ca = new CityListAdapter(ACityListActivity.this, R.layout.citylist_item, cityItems);
					ca.setSearchMode(false);
					cityListView.setAdapter(ca);
				}
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Any text hides the header and letter bar, whose rows and jump positions only fit the
		// full list.
		if (s.length() > 0) {
			headLayout.setVisibility(View.GONE);
			letterListView.setVisibility(View.GONE);
		}else{
			headLayout.setVisibility(View.VISIBLE);
			letterListView.setVisibility(View.VISIBLE);
		}
		
		searchQuery = searchInput.getText().toString().trim().toUpperCase();
		// An unfinished earlier search is cancelled so that only the newest query's results are
		// applied.
		if(searchTask != null && searchTask.getStatus() != AsyncTask.Status.FINISHED) {
			try {
				searchTask.cancel(true);
			} catch (Exception e) {
				LogUtils.i("Fail to cancel running search task");
			}
			
		}
		// A new task is created for each edit because an AsyncTask instance can be executed only
		// once.
		searchTask = new CitySearchTask();
		searchTask.execute(searchQuery);
	}
	
	private class CityItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			// Taps on the location header row fall below the header count and are ignored here;
			// the header has its own click listener.
			if (position < cityListView.getHeaderViewsCount()) {
				return;
			}
			// The rapid-click check stops a burst of taps from sending several geocode queries.
			if (!RapidClickChecker.isRapidClick()) {
				// Subtracting 1 removes the single header row; for example, list position 3 maps
				// to index 2 of whichever list is showing.
				selectedCity = searching ? filteredItems.get(position - 1).getName() : cityItems.get(position - 1).getName();
				progressHelper.showAtBottom();
				// The city name is passed both as the address and as the city to search in.
				GeocodeQuery query = new GeocodeQuery(selectedCity, selectedCity);
				geocodeSearch.getFromLocationNameAsyn(query);
			}
		}
	}
	
    private class LocationClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
           if (!RapidClickChecker.isRapidClick()) {
               selectedCity = currentLocationText.getText().toString();
               progressHelper.showAtBottom();
               GeocodeQuery query = new GeocodeQuery(selectedCity, selectedCity);
               geocodeSearch.getFromLocationNameAsyn(query);
           }
       }
    }


    //往地理编码服务发送搜索的请求
    private class RecentCityClickListener implements AdapterView.OnItemClickListener {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           if (!RapidClickChecker.isRapidClick()) {
              // The grid shows historyList reversed, so with three entries grid position 0 maps to
              // index 2.
              selectedCity = historyList.get(historyList.size() - 1 - position).getCity();
              progressHelper.showAtBottom();
              GeocodeQuery query = new GeocodeQuery(selectedCity, selectedCity);
              geocodeSearch.getFromLocationNameAsyn(query);
           }
       }
    }
    
    private class HotCityClickListener implements AdapterView.OnItemClickListener {
       @Override
       public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
           if (!RapidClickChecker.isRapidClick()) {
              // The hot grid is built from hotCities in the same order, so a grid position is a
              // direct array index.
              selectedCity = hotCities[position];
              progressHelper.showAtBottom();
              GeocodeQuery query = new GeocodeQuery(selectedCity, selectedCity);
              geocodeSearch.getFromLocationNameAsyn(query);
           }
       }
    }
    
    GeocodeSearch.OnGeocodeSearchListener geocodeListener = new GeocodeSearch.OnGeocodeSearchListener() {
        @Override
        public void onRegeocodeSearched(RegeocodeResult arg0, int arg1) {
        }
        
        @Override
        public void onGeocodeSearched(GeocodeResult result, int rCode) {
           // Only result code 1000 with at least one address returns a result; anything else
           // leaves the activity open and returns nothing.
           if (rCode == 1000) {
              if (result != null && result.getGeocodeAddressList()
                    != null && result.getGeocodeAddressList().size() > 0) {
                 // Only the first geocoded address is used.
                 GeocodeAddress address = result.getGeocodeAddressList().get(0);
                 returnResult(address.getLatLonPoint().getLatitude(),address.getLatLonPoint().getLongitude());
              }
           }
        }
    };
    
    /**
     * Packs the point as {latitude, longitude} under search_point, with an empty search_text and
     * the city name, and sends result code 200. It saves the history before finishing.
     */
    public void returnResult(double latitude, double longitude){
        Intent intent = new Intent();
        intent.setAction("search_intent_action");
        double[] point = new double[]{latitude, longitude};
        intent.putExtra("search_point", point);
        intent.putExtra("search_text", "");
        intent.putExtra("city", selectedCity);
        setResult(200, intent);
        saveHistory(selectedCity);
        ACityListActivity.this.finish();
    }
	
	@Override
	protected void onDestroy() {
	    // windowManager is set only once the list is built, so this check covers an activity
	    // destroyed before that.
	    if (windowManager != null) {
		  windowManager.removeViewImmediate(overlayText);
	    }
	    
	    if(handler != null){
	    	// Drops any pending hide task and an unhandled message 0, so neither runs after the
	    	// activity is gone.
	    	handler.removeCallbacksAndMessages(null);
	    }
	    if(mainHandler != null){
	    	mainHandler.removeCallbacksAndMessages(null);
	    }
		super.onDestroy();
	}
}
