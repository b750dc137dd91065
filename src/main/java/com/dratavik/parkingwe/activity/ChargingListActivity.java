/*
 * Lists charging piles, either around the device's current location or around a place picked in
 * SearchActivity, in a pinned-header list split into a nearby section and a paged section.
 * requestChargingList posts the location, city and page, then fills nearbyList and moreList in its
 * success callback. After that, dataHandler either rebuilds the adapter, for fresh loads (types 0
 * and 1), or refreshes it, for load-more (types 2 and 3). Pull-to-refresh returns to
 * current-location mode, and load-more extends only the paged section.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.adapter.ChargingPileSectionAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.PinnedHeaderListView;
import com.dratavik.parkingwe.view.SLRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ChargingListActivity extends BaseActivity {

    private LinearLayout emptyView;

    private SLRefreshLayout refreshLayout;
    private PinnedHeaderListView listView;
    private TextView searchText;

    private ChargingPileSectionAdapter adapter;
    /**
     * Both lists are passed to the adapter by reference. Fresh loads clear and refill them, and
     * load-more appends to moreList only.
     */
    private List<UserChangingPileInfo> nearbyList = new ArrayList<>();
    private List<UserChangingPileInfo> moreList = new ArrayList<>();

    /**
     * currentPage moves forward on load-more, steps back if that load fails, and goes back to 1
     * only in resetAndLoad.
     */
    private int pageSize = 10;
    private int currentPage = 1;
    private int totalCount;

    /**
     * Set by a search result and cleared by pull-to-refresh. It steers only which request type
     * load-more uses.
     */
    private boolean searchMode;
    /**
     * Read as [lat, lng], the same index order used for the current location.
     */
    private double[] searchPoint;
    private String searchCity;

    private void initViews() {
        hideTitleBar();
        emptyView = (LinearLayout) findViewById(R.id.no_msg);
        ((ImageView) emptyView.findViewById(R.id.no_image)).setImageResource(R.mipmap.not_available_icon);
        ((TextView) emptyView.findViewById(R.id.no_text)).setText("亲，附近暂无充电桩哦~");
        ((ImageView) findViewById(R.id.park_list_back)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((LinearLayout) findViewById(R.id.park_list_search)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // onActivityResult only checks the result code, 200, not this request code.
                startActivityForResult(new Intent(ChargingListActivity.this, SearchActivity.class), 100);
            }
        });
        searchText = (TextView) findViewById(R.id.park_list_search_content);
        refreshLayout = (SLRefreshLayout) findViewById(R.id.sl_refresh_layout);
        listView = (PinnedHeaderListView) findViewById(R.id.pinned_header_listview);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetAndLoad();
            }
        });
        refreshLayout.setOnLoadListener(new SLRefreshLayout.OnLoadListener() {
            @Override
            public void onLoadMore() {
                // Example: with totalCount 23 and 20 items in moreList, page 3 is requested; once
                // the list holds 23, scrolling no longer loads.
                if (moreList.size() < totalCount) {
                    refreshLayout.setLoading(true);
                    // The page only advances when the delayed task runs. A failure in that request
                    // steps it back in onRequestFailed.
                    refreshLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            currentPage += 1;
                            requestChargingList(searchMode ? 3 : 2);
                        }
                    }, 1000);
                }
            }
        });
    }

    /**
     * Clearing searchMode makes later load-more calls use the current location again.
     */
    private void resetAndLoad() {
        currentPage = 1;
        searchMode = false;
        requestChargingList(0);
    }

    // requestType 0 and 2 use the current location, 1 and 3 the searched place
    public synchronized void requestChargingList(final int requestType) {
        // The lock covers only building and sending the request. The response callbacks run later,
        // outside it.
        double[] point = MapManager.getInstance().getCurrentLocation();
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", (requestType == 0 || 2 == requestType ? "" + point[1] : "" + searchPoint[1]));
        params.addQueryStringParameter("lat", (requestType == 0 || 2 == requestType ? "" + point[0] : "" + searchPoint[0]));
        // Everything up to and including the province character is removed. A name without it is
        // sent whole, because indexOf returns -1 and substring(0) keeps the full string.
        params.addQueryStringParameter("city", (requestType == 0 || 2 == requestType ? AppPrefs.getCurrentCity() : searchCity.substring(searchCity.indexOf("省") + 1)));
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("currentPage", currentPage + "");
        params.addQueryStringParameter("operateType", "2");

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/charging/listOfChangingPileInfo", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                onRequestFailed(requestType);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject json = new JSONObject(responseInfo.result);

                    // Only fresh loads (types 0 and 1) reset both lists and the total, and only
                    // they read the two-kilometre list.
                    if (requestType == 0 || 1 == requestType) {
                        nearbyList.clear();
                        moreList.clear();
                        totalCount = 0;
                        if (!json.isNull("twoKilometreChangingPileList")) {
                            List<UserChangingPileInfo> datas = new Gson().fromJson(json.optString("twoKilometreChangingPileList"), new TypeToken<List<UserChangingPileInfo>>() {
                            }.getType());
                            nearbyList.addAll(datas);
                        }
                    }
                    // The paged list is appended for every request type, so on a fresh load it
                    // refills the cleared list, and on load-more it adds the next page.
                    if (!json.isNull("moreChangingPileInfo")) {
                        JSONObject more = new JSONObject(json.optString("moreChangingPileInfo"));
                        if (!more.isNull("moreChangingPileList")) {
                            List<UserChangingPileInfo> datas = new Gson().fromJson(more.optString("moreChangingPileList"), new TypeToken<List<UserChangingPileInfo>>() {
                            }.getType());
                            moreList.addAll(datas);
                            PageBean page = new Gson().fromJson(more.optString("page"), new TypeToken<PageBean>() {
                            }.getType());
                            // Besides the reset on fresh loads, totalCount changes only when the
                            // response carries a "more" list.
                            totalCount = page.getTotalCount();
                        }
                    }
                    // The lists are already updated at this point. The message only tells the
                    // handler which kind of refresh to apply to the views.
                    dataHandler.sendEmptyMessage(requestType);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onRequestFailed(requestType);
                }
            }
        });
    }

    /**
     * Both refresh and load indicators are cleared, whichever kind of request failed.
     */
    private void onRequestFailed(int requestType) {
        if (requestType == 2 || 3 == requestType) {
            currentPage -= 1;
        }
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(false);
            refreshLayout.setLoading(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The search mode and place are stored before the check below, so even when no request is
        // sent, later load-more calls use the searched place.
        if (200 == resultCode) {
            searchMode = true;
            searchPoint = data.getDoubleArrayExtra("search_point");
            searchText.setText(data.getStringExtra("search_text"));
            searchCity = data.getStringExtra("city");
            // The request is only sent when the returned city contains the city character after
            // its first position. Otherwise the list is left as it was.
            if (searchCity.indexOf("市") > 0) {
                requestChargingList(1);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_list2);
        initViews();
        resetAndLoad();
    }

    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 1:
                    if (nearbyList.size() == 0 && moreList.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);
                    } else {
                        emptyView.setVisibility(View.GONE);
                        // Each fresh load builds a new adapter from the current lists. When both
                        // lists are empty, the empty view is shown and no adapter is set.
                        adapter = new ChargingPileSectionAdapter(ChargingListActivity.this, nearbyList, moreList, new ChargingPileSectionAdapter.ChargingPileListener() {
                            @Override
                            public void onNavigate(UserChangingPileInfo data) {
                                new ParkNavigator(ChargingListActivity.this).openDriveRouteTo(data.getChangingLat(), data.getChangingLng());
                            }

                            @Override
                            public void onDetail(UserChangingPileInfo data) {
                            }
                        });
                        listView.setAdapter(adapter);
                    }
                    if (null != refreshLayout && refreshLayout.isRefreshing()) {
                        refreshLayout.setRefreshing(false);
                    }
                    break;
                case 2:
                case 3:
                    if (refreshLayout != null) {
                        refreshLayout.setLoading(false);
                    }
                    // Load-more responses reuse the adapter from the last fresh load, since the
                    // appended items are already in moreList.
                    adapter.notifyDataSetChanged();
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        // Removing pending messages stops a late response from updating views after the activity
        // is destroyed.
        if (dataHandler != null) {
            dataHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
