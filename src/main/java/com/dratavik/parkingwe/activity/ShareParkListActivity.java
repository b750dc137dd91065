/*
 * Shows a paged list of shared parking spaces and links to the user's own shares, collections,
 * publishing and search. loadPage posts pageSize and currentPage to the server. Its reply goes
 * through responseHandler into handleListResponse, which appends items and records the server's
 * total count. The scroll listener asks for the next page while fewer items are loaded than that
 * total. A "share_list_refresh" broadcast clears the list and reloads page 1, and
 * refreshGeneration lets replies requested before that refresh be discarded.
 */
package com.dratavik.parkingwe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.SharedParkListAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.SharedParkingSpace;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareParkListActivity extends BaseActivity {
    private List<SharedParkingSpace> parkingSpaces = new ArrayList<>();
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private TextView myShareView;
    private TextView myCollectView;
    private TextView publishView;
    private TextView searchView;

    /**
     * Set from the server's page data; while it is still 0, a load-more request reports the end of
     * the list.
     */
    private int totalCount = 0;
    private int pageSize = 10;
    private int currentPage = 1;
    /**
     * Bumped on every refresh; each request captures it so that replies from before the refresh
     * can be recognised and ignored.
     */
    private int refreshGeneration = 0;
    private RecyclerView recyclerView;
    private LoadMoreFooterAdapter listAdapter;
    private RefreshReceiver refreshReceiver = new RefreshReceiver();

    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.share_park_list_my_collect:
                    startActivity(new Intent(ShareParkListActivity.this, ShareParkMyCollectActivity.class));
                    break;
                case R.id.share_park_list_my_share:
                    startActivity(new Intent(ShareParkListActivity.this, ShareParkMyShareActivity.class));
                    break;
                case R.id.share_park_list_publish:
                    startActivity(new Intent(ShareParkListActivity.this, ShareParkPromiseActivity.class));
                    break;
                case R.id.share_park_list_search:
                    startActivity(new Intent(ShareParkListActivity.this, ShareParkSearchActivity.class));
                    break;
            }
        }
    };

    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // More pages remain while the loaded count is below the total, e.g. 20 loaded of 25
            // requests page 3.
            if (parkingSpaces.size() < totalCount) {
                listAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                currentPage++;
                loadPage();
            } else {
                listAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    private class RefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Clears the list and notifies the adapter before reloading from page 1. The
            // generation bump makes replies still in flight for old pages fall away in
            // responseHandler and onFailure.
            parkingSpaces.clear();
            listAdapter.notifyDataSetChanged();
            refreshGeneration++;
            currentPage = 1;
            loadPage();
        }
    }

    /**
     * The receiver is registered before the first load, so a refresh broadcast arriving at any
     * later point is handled.
     */
    private void registerRefresh() {
        new BroadcastHelper().registerActionReceiver(this, "share_list_refresh", refreshReceiver);
        loadPage();
    }

    private void initViews() {
        setTitle(getString(R.string.share_park));
        emptyLayout = (LinearLayout) findViewById(R.id.no_msg);
        emptyText = (TextView) findViewById(R.id.no_text);
        myShareView = (TextView) findViewById(R.id.share_park_list_my_share);
        myCollectView = (TextView) findViewById(R.id.share_park_list_my_collect);
        publishView = (TextView) findViewById(R.id.share_park_list_publish);
        searchView = (TextView) findViewById(R.id.share_park_list_search);
        myShareView.setOnClickListener(menuClickListener);
        myCollectView.setOnClickListener(menuClickListener);
        publishView.setOnClickListener(menuClickListener);
        searchView.setOnClickListener(menuClickListener);

        recyclerView = (RecyclerView) findViewById(R.id.share_park_list_recycler);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
        // Both adapters work on the same parkingSpaces list instance, so items appended in
        // handleListResponse are what the list displays.
        SharedParkListAdapter adapter = new SharedParkListAdapter(ShareParkListActivity.this, parkingSpaces);
        listAdapter = new LoadMoreFooterAdapter(adapter);
        recyclerView.setAdapter(listAdapter);
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    private void loadPage() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("pageSize", pageSize + "");
        params.addQueryStringParameter("currentPage", currentPage + "");
        // Captured per request so the callbacks can compare it with the current value.
        final int generation = refreshGeneration;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/listOfSharedParkingSpace", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
                // A failed later page rolls currentPage back, so the next scroll asks for the same
                // page again. A failure of page 1, or one from before a refresh, changes nothing.
                if (generation == refreshGeneration && currentPage > 1) {
                    currentPage--;
                    listAdapter.setLoadingState(parkingSpaces.size() >= pageSize ? LoadMoreFooterAdapter.STATE_INVALID : LoadMoreFooterAdapter.STATE_NORMAL);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // The reply is passed through responseHandler with its generation in arg1, and the
                // check against the current generation happens there.
                Message msg = responseHandler.obtainMessage();
                msg.what = 0;
                msg.arg1 = generation;
                msg.obj = responseInfo.result;
                responseHandler.sendMessage(msg);
            }
        });

    }

    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Replies stamped with an older generation are dropped, so a refresh never
                    // receives rows from a previous load.
                    if (msg.arg1 == refreshGeneration) {
                        handleListResponse((String) msg.obj);
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Status 0 updates totalCount and appends any returned rows; status 3 shows the empty notice.
     * Other statuses and unparseable bodies change nothing.
     */
    private void handleListResponse(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 0) {
                String page = jsonObject.getString("page");
                PageBean pageBean = new Gson().fromJson(page, new TypeToken<PageBean>() {
                }.getType());
                totalCount = pageBean.getTotalCount();

                // opt returns null for a missing key. An empty string or an empty list appends
                // nothing and leaves the empty notice as it was.
                if (jsonObject.opt("sharedParkingSpace") != null) {
                    String parkingSpace = jsonObject.getString("sharedParkingSpace");
                    if (!"".equals(parkingSpace)) {
                        List<SharedParkingSpace> list = new Gson().fromJson(parkingSpace, new TypeToken<List<SharedParkingSpace>>() {
                        }.getType());
                        if (list != null && list.size() > 0) {
                            parkingSpaces.addAll(list);
                            // The footer state is chosen by comparing the loaded count with
                            // pageSize, e.g. 10 items or more gives STATE_INVALID and fewer gives
                            // STATE_NORMAL.
                            listAdapter.setLoadingState(parkingSpaces.size() >= pageSize ? LoadMoreFooterAdapter.STATE_INVALID : LoadMoreFooterAdapter.STATE_NORMAL);
                            emptyLayout.setVisibility(View.GONE);
                        }
                    }
                }

            } else if (jsonObject.getInt("status") == 3) {
                emptyText.setText("暂时没有共享的车位，先去别的地方看看吧");
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_park_list);
        initViews();
        registerRefresh();
    }

    @Override
    protected void onDestroy() {
        // Unregisters the refresh receiver and drops any queued reply messages, so
        // handleListResponse does not run after the screen is destroyed.
        unregisterReceiver(refreshReceiver);
        if (responseHandler != null) {
            responseHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
