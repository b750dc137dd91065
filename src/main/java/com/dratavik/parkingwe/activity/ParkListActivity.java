/*
 * Shows nearby parking lots or charging piles in a sectioned, pinned-header list, around either
 * the device location or a place picked through search, voice or the city picker. Three mutually
 * exclusive check boxes choose the filter: free or reservable parking goes to loadReservableList,
 * charging goes to loadChargingList. Each load posts a form to the server, parses the JSON into
 * the section lists held as fields, then sends its mode to parkHandler or chargingHandler, which
 * rebuild or refresh the adapter and the load-more footer. The mode field, currentPage, totalCount
 * and searchActive are shared across these steps, and only one request is in flight at a time
 * through requestHandler.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.iflytek.cloud.SpeechError;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.ChargingPileSectionAdapter;
import com.dratavik.parkingwe.adapter.ParkListAdapter;
import com.dratavik.parkingwe.application.SdkInitializer;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.location.VoiceInput;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.ToastUtils;
import com.dratavik.parkingwe.util.NetworkStatusUtils;
import com.dratavik.parkingwe.view.PinnedHeaderListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车列表
 */
public class ParkListActivity extends BaseActivity {

    @ViewInject(R.id.park_list_city)
    private TextView cityView;

    // 搜索
    private TextView searchText;

    // 删除
    @ViewInject(R.id.park_list_delete)
    private ImageView deleteButton;

    // 语音
    @ViewInject(R.id.park_list_micro)
    private ImageView microButton;

    // 免费
    @ViewInject(R.id.park_model_free)
    private CheckBox freeCheckBox;

    // 可预约
    @ViewInject(R.id.park_model_change)
    private CheckBox changeCheckBox;

    // 充电
    @ViewInject(R.id.park_charging_pile)
    private CheckBox chargingCheckBox;

    // 没有信息
    @ViewInject(R.id.no_msg)
    private LinearLayout noMsgLayout;

    // 无
    @ViewInject(R.id.no_text)
    private TextView noTextView;

    // 列表
    @ViewInject(R.id.pinned_header_listview)
    private PinnedHeaderListView listView;

    // 两公里以内可预约
    private List<ReservedParkingAreaInfo> nearbyList;

    // 两公里以外可预约
    private List<ReservedParkingAreaInfo> awayList;

    // 更多可预约
    private List<ReservedParkingAreaInfo> moreList;

    /**
     * Built anew by parkHandler on each first-page load; later pages only call
     * notifyDataSetChanged on it.
     */
    private ParkListAdapter parkAdapter;

    /**
     * Same life cycle as parkAdapter, but for the charging pile sections, rebuilt by
     * chargingHandler.
     */
    private ChargingPileSectionAdapter chargingAdapter;

    // 两公里以内充电桩列表
    private List<UserChangingPileInfo> nearbyChangingList;

    // 更多充电桩列表
    private List<UserChangingPileInfo> moreChangingList;

    /**
     * Footer created by whichever handler last built the list; it is removed and recreated on
     * every first-page load, so at most one such footer is attached.
     */
    private TextView loadMoreView;

    // 数据条数和当前页数
    private int pageSize = 10, currentPage = 1, totalCount;

    // isReserve 参数：选中预约筛选时为 1，否则为 2
    private int reserveFlag = 2;

    // isFree 参数：选中免费筛选时为 1，否则为 0
    private int freeFlag;

    // [searchedLat, searchedLng]
    private double[] searchPoint;

    // true 有搜索内容 false 无搜索内容
    private boolean searchActive;

    /**
     * currentCity comes from the stored preference and is sent for location-based modes;
     * currentProvinceCity is the raw city string returned by the picker or search, used for
     * search-based modes.
     */
    private String currentCity, currentProvinceCity;

