/*
 * Shows the user's wallet balance log in three swipeable tabs (all, payout, income), sent to the
 * server as types 1, 2 and 3, with a parallel set of fields for each tab. refreshData resets every
 * tab's paging and sends one POST per type. The HTTP callback checks the status and forwards the
 * raw JSON to dataHandler, with the type as msg.what; the handler parses it and fills that tab's
 * list. Scrolling to the bottom of the visible tab advances only that tab's page and requests it,
 * and a failed request steps that page back. The radio buttons and the pager keep each other in
 * step.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.TransactionListAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.TransactionsInfoBean;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 余额交易记录
 *
 */
public class BalanceTransactionsActivity extends BaseActivity {

    /**
     * Filled by ViewUtils.inject inside BaseActivity.setContentView, so these four fields stay
     * null until onCreate has called setContentView.
     */
    @ViewInject(R.id.radio_button1)
    private RadioButton allRadio;
    @ViewInject(R.id.radio_button2)
    private RadioButton payoutRadio;
    @ViewInject(R.id.radio_button3)
    private RadioButton incomeRadio;
    @ViewInject(R.id.viewpager)
    private ViewPager pager;

    /**
     * Offset is 0 for the first page and counts the pages loaded after it. It is reset, raised and
     * lowered together with the page field, so page is always offset + 1. Offset 0 tells
     * dataHandler to replace the list rather than append, and tells onFailure that a first load
     * failed rather than a load-more.
     */
    private int allOffset, payoutOffset, incomeOffset;  //全部，支出，收入--当前(偏移量)页码
    /**
     * Taken from pageData's totalCount on each non-empty response and compared with the list size
     * in onLoadMore. While a total is still 0, size 0 is not below it, so a scroll shows the end
     * state and requests nothing.
     */
    private int allTotal, payoutTotal, incomeTotal;     //全部，支出，收入--总数据量
    /**
     * 1-based page number, sent as currentPage.
     */
    private int allPage, payoutPage, incomePage;        //全部，支出，收入--页码(单位页)

    private LinearLayout allEmptyView, payoutEmptyView, incomeEmptyView; //全部，支出，收入--空布局
    private TextView allEmptyText, payoutEmptyText, incomeEmptyText;    //全部，支出，收入--空提示文字

    private SwipeRefreshLayout allRefresh, payoutRefresh, incomeRefresh;//全部，支出，收入--下拉刷新

    private List<TransactionsInfoBean> allList, payoutList, incomeList;                 //全部，支出，收入--数据列表

    private TransactionListAdapter allAdapter, payoutAdapter, incomeAdapter;            //全部，支出，收入--数据适配
    private LoadMoreFooterAdapter allWrapper, payoutWrapper, incomeWrapper;             //全部，支出，收入--上拉加载(包装)

