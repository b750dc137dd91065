/*
 * Shows the merchants linked to one car park in a paged list that grows as the user scrolls. The
 * starting list, title, description and query coordinates come from the launching Intent.
 * setupRecyclerView wraps the list adapter in a footer adapter that shows the loading state, and
 * the scroll listener raises currentPage and calls requestBusinessList. The HTTP callback posts
 * the raw reply to the handler, which parses it on the main thread and either replaces the list
 * (first page) or appends to it (load-more). The loadingMore flag and currentPage are shared by
 * the scroll listener, the handler and the failure callback, which roll the page back when a
 * load-more fails.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.BusinessListAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.bean.BusinessListInfo;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能：停车场关联的商户列表
 */
public class BusinessActivity extends BaseActivity {
    /**
     * Replaced wholesale by the Intent extras in loadIntentData, then read for lng, lat and parkId
     * on every request.
     */
    private Bundle args = new Bundle();
    /**
     * The adapter is built on this exact list instance, so after setupRecyclerView it is changed
     * in place with clear and addAll rather than reassigned.
     */
    private List<BusinessListInfo> businessList = new ArrayList<>();
    private BusinessListAdapter businessAdapter;
    /**
     * 1-based page number sent to the server; raised before a load-more request and lowered again
     * if that request fails or is refused.
     */
    private int currentPage = 1;
    private int pageSize = 5;
    private boolean loadingMore = false;
    /**
     * Server-side total taken from the page object; it stays 0 until the first successful reply,
     * so a load-more triggered before then ends in STATE_END.
     */
    private int totalCount;
    /**
     * Row last clicked, so onActivityResult knows which merchant to update.
     */
    private int selectedPosition;
    @ViewInject(R.id.business_recyclerView) private RecyclerView recyclerView;
    private LoadMoreFooterAdapter loadMoreAdapter;
    @ViewInject(R.id.park_buildingDesc) private TextView parkDescView;
    /**
     * Runs on the main thread; message 0 carries the raw response string from requestBusinessList.
     * Returning false lets the Handler's own handleMessage run as well.
     */
    private Handler handler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                try {
                    JSONObject jObject = new JSONObject((String) msg.obj);
                    // Only status 0 fills the list; a refused load-more steps back one page, as a
                    // failed one does.
                    if (0 == jObject.getInt("status")) {
                        String pageJson = jObject.getString("page");
                        Gson pGson = new Gson();
                        PageBean pageBean = pGson.fromJson(pageJson, new TypeToken<PageBean>() {
                        }.getType());
                        totalCount = pageBean.getTotalCount();

                        if (jObject.opt("businessInfoList") != null) {
                            String listJson = jObject.get("businessInfoList").toString();
                            if (!"".equals(listJson)) {
                                Gson myGson = new Gson();
                                List<BusinessListInfo> itemlist = myGson.fromJson(listJson, new TypeToken<List<BusinessListInfo>>() {
                                }.getType());

                                // A load-more reply is appended to the rows already shown; any
                                // other reply replaces them, so the list that came from the Intent
                                // is swapped for page 1 of the server data.
                                if (loadingMore) {
                                    businessList.addAll(itemlist);
                                    loadingMore = false;
                                } else {
                                    businessList.clear();
                                    businessList.addAll(itemlist);
                                }
                                // 加载完成
                                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                            }
                        }
                    } else if (loadingMore) {
                        currentPage--;
                        loadingMore = false;
                        loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            return false;
        }
    });

    LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // Stops once everything is loaded: with totalCount 12 and pageSize 5, pages 1, 2 and 3
            // bring the size to 5, 10 and 12, after which the footer shows STATE_END.
            if (businessList.size() < totalCount) {
                // 正在加载更多
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                currentPage++;
                loadingMore = true;
                requestBusinessList();
            } else {
                // 没有更多数据
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        // Must run before setupRecyclerView, because the adapter is handed whatever list
        // loadIntentData assigns to businessList.
        loadIntentData();
        setupRecyclerView();
        requestBusinessList();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1 == requestCode) {
            // The result code itself is stored as the follow count of the merchant last clicked.
            businessList.get(selectedPosition).setFollowNum(resultCode);
            loadMoreAdapter.notifyDataSetChanged();
        }

    }

    private void loadIntentData() {
        Intent intent = getIntent();
        // Extras are read with no null check; lng, lat, parkId, parkName and parkDetail are all
        // expected here.
        args = intent.getExtras();
        businessList = (List<BusinessListInfo>) intent.getSerializableExtra("merchantInfoList");
        setTitle(args.getString("parkName"));
        parkDescView.setText(args.getString("parkDetail"));
    }

    /**
     * 设置业户列表
     */
    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        businessAdapter = new BusinessListAdapter(this, businessList, BitmapCache.getInstance(this).getBitmapUtils(), new BusinessListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                selectedPosition = position;
            }
        });
        loadMoreAdapter = new LoadMoreFooterAdapter(businessAdapter);
        recyclerView.setAdapter(loadMoreAdapter);
        recyclerView.addOnScrollListener(scrollListener);
    }

    private void requestBusinessList() {
        HttpUtils xu = new HttpUtils();
        RequestParams params = new RequestParams();
        // Parameters go on the query string even though the request is a POST.
        params.addQueryStringParameter("lng", args.getString("lng"));
        params.addQueryStringParameter("lat", args.getString("lat"));
        params.addQueryStringParameter("pageSize", pageSize+"");
        params.addQueryStringParameter("currentPage", currentPage+"");
        params.addQueryStringParameter("parkId", args.getString("parkId"));
        params.addQueryStringParameter("operateType", "2");

        xu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/business/getBusinessListByParkId", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException error, String msg) {
                // Undoes the page bump from onLoadMore, so the next scroll retries the same page.
                if (loadingMore) {
                    currentPage--;
                    loadingMore = false;
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
                LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> response) {
                LogUtils.i(response.result);
                // The reply is handed to the main thread because parsing it updates the list and
                // the footer adapter.
                Message msg = handler.obtainMessage();
                msg.what = 0;
                msg.obj = response.result;
                handler.sendMessage(msg);
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any reply still queued, so it is not parsed after the activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
