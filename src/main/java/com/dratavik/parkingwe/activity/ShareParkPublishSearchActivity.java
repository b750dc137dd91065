/*
 * Lets the user pick a parking place, either from nearby places paged by location and city or from
 * places matched by name, and returns the pick with result code 200. Both requests carry a
 * sequence number. Their replies are posted to resultHandler on the main thread, which drops stale
 * ones, picks the footer adapter and hands the JSON to handleResponse, which fills the shared
 * placeList. Typing, clearing the text or choosing a new city resets paging to the first page and
 * sends the matching request again.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.dratavik.parkingwe.adapter.GenericListAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.ParkSearchAdapter;
import com.dratavik.parkingwe.adapter.SearchResultFooterAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.UserPlaceInfoconread;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 页面名称：车位搜索
 * 页面用途：车位搜索
 */
public class ShareParkPublishSearchActivity extends BaseActivity {

    private EditText searchInput;
    private ImageView clearButton;
    private TextView cancelButton, cityView;

    private RecyclerView resultRecycler;
    private LoadMoreFooterAdapter loadMoreAdapter;
    private SearchResultFooterAdapter searchResultAdapter;
    private List<UserPlaceInfoconread> placeList = new ArrayList<>();

    /**
     * totalCount is only updated from nearby replies; it drives both the load-more decision and
     * the footer state.
     */
    private int pageSize = 10, totalCount = 0;
    /**
     * currentPage is the 1-based page sent to the server, and pageIndex is its 0-based twin used
     * to decide whether a reply replaces or extends the list. The code always moves them together.
     */
    private int currentPage = 1;
    private int pageIndex = 0;
    /**
     * Incremented by every request. Only results carrying the latest value are applied.
     */
    private int requestSeq = 0;
    /**
     * Both are read once when the activity is built. searchPoint[0] is sent as lat and
     * searchPoint[1] as lng; a city pick replaces both.
     */
    private String cityName = AppPrefs.getLocationCity();
    private double[] searchPoint = MapManager.getInstance().getLocationOrDefault();

    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any edit restarts at the first page. A non-empty text runs a name search, whose
            // adapter is installed only when its reply arrives; an empty text goes back to nearby
            // paging at once.
            clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            pageIndex = 0;
            currentPage = 1;
            if (s.length() > 0) {
                searchPlacesByName();
            } else {
                resultRecycler.setAdapter(loadMoreAdapter);
                requestNearbyPlaces();
            }
        }
    };
    /**
     * The city tap is guarded by RapidClickChecker so a double tap does not open the city list
     * twice. Its answer comes back to onActivityResult with result code 200.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.publish_search_cancel:
                    finish();
                    break;
                case R.id.publish_search_city:
                    if (!RapidClickChecker.isRapidClick()) {
                        startActivityForResult(new Intent(
                                ShareParkPublishSearchActivity.this,
                                ACityListActivity.class), 100);
                    }
                    break;
                case R.id.publish_search_delete:
                    // Clearing the text fires searchWatcher, which reloads nearby places.
                    searchInput.setText("");
                    break;
            }
        }
    };
    /**
     * With totalCount 25 and 20 items loaded, page 3 is requested. Once 25 are loaded, the footer
     * switches to the end state instead.
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            if (placeList.size() < totalCount) {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                pageIndex++;
                currentPage++;
                requestNearbyPlaces();
            } else {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };
    /**
     * msg.arg1 holds the sequence number of the request that produced the reply, and a mismatch
     * means a newer request has been sent, so the reply is dropped. The scroll listener is removed
     * first so that only nearby replies (what 0) re-attach it, and name search results never page.
     */
    private Handler resultHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.arg1 != requestSeq) {
                return false;
            }
            resultRecycler.removeOnScrollListener(loadMoreListener);
            switch (msg.what) {
                case 0:
                    resultRecycler.addOnScrollListener(loadMoreListener);
                    break;
                case 1:
                    resultRecycler.setAdapter(searchResultAdapter);
                    break;
            }
            handleResponse((String) msg.obj, msg.what);
            return false;
        }
    });

    private void requestNearbyPlaces() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + searchPoint[1]);
        params.addQueryStringParameter("lat", "" + searchPoint[0]);
        params.addQueryStringParameter("city", "" + cityName);
        params.addQueryStringParameter("currentPage", "" + currentPage);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("operateType", "2");
        // Taking the number before sending makes every earlier in-flight reply stale.
        final int seq = ++requestSeq;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/getUserPlaceInfoconreadByLngAndLat", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                // Only a failed load-more for the latest request rolls paging back. For example,
                // pageIndex 2 and currentPage 3 return to 1 and 2, so the next scroll asks for the
                // same page again.
                if (seq == requestSeq && pageIndex > 0) {
                    pageIndex--;
                    currentPage--;
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message message = resultHandler.obtainMessage();
                message.what = 0;
                message.arg1 = seq;
                message.obj = responseInfo.result;
                resultHandler.sendMessage(message);
            }
        });
    }

    /**
     * Sends no paging or city parameters, so each reply is a full result set; a failure is only
     * logged.
     */
    private void searchPlacesByName() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + searchPoint[1]);
        params.addQueryStringParameter("lat", "" + searchPoint[0]);
        params.addQueryStringParameter("placeInfoName", searchInput.getText().toString());
        params.addQueryStringParameter("operateType", "2");
        final int seq = ++requestSeq;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/getUserPlaceInfoconreadLikeName", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message message = resultHandler.obtainMessage();
                message.what = 1;
                message.arg1 = seq;
                message.obj = responseInfo.result;
                resultHandler.sendMessage(message);
            }
        });
    }

    private void resetAndRequest() {
        pageIndex = 0;
        currentPage = 1;
        requestNearbyPlaces();
    }

    private void initViews() {
        cityView = (TextView) this.findViewById(R.id.publish_search_city);
        searchInput = (EditText) this.findViewById(R.id.publish_search_edit);
        clearButton = (ImageView) this.findViewById(R.id.publish_search_delete);
        cancelButton = (TextView) this.findViewById(R.id.publish_search_cancel);
        cancelButton.setOnClickListener(clickListener);
        cityView.setOnClickListener(clickListener);
        clearButton.setOnClickListener(clickListener);
        searchInput.addTextChangedListener(searchWatcher);

        resultRecycler = (RecyclerView) findViewById(R.id.publish_search_recycler);
        resultRecycler.setLayoutManager(new LinearLayoutManager(this));
        resultRecycler.addItemDecoration(new DividerItemDecoration(ShareParkPublishSearchActivity.this, LinearLayoutManager.VERTICAL));
        // One list adapter over placeList is wrapped by both footer adapters, so switching
        // adapters changes only the footer. A tap returns the place name and its sequence as text
        // with result code 200.
        GenericListAdapter<UserPlaceInfoconread> parkSearchAdapter = new ParkSearchAdapter(this, placeList);
        parkSearchAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent data = new Intent();
                data.putExtra("PlaceInfoName", placeList.get(position).getPlaceInfoName());
                data.putExtra("PlaceInfoSeq", placeList.get(position).getPlaceInfoSeq().toString());
                setResult(200, data);
                finish();
            }
        });
        loadMoreAdapter = new LoadMoreFooterAdapter(parkSearchAdapter);
        searchResultAdapter = new SearchResultFooterAdapter(this, parkSearchAdapter);
        resultRecycler.setAdapter(loadMoreAdapter);

        // request on create
        this.resetAndRequest();
    }

    /**
     * The message argument is msg.what: 0 for a nearby reply and 1 for a name search reply.
     */
    @SuppressLint("SetTextI18n")
    private void handleResponse(String response, int message) {
        try {
            JSONObject responseObject = new JSONObject(response);
            if (responseObject.getInt("status") == 0) {
                if (message == 0) {
                    String pageData = responseObject.getString("page");
                    PageBean pageBean = new Gson().fromJson(pageData, new TypeToken<PageBean>() {
                    }.getType());
                    totalCount = pageBean.getTotalCount().intValue();
                }
                if (responseObject.opt("userPlaceInfoconread") != null) {
                    String listString = responseObject.getString("userPlaceInfoconread");
                    if (!"".equals(listString)) {
                        List<UserPlaceInfoconread> curList = new Gson().fromJson(listString,
                                new TypeToken<List<UserPlaceInfoconread>>() {
                                }.getType());
                        // An empty or missing list leaves the current entries in place.
                        if (null != curList && curList.size() > 0) {
                            // A first-page reply replaces the list and scrolls to the top. Name
                            // searches never advance pageIndex, so each of their replies replaces
                            // the list.
                            if (0 == pageIndex) {
                                resultRecycler.scrollToPosition(0);
                                placeList.clear();
                            }
                            placeList.addAll(curList);
                            if (message == 0) {
                                // The footer shows the normal state when every place is loaded and
                                // the invalid state while more remain.
                                loadMoreAdapter
                                        .setLoadingState(placeList.size() == totalCount ? LoadMoreFooterAdapter.STATE_NORMAL : LoadMoreFooterAdapter.STATE_INVALID);
                            } else {
                                searchResultAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (responseObject.getInt("status") == 3) {
                placeList.clear();
                if (message == 0) {
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_NORMAL);
                } else {
                    searchResultAdapter.setKeyword(searchInput.getText().toString());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // "江苏省南京市" has "省" at index 2, so the text shown is substring(3, 5), "南京". A name without
        // "省" after its first character starts at 0, so "北京市" shows "北京". The last character is
        // always dropped.
        if (200 == resultCode) {
            cityName = data.getStringExtra("city");
            cityView.setText(cityName
                    .substring(
                            cityName.indexOf("省") > 0 ? cityName.indexOf("省") + 1
                                    : 0, cityName.length() - 1));
            searchPoint = data.getDoubleArrayExtra("search_point");
            // a new city starts again from the first page
            pageIndex = 0;
            currentPage = 1;
            // A new city restarts at page one, using whichever search matches the current text.
            if (searchInput.length() > 0) {
                searchPlacesByName();
            } else {
                requestNearbyPlaces();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_publish_search);
        hideTitleBar();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Drops queued replies so none reaches the views after the activity is destroyed.
        if (resultHandler != null) {
            resultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