    /**
     * Holds the most recent request of either list type, so each new load and onDestroy can cancel
     * it.
     */
    private HttpHandler requestHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_list);
        // Listeners must be attached in setupViews before initData sets any check box, otherwise
        // the stored filter would be restored without triggering a load.
        setupViews();
        initData();
    }

    private void initData() {
        nearbyList = new ArrayList<>();
        awayList = new ArrayList<>();
        moreList = new ArrayList<>();

        nearbyChangingList = new ArrayList<>();
        moreChangingList = new ArrayList<>();

        // Calling setChecked(true) fires checkedChangeListener, which performs the first load;
        // only when no filter was stored does the unfiltered parking list load directly, so
        // exactly one request starts here.
        if (PrefsUtils.getBoolean("isFree", false)) {
            freeCheckBox.setChecked(true);
        } else if (PrefsUtils.getBoolean("isReserve", false)) {
            changeCheckBox.setChecked(true);
        } else if (PrefsUtils.getBoolean("isCharging", false)) {
            chargingCheckBox.setChecked(true);
        } else {
            loadReservableList(0);
        }
    }

    private void setupViews() {
        LinearLayout searchLayout = (LinearLayout) findViewById(R.id.park_list_search_layout);
        RelativeLayout modelLayout = (RelativeLayout) findViewById(R.id.park_list_model_layout);

        Intent intent = getIntent();
        // An inFlag of 1 opens the screen as a reservation list: the search bar and filter row are
        // hidden and the normal title bar is kept with a title; any other value hides the title
        // bar and keeps the inline search header.
        if (1 == intent.getIntExtra("inFlag", 0)) {
            searchLayout.setVisibility(View.GONE);
            modelLayout.setVisibility(View.GONE);
            setTitle(getString(R.string.park_reserve));
            hideTitleLine();
        } else {
            hideTitleBar();
        }

        // Empty-state image shared by the parking and charging lists; only noTextView's text
        // differs between them.
        ImageView imageView = (ImageView) noMsgLayout.findViewById(R.id.no_image);
        imageView.setImageResource(R.mipmap.not_available_icon);

        ImageView backView = (ImageView) findViewById(R.id.park_list_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchText = (TextView) findViewById(R.id.park_list_search);
        searchText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ParkListActivity.this, SearchActivity.class);
                startActivityForResult(intent, 100);
            }
        });
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only clears the search state; nothing is reloaded here, but the next load will
                // use the device location and currentCity instead of searchPoint.
                searchActive = false;
                searchText.setText("");
                deleteButton.setVisibility(View.GONE);
            }
        });
        cityView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Both the city picker and the search screen use request code 100, so
                // onActivityResult tells them apart only by their returned extras.
                if (!RapidClickChecker.isRapidClick()) {
                    Intent intent = new Intent(ParkListActivity.this, ACityListActivity.class);
                    startActivityForResult(intent, 100);
                }
            }
        });
        microButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Speech recognition needs the network, so the SDK is not even initialised when
                // offline.
                if (!NetworkStatusUtils.getInstance().isNetworkAvailable(ParkListActivity.this)) {
                    ToastUtils.showToast(R.string.no_network);
                    return;
                }

                // The speech SDK and the recognizer are initialised on every tap, before listening
                // starts.
                SdkInitializer.getInstance().initSpeech();
                VoiceInput.getInstance().init(ParkListActivity.this);
                VoiceInput.getInstance().startListening(new VoiceInput.RecognizerCallback() {
                    // Every recognition result, whether final or not, opens the search screen
                    // prefilled with the spoken text, flagged by search_type so it can search at
                    // once.
                    @Override
                    public void onResult(String result, boolean isLast) {
                        Intent intent = new Intent(ParkListActivity.this, SearchActivity.class);
                        intent.putExtra("search_type", true);
                        intent.putExtra("value", result);
                        startActivityForResult(intent, 100);
                    }

                    @Override
                    public void onError(SpeechError error) {
                        LogUtils.e(error.getErrorDescription());
                    }
                });
            }
        });

        currentCity = AppPrefs.getCurrentCity();
        // Drops the last character of the stored city name for display, for example "杭州市" becomes
        // "杭州"; an empty name shows the default city label instead.
        cityView.setText(currentCity.length() > 0 ? currentCity.substring(0, currentCity.length() - 1) : getString(R.string.city));
        // The reservable filter is offered only in the two cities listed here; elsewhere the box
        // is hidden and reserveFlag stays 2.
        changeCheckBox.setVisibility(currentCity.equals("杭州市") || "深圳市".equals(currentCity) ? View.VISIBLE : View.GONE);

        freeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        changeCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        chargingCheckBox.setOnCheckedChangeListener(checkedChangeListener);
    }

    /**
     * Keeps at most one filter checked. Checking a box unchecks the other checked one, which calls
     * this listener again with isChecked false; that nested call sees the newly checked box
     * already set and so skips its own reload, leaving one request. For example, checking free
     * while reservable is on resets reserveFlag to 2, sets freeFlag to 1 and loads once.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            switch (buttonView.getId()) {

                case R.id.park_model_free:
                    // The flag is updated before any reload so the request built below already
                    // carries the new filter value.
                    freeFlag = isChecked ? 1 : 0;
                    if (isChecked) {
                        if (changeCheckBox.isChecked()) {
                            changeCheckBox.setChecked(false);
                        } else if (chargingCheckBox.isChecked()) {
                            chargingCheckBox.setChecked(false);
                        }
                        // searchActive picks mode 1 (around the searched point) over mode 0
                        // (around the device), both restarting from page 1.
                        loadReservableList(searchActive ? 1 : 0);
                    } else {
                        // Reloads the plain parking list only when this box was cleared by the
                        // user, not when another box was checked and cleared this one.
                        if (!changeCheckBox.isChecked() && !chargingCheckBox.isChecked()) {
                            loadReservableList(searchActive ? 1 : 0);
                        }
                    }
                    break;
                case R.id.park_model_change:
                    // Reservable maps to isReserve 1 and unchecked maps to 2, not 0, unlike the
                    // free flag.
                    reserveFlag = isChecked ? 1 : 2;
                    if (isChecked) {
                        if (freeCheckBox.isChecked()) {
                            freeCheckBox.setChecked(false);
                        } else if (chargingCheckBox.isChecked()) {
                            chargingCheckBox.setChecked(false);
                        }
                        loadReservableList(searchActive ? 1 : 0);
                    } else {
                        if (!freeCheckBox.isChecked() && !chargingCheckBox.isChecked()) {
                            loadReservableList(searchActive ? 1 : 0);
                        }
                    }
                    break;
                case R.id.park_charging_pile:
                    if (isChecked) {
                        if (freeCheckBox.isChecked()) {
                            freeCheckBox.setChecked(false);
                        } else if (changeCheckBox.isChecked()) {
                            changeCheckBox.setChecked(false);
                        }
                        // The charging filter has no request flag of its own; it switches to a
                        // separate endpoint and list.
                        loadChargingList(searchActive ? 1 : 0);
                    } else {
                        // Clearing charging with no other filter left returns to the unfiltered
                        // parking list rather than leaving the charging list shown.
                        if (!freeCheckBox.isChecked() && !changeCheckBox.isChecked()) {
                            loadReservableList(searchActive ? 1 : 0);
                        }
                    }
                    break;
            }
        }
    };

    // 加载停车场列表
    // mode: 0 当前位置首页，1 搜索位置首页，2 当前位置下一页，3 搜索位置下一页
    public void loadReservableList(final int mode) {
        // First-page modes 0 and 1 restart paging; modes 2 and 3 keep the currentPage already
        // advanced by the footer click.
        setLoadingVisible(true);
        if (mode == 0 || mode == 1) {
            currentPage = 1;
        }
        // Location arrays are read as [lat, lng], so index 1 goes to lng and index 0 to lat; modes
        // 1 and 3 read searchPoint instead, which onActivityResult must have set.
        double[] location = MapManager.getInstance().getCurrentLocation();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", mode == 0 || 2 == mode ? "" + location[1] : "" + searchPoint[1]);
        params.addQueryStringParameter("lat", mode == 0 || 2 == mode ? "" + location[0] : "" + searchPoint[0]);
        // For search modes the province prefix is cut off at "省": "浙江省杭州市" gives "杭州市". Without
        // "省", indexOf returns -1, so the start is 0 and the whole string is sent.
        params.addQueryStringParameter("city", mode == 0 || 2 == mode ? currentCity : String.valueOf(currentProvinceCity.substring(currentProvinceCity.indexOf("省") + 1)));
        params.addQueryStringParameter("isReserve", "" + reserveFlag);
        params.addQueryStringParameter("displayType", "2");
        params.addQueryStringParameter("type", "1");
        params.addQueryStringParameter("pageSize", "" + pageSize);
        // Mode 0 always asks for page 1; every other mode sends currentPage, which is 1 for mode 1
        // after the reset above.
        params.addQueryStringParameter("currentPage", mode == 0 ? "1" : "" + currentPage);
        params.addQueryStringParameter("isFree", "" + freeFlag);
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        // A newer list request cancels the one still running, so an older response cannot
        // overwrite the newer list. Parking and charging requests share this handle.
        if (requestHandler != null) {
            requestHandler.cancel();
        }
        // The callback captures mode, so the later handler message carries the mode the request
        // was started with.
        requestHandler = httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/parkingHomePage.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                setLoadingVisible(false);
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
                super.onLoading(total, current, isUploading);
                LogUtils.e(getRequestUrl());
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                // Only first-page responses clear the old sections and totalCount; later pages
                // keep what is already loaded so the "more" section can grow.
                if (mode == 0 || mode == 1) {
                    nearbyList.clear();
                    awayList.clear();
                    moreList.clear();
                    totalCount = 0;
                }

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // The two distance sections are replaced outright by each response, while the
                    // "more" section below is appended page by page.
                    if (!json.isNull("twoKilometreParkList")) {
                        String listString = json.optString("twoKilometreParkList");
                        nearbyList = new Gson().fromJson(listString, new TypeToken<List<ReservedParkingAreaInfo>>() {
                        }.getType());
                    }
                    if (!json.isNull("twoKilometreAwayParkList")) {
                        String listString = json.optString("twoKilometreAwayParkList");
                        awayList = new Gson().fromJson(listString, new TypeToken<List<ReservedParkingAreaInfo>>() {
                        }.getType());
                    }
                    if (!json.isNull("moreParkingInfo")) {
                        JSONObject objString = new JSONObject(json.optString("moreParkingInfo"));
                        if (!objString.isNull("moreParkingList")) {
                            String listString = objString.optString("moreParkingList");
                            List<ReservedParkingAreaInfo> mList = new Gson().fromJson(listString, new TypeToken<List<ReservedParkingAreaInfo>>() {
                            }.getType());
                            String pageString = objString.optString("page");
                            // moreList accumulates across pages: with pageSize 10, two pages give
                            // 20 entries, compared against the server totalCount to decide on the
                            // footer.
                            moreList.addAll(mList);
                            PageBean pageBean = new Gson().fromJson(pageString, new TypeToken<PageBean>() {
                            }.getType());
                            totalCount = pageBean.getTotalCount();
                        }
                    }
                    // The message what is the mode, so parkHandler rebuilds the list for 0 and 1
                    // and only refreshes it for 2 and 3.
                    parkHandler.sendEmptyMessage(mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A parse failure still sends the mode, so the handler runs with whatever the
                    // lists hold and hides the loading indicator.
                    parkHandler.sendEmptyMessage(mode);
                }
            }
        });

    }

    // 加载充电桩列表
    public void loadChargingList(final int mode) {
        // Follows the same mode and paging rules as loadReservableList, but without the isReserve,
        // isFree and display filters.
        if (mode == 0 || mode == 1) {
            currentPage = 1;
        }
        double[] location = MapManager.getInstance().getCurrentLocation();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", mode == 0 || 2 == mode ? "" + location[1] : "" + searchPoint[1]);
        params.addQueryStringParameter("lat", mode == 0 || 2 == mode ? "" + location[0] : "" + searchPoint[0]);
        params.addQueryStringParameter("city", mode == 0 || 2 == mode ? currentCity : String.valueOf(currentProvinceCity.substring(currentProvinceCity.indexOf("省") + 1)));
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("currentPage", mode == 0 ? "1" : "" + currentPage);
        params.addQueryStringParameter("operateType", "2");
        HttpUtils httpUtils = new HttpUtils();
        if (requestHandler != null) {
            requestHandler.cancel();
            // Cancelling the parking request here also removes its loading indicator, since that
            // request's callbacks will no longer hide it.
            setLoadingVisible(false);
        }
        requestHandler = httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/charging/listOfChangingPileInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);

                try {
                    JSONObject json = new JSONObject(responseInfo.result);
                    // Only first-page responses clear and refill the nearby pile section; later
                    // pages add only to moreChangingList.
                    if (mode == 0 || 1 == mode) {
                        nearbyChangingList.clear();
                        moreChangingList.clear();
                        if (!json.isNull("twoKilometreChangingPileList")) {
                            String listString = json.optString("twoKilometreChangingPileList");
                            List<UserChangingPileInfo> list = new Gson().fromJson(listString, new TypeToken<List<UserChangingPileInfo>>() {
                            }.getType());
                            nearbyChangingList.addAll(list);
                        }
                    }
                    if (!json.isNull("moreChangingPileInfo")) {                    // 更多充电桩信息
                        JSONObject objString = new JSONObject(json.optString("moreChangingPileInfo"));
                        if (!objString.isNull("moreChangingPileList")) {
                            String listString = objString.optString("moreChangingPileList");
                            List<UserChangingPileInfo> moreList = new Gson().fromJson(listString, new TypeToken<List<UserChangingPileInfo>>() {
                            }.getType());
                            moreChangingList.addAll(moreList);
                            String pageString = objString.optString("page");
                            PageBean pageBean = new Gson().fromJson(pageString, new TypeToken<PageBean>() {
                            }.getType());
                            // totalCount is shared with the parking list; the most recent response
                            // of either type sets it.
                            totalCount = pageBean.getTotalCount();
                        }
                    }
                    // As with the parking list, the mode becomes the message what and decides
                    // between rebuild and refresh.
                    chargingHandler.sendEmptyMessage(mode);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Handler(Callback) binds to the looper of the creating thread, here the main thread during
     * activity construction, so list and view updates below run on the UI thread.
     */
    private Handler parkHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                case 1:
                    // All three sections empty shows the parking empty-state text and leaves the
                    // previous adapter on the list.
                    if (nearbyList.size() == 0 && awayList.size() == 0 && moreList.size() == 0) {
                        noTextView.setText("亲，附近暂无停车场哦~");
                        noMsgLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMsgLayout.setVisibility(View.GONE);
                        parkAdapter = new ParkListAdapter(ParkListActivity.this, nearbyList, awayList, moreList, new ParkListAdapter.ParkListListener() {
                            @Override
                            public void onReserveClick(ReservedParkingAreaInfo parkingAreaInfo) {
                                // Reserving needs a logged-in user; otherwise the login screen
                                // opens and nothing is reserved.
                                if (!AppPrefs.isLoggedIn()) {
                                    startActivity(new Intent(ParkListActivity.this, LoginActivity.class));
                                } else {
                                    new ParkNavigator(ParkListActivity.this, parkingAreaInfo).openReserveParking();
                                }
                            }

                            @Override
                            public void onItemClick(ReservedParkingAreaInfo parkingAreaInfo) {
                                ParkNavigator navigator = new ParkNavigator(ParkListActivity.this, parkingAreaInfo);
                                navigator.fetchReservedDetails();
                            }

                            @Override
                            public void onNavigateClick(ReservedParkingAreaInfo parkingAreaInfo) {
                                new ParkNavigator(ParkListActivity.this, parkingAreaInfo).openDriveRouteToPark();
                            }
                        });
                        // Drops the footer of any earlier build so a fresh one can be added
                        // without stacking duplicates.
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(loadMoreView);
                        }
                        // The footer appears only when the "more" section has entries and fewer
                        // than the server total, for example 10 of 25.
                        if (moreList.size() != 0 && moreList.size() < totalCount) {
                            loadMoreView = new TextView(ParkListActivity.this);
                            loadMoreView.setGravity(Gravity.CENTER);
                            loadMoreView.setText("点击加载更多");
                            loadMoreView.setTextSize(12);
                            loadMoreView.setTextColor(getResources().getColor(R.color.gray_light));
                            loadMoreView.setHeight(getResources().getDimensionPixelSize(R.dimen.dp_32));
                            loadMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Rechecks at click time: with 25 in total, clicks load page 2
                                    // (20 loaded) and page 3 (25 loaded), and the next click only
                                    // changes the text.
                                    if (moreList.size() < totalCount) {
                                        currentPage++;
                                        // Modes 3 and 2 load the next page around the searched
                                        // point or the device respectively.
                                        loadReservableList(searchActive ? 3 : 2);
                                    } else {
                                        loadMoreView.setText("没有更多停车场");
                                    }
                                }
                            });
                            // The footer is added before setAdapter, as older ListView versions
                            // accept footers only before an adapter is set.
                            listView.addFooterView(loadMoreView);
                        }
                        listView.setAdapter(parkAdapter);
                    }
                    break;
                case 2:
                case 3:
                    // Next-page modes only refresh the existing adapter, so the footer keeps the
                    // state from the last first-page build.
                    parkAdapter.notifyDataSetChanged();
                    break;
            }
            // Reached for every mode, including the empty case, so the loading indicator started
            // by loadReservableList is always hidden.
            setLoadingVisible(false);
            return false;
        }
    });


    /**
     * Mirrors parkHandler for charging piles: a first-page mode rebuilds the two-section adapter
     * and footer, a next-page mode notifies the existing adapter.
     */
    private Handler chargingHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                case 1:
                    // Both pile sections empty shows the charging empty-state text instead of a
                    // list.
                    if (nearbyChangingList.size() == 0 && moreChangingList.size() == 0) {
                        noTextView.setText("亲，附近暂无充电桩哦~");
                        noMsgLayout.setVisibility(View.VISIBLE);
                    } else {
                        noMsgLayout.setVisibility(View.GONE);
                        chargingAdapter = new ChargingPileSectionAdapter(ParkListActivity.this, nearbyChangingList, moreChangingList, new ChargingPileSectionAdapter.ChargingPileListener() {
                            @Override
                            public void onNavigate(UserChangingPileInfo uChangingPileInfo) {
                                // Navigation uses the pile's own coordinates rather than a parking
                                // area object.
                                new ParkNavigator(ParkListActivity.this).openDriveRouteTo(uChangingPileInfo.getChangingLat(), uChangingPileInfo.getChangingLng());
                            }

                            @Override
                            public void onDetail(UserChangingPileInfo uChangingPileInfo) {
                            }
                        });
                        if (listView.getFooterViewsCount() > 0) {
                            listView.removeFooterView(loadMoreView);
                        }
                        // Same footer rule as parkHandler, measured against moreChangingList and
                        // the shared totalCount.
                        if (moreChangingList.size() != 0 && moreChangingList.size() < totalCount) {
                            loadMoreView = new TextView(ParkListActivity.this);
                            loadMoreView.setGravity(Gravity.CENTER);
                            loadMoreView.setText("点击加载更多");
                            loadMoreView.setTextSize(12);
                            loadMoreView.setTextColor(getResources().getColor(R.color.gray_light));
                            loadMoreView.setHeight(getResources().getDimensionPixelSize(R.dimen.dp_32));
                            loadMoreView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (moreChangingList.size() < totalCount) {
                                        currentPage++;
                                        // Advances currentPage and requests the next charging page
                                        // around the searched point or the device.
                                        loadChargingList(searchActive ? 3 : 2);
                                    } else {
                                        loadMoreView.setText("没有更多停车场");
                                    }
                                }
                            });
                            listView.addFooterView(loadMoreView);
                        }
                        listView.setAdapter(chargingAdapter);
                    }
                    break;
                case 2:
                case 3:
                    chargingAdapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only result code 200 counts, whatever the request code; any other result leaves search
        // state and lists unchanged. The returned data is expected to carry the city extra.
        if (200 == resultCode) {
            searchActive = true;
            // Stored as [lat, lng] and read by modes 1 and 3 of both loaders.
            searchPoint = data.getDoubleArrayExtra("search_point");
            searchText.setText(data.getStringExtra("search_text"));
            deleteButton.setVisibility(TextUtils.isEmpty(searchText.getText()) ? View.GONE : View.VISIBLE);

            currentProvinceCity = data.getStringExtra("city");
            // Shows the city without its province prefix and last character: "浙江省杭州市" shows "杭州",
            // and a name with no "省" such as "深圳市" shows "深圳".
            cityView.setText(String.valueOf(currentProvinceCity.indexOf("省") > 0 ? currentProvinceCity.substring(currentProvinceCity.indexOf("省") + 1, currentProvinceCity.length() - 1) : currentProvinceCity.substring(0, currentProvinceCity.length() - 1)));

            // Recomputes whether the reservable filter is offered, now from the displayed city
            // name.
            changeCheckBox.setVisibility(cityView.getText().equals("深圳") || cityView.getText().equals("杭州") ? View.VISIBLE : View.GONE);

            // Reloads the list matching the current filter, always as mode 1 here since
            // searchActive was just set to true.
            if (cityView.length() > 0) {
                if (chargingCheckBox.isChecked()) {
                    loadChargingList(searchActive ? 1 : 0);
                } else {
                    loadReservableList(searchActive ? 1 : 0);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Drops queued list messages so no handler touches views after the activity is gone.
        if (parkHandler != null)
            parkHandler.removeCallbacksAndMessages(null);
        if (chargingHandler != null)
            chargingHandler.removeCallbacksAndMessages(null);
        // Cancels the last request so its callback no longer fills the lists or sends messages.
        if (requestHandler != null)
            requestHandler.cancel();
        super.onDestroy();
    }

}