    /**
     * Each radio button selects its pager page. onPageSelected checks the buttons with setChecked,
     * which does not fire this click listener, so the two handlers never call each other in a
     * loop.
     */
    @OnClick({R.id.radio_button1, R.id.radio_button2, R.id.radio_button3})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.radio_button1:
                pager.setCurrentItem(0);
                break;
            case R.id.radio_button2:
                pager.setCurrentItem(1);
                break;
            case R.id.radio_button3:
                pager.setCurrentItem(2);
                break;
        }
    }

    /**
     * A field initializer runs at construction, so this listener exists before initViews wires it
     * in. One listener serves all three tabs, so a pull on any tab reloads all three lists from
     * page 1. Only the pulled tab's indicator spins, and it stops when that tab's own response is
     * handled.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshData();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_balance_transactions);
        setTitle("交易记录");
        hideTitleLine();
        // initViews needs pager, which setContentView has just injected. initData must come after
        // initViews because the responses write into the lists, adapters and views built there.
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        if (null != dataHandler) {
            // Removes every queued response message, so handleMessage does not run against this
            // activity's views after it is destroyed.
            dataHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    private void initData() {
        refreshData();
    }

    private void refreshData() {
        // Resetting the offsets to 0 makes the next response for each tab replace that tab's list
        // instead of appending to it.
        incomeOffset = payoutOffset = allOffset = 0;
        incomePage = payoutPage = allPage = 1;
        // Types 1, 2 and 3 are the all, payout and income tabs. The same numbers come back as
        // msg.what in dataHandler.
        requestData(1);
        requestData(2);
        requestData(3);
    }

    @SuppressLint("InflateParams")
    private void initViews() {
        // Each tab is its own copy of the same layout, so every per-tab view below is looked up
        // from that tab's root and not from the activity.
        View all = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View payout = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View income = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        allEmptyView = (LinearLayout) all.findViewById(R.id.no_msg);
        payoutEmptyView = (LinearLayout) payout.findViewById(R.id.no_msg);
        incomeEmptyView = (LinearLayout) income.findViewById(R.id.no_msg);
        allEmptyText = (TextView) all.findViewById(R.id.no_text);
        payoutEmptyText = (TextView) payout.findViewById(R.id.no_text);
        incomeEmptyText = (TextView) income.findViewById(R.id.no_text);
        allEmptyText.setText("亲，您暂无交易记录哦~");
        payoutEmptyText.setText("亲，您暂无支出记录哦~");
        incomeEmptyText.setText("亲，您暂无收入记录哦~");
        allRefresh = (SwipeRefreshLayout) all.findViewById(R.id.swipe_refresh);
        payoutRefresh = (SwipeRefreshLayout) payout.findViewById(R.id.swipe_refresh);
        incomeRefresh = (SwipeRefreshLayout) income.findViewById(R.id.swipe_refresh);
        allRefresh.setOnRefreshListener(refreshListener);
        payoutRefresh.setOnRefreshListener(refreshListener);
        incomeRefresh.setOnRefreshListener(refreshListener);
        allList = new ArrayList<>();
        payoutList = new ArrayList<>();
        incomeList = new ArrayList<>();
        allAdapter = new TransactionListAdapter(this, allList);
        payoutAdapter = new TransactionListAdapter(this, payoutList);
        incomeAdapter = new TransactionListAdapter(this, incomeList);
        // The footer wrappers, not the plain adapters, are what each RecyclerView shows. Their
        // loading state is set by onLoadMore, onFailure and dataHandler.
        allWrapper = new LoadMoreFooterAdapter(allAdapter);
        payoutWrapper = new LoadMoreFooterAdapter(payoutAdapter);
        incomeWrapper = new LoadMoreFooterAdapter(incomeAdapter);

        RecyclerView allRecyclerView = (RecyclerView) all.findViewById(R.id.recycler_view);
        RecyclerView payoutRecyclerView = (RecyclerView) payout.findViewById(R.id.recycler_view);
        RecyclerView incomeRecyclerView = (RecyclerView) income.findViewById(R.id.recycler_view);
        allRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        payoutRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        incomeRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        allRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        payoutRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        incomeRecyclerView.addItemDecoration(new DividerItemDecoration(this, 1));
        allRecyclerView.setAdapter(allWrapper);
        payoutRecyclerView.setAdapter(payoutWrapper);
        incomeRecyclerView.setAdapter(incomeWrapper);
        // One scroll listener is shared by all three lists. onLoadMore decides which tab to load
        // from the pager's current item, not from the RecyclerView that scrolled.
        allRecyclerView.addOnScrollListener(scrollListener);
        payoutRecyclerView.addOnScrollListener(scrollListener);
        incomeRecyclerView.addOnScrollListener(scrollListener);

        // The order of this list fixes the page index: 0 is all, 1 is payout, 2 is income. The
        // radio buttons and the switches in onLoadMore and dataHandler use the same order.
        List<View> views = new ArrayList<>();
        views.add(all);
        views.add(payout);
        views.add(income);
        pager.setAdapter(new ViewPagerAdapter(views));
        pager.setCurrentItem(0);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the radio group in step when the user swipes between pages instead of
                // tapping a button.
                switch (position) {
                    case 0:
                        allRadio.setChecked(true);
                        break;
                    case 1:
                        payoutRadio.setChecked(true);
                        break;
                    case 2:
                        incomeRadio.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });
    }


    //上拉加载
    private LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // Example with pageSize 15 and a total of 40: at sizes 15 and 30 the list is below 40,
            // so pages 2 and 3 are requested. At 40 the footer switches to the end state and no
            // request is sent.
            int i = pager.getCurrentItem();
            switch (i) {
                case 0:
                    if (allList.size() < allTotal) {
                        allWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING); //加载中
                        allOffset++;
                        allPage++;
                        requestData(1);
                    } else {
                        allWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END); //没有更多
                    }
                    break;
                case 1:
                    if (payoutList.size() < payoutTotal) {
                        payoutWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        payoutOffset++;
                        payoutPage++;
                        requestData(2);
                    } else {
                        payoutWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
                case 2:
                    if (incomeList.size() < incomeTotal) {
                        incomeWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        incomeOffset++;
                        incomePage++;
                        requestData(3);
                    } else {
                        incomeWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
            }
        }
    };

    /**
     * Builds one POST for one type. The page number is read from that type's page field at call
     * time, so callers raise or reset the page before calling. Any type other than 1 or 2 uses the
     * income page.
     */
    private void requestData(final int type) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("type", "" + type);
        params.addQueryStringParameter("currentPage", "" + (1 == type ? allPage : 2 == type ? payoutPage : incomePage));
        params.addQueryStringParameter("pageSize", "" + 15);

        HttpUtils http = new HttpUtils();
        // A new HttpUtils is made for each request. Each callback acts on the type it captured, so
        // the three requests from refreshData are handled per tab, whatever order their responses
        // arrive in.
        http.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getAllLog", params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        // A failed load-more steps its tab back one page, so the next scroll asks
                        // for that page again. The tab's refresh indicator stops.
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                        // The offset > 0 check leaves a failed first page alone: page stays 1 and
                        // the list keeps its current rows.
                        if (1 == type && allOffset > 0) {
                            allOffset--;
                            allPage--;
                            allWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        } else if (2 == type && payoutOffset > 0) {
                            payoutOffset--;
                            payoutPage--;
                            payoutWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        } else if (3 == type && incomeOffset > 0) {
                            incomeOffset--;
                            incomePage--;
                            incomeWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        }
                        (1 == type ? allRefresh : 2 == type ? payoutRefresh : incomeRefresh).setRefreshing(false);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        // A refused request (status other than 0) is undone as a failed one.
                        try {
                            JSONObject json = new JSONObject(responseInfo.result);
                            if (json.getInt("status") != 0) {
                                // The server's message becomes the failure text, so the same page
                                // rollback and indicator stop as a network failure apply.
                                onFailure(new HttpException(json.getInt("status"), json.optString("message")), json.optString("message"));
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // obtainMessage binds the message to dataHandler, so sendMessage queues it
                        // for handleMessage on the thread that created the handler.
                        Message msg = dataHandler.obtainMessage();
                        msg.what = type;
                        msg.obj = responseInfo.result;
                        dataHandler.sendMessage(msg);
                    }
                });
    }

    /**
     * A Handler built without a Looper uses the creating thread's looper. Activity fields are
     * initialized on the main thread, so handleMessage runs on the UI thread and can touch views
     * and lists. Returning false lets Handler.handleMessage run as well, and that does nothing
     * here.
     */
    private Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject((String) msg.obj);
                int status = json.getInt("status");
                // Any status other than 0 was handled as a failure in onSuccess.
                if (status == 0) {
                    // pageData supplies totalCount, which becomes the tab's total that onLoadMore
                    // checks against.
                    String pageString = json.getString("pageData");
                    PageBean pageBean = new Gson().fromJson(pageString,
                            new TypeToken<PageBean>() {
                            }.getType());
                    // If data is missing or is an empty string, nothing below runs for this
                    // response.
                    if (null != json.opt("data")) {
                        String dataString = json.getString("data");
                        if (!"".equals(dataString)) {
                            List<TransactionsInfoBean> list = new Gson().fromJson(dataString,
                                    new TypeToken<List<TransactionsInfoBean>>() {
                                    }.getType());
                            switch (msg.what) {
                                case 1:
                                    // An empty page shows the empty view and leaves the list,
                                    // total and footer state as they were.
                                    if (list.size() == 0) {
                                        allEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (allEmptyView.getVisibility() == View.VISIBLE) {
                                            allEmptyView.setVisibility(View.GONE);
                                        }
                                        // Offset 0 means a refresh or first load, so the old rows
                                        // are dropped; any later page is appended. Example: after
                                        // a refresh, page 1's 15 rows replace the list, and page 2
                                        // then brings it to 30.
                                        if (allOffset == 0) {
                                            allList.clear();
                                        }
                                        allTotal = pageBean.getTotalCount();
                                        allList.addAll(list);
                                        allWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID); //加载完成
                                    }
                                    if (allRefresh != null && allRefresh.isRefreshing()) {
                                        allRefresh.setRefreshing(false);
                                    }
                                    break;
                                // Same steps as case 1, using the payout tab's fields.
                                case 2:
                                    if (list.size() == 0) {
                                        payoutEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (payoutEmptyView.getVisibility() == View.VISIBLE) {
                                            payoutEmptyView.setVisibility(View.GONE);
                                        }
                                        if (payoutOffset == 0) {
                                            payoutList.clear();
                                        }
                                        payoutTotal = pageBean.getTotalCount();
                                        payoutList.addAll(list);
                                        payoutWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    if (payoutRefresh != null && payoutRefresh.isRefreshing()) {
                                        payoutRefresh.setRefreshing(false);
                                    }
                                    break;
                                // Same steps as case 1, using the income tab's fields.
                                case 3:
                                    if (list.size() == 0) {
                                        incomeEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (incomeEmptyView.getVisibility() == View.VISIBLE) {
                                            incomeEmptyView.setVisibility(View.GONE);
                                        }
                                        if (incomeOffset == 0) {
                                            incomeList.clear();
                                        }
                                        incomeTotal = pageBean.getTotalCount();
                                        incomeList.addAll(list);
                                        incomeWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    if (incomeRefresh != null && incomeRefresh.isRefreshing()) {
                                        incomeRefresh.setRefreshing(false);
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return false;
        }
    });

}
