/*
 * Shows the user's parking orders in four swipeable pages: all, unpaid, awaiting admission and
 * completed. Each page is a pull-to-refresh list filled by a POST to the order-list endpoint,
 * using server status 100, 1, 2 or 4. onCreate builds the pages in initViews, then initData
 * registers a refresh broadcast receiver and calls reloadOrders, which resets the paging counters
 * and sends one request per page. Each network callback posts the raw JSON to responseHandler with
 * the status as the message code, so parsing and list updates run through one switch. Only the all
 * and completed pages load further pages on scroll, and the radio buttons and the pager are kept
 * in step in both directions.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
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
import com.dratavik.parkingwe.adapter.OrderListAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.OrderInfo;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveOrderListActivity extends BaseActivity {
    @ViewInject(R.id.order_list_all)
    private RadioButton allRadioButton;
    @ViewInject(R.id.order_list_unpaid)
    private RadioButton unpaidRadioButton;
    @ViewInject(R.id.order_list_admission)
    private RadioButton admissionRadioButton;
    @ViewInject(R.id.order_list_completed)
    private RadioButton completedRadioButton;
    @ViewInject(R.id.order_list_viewpager)
    private ViewPager viewPager;
    /**
     * Empty-state views, one set per page; a page's view is shown when its first request returns
     * no orders and hidden again as soon as any orders arrive.
     */
    private LinearLayout allEmptyLayout, unpaidEmptyLayout, admissionEmptyLayout, completedEmptyLayout;
    private TextView allEmptyText, unpaidEmptyText, admissionEmptyText, completedEmptyText;
    private SwipeRefreshLayout allRefreshLayout, unpaidRefreshLayout, admissionRefreshLayout, completedRefreshLayout;
    // Adapters
    private OrderListAdapter allAdapter, unpaidAdapter, admissionAdapter, completedAdapter;
    /**
     * Footer wrappers exist only for the all and completed pages, the only two that page on
     * scroll; unpaid and admission always request page 1 with a page size of 10.
     */
    private LoadMoreFooterAdapter allLoadMoreWrapper, completedLoadMoreWrapper;
    // Data
    private List<OrderInfo> allOrders, unpaidOrders, admissionOrders, completedOrders;

    /**
     * Server-reported totals, read from the page object of each non-empty response; onLoadMore
     * compares them with the list size to decide whether another page exists, so only the all and
     * completed totals are ever consulted.
     */
    private int allTotalCount, unpaidTotalCount, admissionTotalCount, completedTotalCount;
    /**
     * Number of extra pages loaded since the last reload; 0 means the response in hand is a first
     * page, which replaces the list instead of appending to it.
     */
    private int allPage, unpaidPage, admissionPage, completedPage;
    /**
     * One-based page number sent as currentPage; it moves in step with the matching field above
     * and stays one ahead of it, for example 2 and 3 after two load-mores.
     */
    private int allCurrentPage, unpaidCurrentPage, admissionCurrentPage, completedCurrentPage;

    private OrderRefreshReceiver orderRefreshReceiver = new OrderRefreshReceiver();

    /**
     * Handles the order_list_refresh action: it stops the countdown timers of the two adapters
     * that start them, then reloads all four lists from page one.
     */
    private class OrderRefreshReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            allAdapter.stopTimer();
            unpaidAdapter.stopTimer();
            reloadOrders();
        }
    }

    /**
     * Builds four pages from one shared layout, each with its own empty view, refresh layout,
     * list, adapter and recycler, and hands them to the pager in the order all, unpaid, admission,
     * completed. Pages are inflated with a null root because the pager adapter attaches them
     * later. This must run before initData, since the receiver and reloadOrders use these views
     * and adapters.
     */
    @SuppressLint("InflateParams")
    private void initViews() {

        View allPageView = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View unpaidPageView = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View admissionPageView = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View completedPageView = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);

        allEmptyLayout = (LinearLayout) allPageView.findViewById(R.id.no_msg);
        unpaidEmptyLayout = (LinearLayout) unpaidPageView.findViewById(R.id.no_msg);
        admissionEmptyLayout = (LinearLayout) admissionPageView.findViewById(R.id.no_msg);
        completedEmptyLayout = (LinearLayout) completedPageView.findViewById(R.id.no_msg);

        allEmptyText = (TextView) allPageView.findViewById(R.id.no_text);
        unpaidEmptyText = (TextView) unpaidPageView.findViewById(R.id.no_text);
        admissionEmptyText = (TextView) admissionPageView.findViewById(R.id.no_text);
        completedEmptyText = (TextView) completedPageView.findViewById(R.id.no_text);
        // The layout is shared by all four pages, so each page's empty-state message is set here.
        allEmptyText.setText("亲，您暂无订单哦~");
        unpaidEmptyText.setText("亲，您暂无待支付订单哦~");
        admissionEmptyText.setText("亲，您暂无待入场订单哦~");
        completedEmptyText.setText("亲，您暂无已完成订单哦~");

        allRefreshLayout = (SwipeRefreshLayout) allPageView.findViewById(R.id.swipe_refresh);
        unpaidRefreshLayout = (SwipeRefreshLayout) unpaidPageView.findViewById(R.id.swipe_refresh);
        admissionRefreshLayout = (SwipeRefreshLayout) admissionPageView.findViewById(R.id.swipe_refresh);
        completedRefreshLayout = (SwipeRefreshLayout) completedPageView.findViewById(R.id.swipe_refresh);

        // One listener serves all four pages, so pulling to refresh on any page reloads every
        // list.
        allRefreshLayout.setOnRefreshListener(refreshListener);
        unpaidRefreshLayout.setOnRefreshListener(refreshListener);
        admissionRefreshLayout.setOnRefreshListener(refreshListener);
        completedRefreshLayout.setOnRefreshListener(refreshListener);

        // These lists are given to the adapters and then filled in place by responseHandler, so
        // they are cleared and added to but never reassigned.
        allOrders = new ArrayList<>();
        unpaidOrders = new ArrayList<>();
        admissionOrders = new ArrayList<>();
        completedOrders = new ArrayList<>();

        allAdapter = new OrderListAdapter(this, allOrders);
        unpaidAdapter = new OrderListAdapter(this, unpaidOrders);
        admissionAdapter = new OrderListAdapter(this, admissionOrders);
        completedAdapter = new OrderListAdapter(this, completedOrders);

        allLoadMoreWrapper = new LoadMoreFooterAdapter(allAdapter);
        completedLoadMoreWrapper = new LoadMoreFooterAdapter(completedAdapter);

        RecyclerView allRecyclerView = (RecyclerView) allPageView.findViewById(R.id.recycler_view);
        RecyclerView unpaidRecyclerView = (RecyclerView) unpaidPageView.findViewById(R.id.recycler_view);
        RecyclerView admissionRecyclerView = (RecyclerView) admissionPageView.findViewById(R.id.recycler_view);
        RecyclerView completedRecyclerView = (RecyclerView) completedPageView.findViewById(R.id.recycler_view);

        allRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        unpaidRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        admissionRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        completedRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        allRecyclerView.setAdapter(allLoadMoreWrapper);
        unpaidRecyclerView.setAdapter(unpaidAdapter);
        admissionRecyclerView.setAdapter(admissionAdapter);
        completedRecyclerView.setAdapter(completedLoadMoreWrapper);

        // One load-more listener serves both scrolling lists; it picks the list to extend from the
        // pager's current page, not from which list was scrolled.
        allRecyclerView.addOnScrollListener(loadMoreListener);
        completedRecyclerView.addOnScrollListener(loadMoreListener);

        List<View> views = new ArrayList<>();
        views.add(allPageView);
        views.add(unpaidPageView);
        views.add(admissionPageView);
        views.add(completedPageView);

        // The page listener is only added after setCurrentItem, so the starting page does not
        // check a radio button through onPageSelected. These lines check the button matching
        // OrderStatus 0 to 3.
        allRadioButton.setChecked(0 == getIntent().getIntExtra("OrderStatus", 0));
        unpaidRadioButton.setChecked(1 == getIntent().getIntExtra("OrderStatus", 0));
        admissionRadioButton.setChecked(2 == getIntent().getIntExtra("OrderStatus", 0));
        completedRadioButton.setChecked(3 == getIntent().getIntExtra("OrderStatus", 0));
        viewPager.setAdapter(new ViewPagerAdapter(views));
        // The OrderStatus extra is a page index from 0 to 3, not a server status: 3 opens the
        // completed page, whose requests use status 4.
        viewPager.setCurrentItem(getIntent().getIntExtra("OrderStatus", 0));
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        allRadioButton.setChecked(true);
                        break;
                    case 1:
                        unpaidRadioButton.setChecked(true);
                        break;
                    case 2:
                        admissionRadioButton.setChecked(true);
                        break;
                    case 3:
                        completedRadioButton.setChecked(true);
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Shared by all four refresh layouts; a pull on any page restarts paging for every list.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadOrders();
        }
    };

    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            int currentItem = viewPager.getCurrentItem();
            switch (currentItem) {
                case 0:
                    if (allOrders.size() < allTotalCount) {
                        // 还有数据
                        allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        // Both counters advance before the request; onOrdersRequestFailed steps
                        // them back on failure, so a retry asks for the same page.
                        allPage++;
                        allCurrentPage++;
                        requestOrders(100);
                    } else {
                        allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
                case 3:
                    if (completedOrders.size() < completedTotalCount) {
                        // 还有数据
                        completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        completedPage++;
                        completedCurrentPage++;
                        // Page index 3 maps to server status 4.
                        requestOrders(4);
                    } else {
                        completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
            }
        }
    };

    /**
     * Bound by the xUtils OnClick annotation to the four radio buttons; each button moves the
     * pager to its page, and onPageSelected then keeps the button checked.
     */
    @OnClick({R.id.order_list_all, R.id.order_list_unpaid, R.id.order_list_admission, R.id.order_list_completed})
    /**
     * 点击事件
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.order_list_all:
                viewPager.setCurrentItem(0);
                break;
            case R.id.order_list_unpaid:
                viewPager.setCurrentItem(1);
                break;
            case R.id.order_list_admission:
                viewPager.setCurrentItem(2);
                break;
            case R.id.order_list_completed:
                viewPager.setCurrentItem(3);
                break;
            default:
                break;
        }
    }

    /**
     * Registers the receiver that onDestroy unregisters, then starts the first load of all four
     * lists.
     */
    private void initData() {
        new BroadcastHelper().registerActionReceiver(this,
                "order_list_refresh",
                orderRefreshReceiver);
        reloadOrders();
    }

    /**
     * Resets every list to its first page: a page count of 0 makes the next response replace the
     * list, and a current page of 1 requests page one. The four requests run independently and may
     * answer in any order, because each reply is handled by its own status case.
     */
    private void reloadOrders() {
        allPage = unpaidPage = admissionPage = completedPage = 0;
        allCurrentPage = unpaidCurrentPage = admissionCurrentPage = completedCurrentPage = 1;
        requestOrders(100);
        requestOrders(1);
        requestOrders(2);
        requestOrders(4);
    }

    /**
     * Sends one POST for one list, with the user's mobile number from AppPrefs, the server status,
     * a fixed type and a page size of 10. The status is captured by the callback and travels on as
     * message.what, which is how responseHandler tells the lists apart.
     */
    private void requestOrders(final int orderStatus) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("mobile", AppPrefs.getMobile());
        params.addQueryStringParameter("status", orderStatus + "");
        params.addQueryStringParameter("type", "100");
        // Picks the page counter from the status: 1, 2 and 4 use their own counters, and any other
        // value, in practice 100, uses allCurrentPage.
        int page = 1 == orderStatus ?
                unpaidCurrentPage :
                2 == orderStatus ?
                        admissionCurrentPage :
                        4 == orderStatus ?
                                completedCurrentPage :
                                allCurrentPage;
        params.addQueryStringParameter("currentPage", page + "");
        params.addQueryStringParameter("pageSize", "10");
        HttpUtils http = new HttpUtils();
        String url = AppConfig.secondPath + "/parkOrder/getOrderList";
        http.send(HttpRequest.HttpMethod.POST,
                url,
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException exception, String msg) {
                        LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                        onOrdersRequestFailed(orderStatus);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> info) {
                        LogUtils.i(info.result);
                        // A response arriving after the activity is destroyed is dropped here;
                        // messages already queued are removed by onDestroy.
                        if (isDestroyed()) {
                            return;
                        }
                        // Hands the body to the handler, with the status as the message code, so
                        // parsing and view changes happen on the handler's thread.
                        Message message = responseHandler.obtainMessage();
                        message.what = orderStatus;
                        message.obj = info.result;
                        responseHandler.sendMessage(message);
                    }
                });
    }

    /**
     * Created in a field initializer with no looper argument, so the handler is bound to the main
     * thread, where activities are constructed. Only status 0 with a non-empty orderInfoList
     * changes a list; any other reply leaves that list and its spinner as they are. A malformed
     * body raises JSONException and is handled like a network failure.
     */
    private Handler responseHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                JSONObject jsonObject = new JSONObject((String) msg.obj);
                if (jsonObject.getInt("status") == 0) {
                    String jsPage = jsonObject.getString("page");
                    Gson gson = new Gson();
                    PageBean pageBean = gson.fromJson(jsPage, new TypeToken<PageBean>() {
                    }.getType());
                    // opt returns null for a missing key, so a reply without orderInfoList is
                    // skipped without throwing.
                    if (jsonObject.opt("orderInfoList") != null) {
                        String panList = jsonObject.getString("orderInfoList");
                        if (!"".equals(panList)) {
                            List<OrderInfo> orderInfos = gson.fromJson(
                                    panList,
                                    new TypeToken<List<OrderInfo>>() {
                                    }.getType());
                            switch (msg.what) {
                                case 100:
                                    // An empty first page clears the list and shows the empty
                                    // layout. An empty later page marks the footer as finished.
                                    if (orderInfos.size() == 0) {
                                        if (allPage == 0) {
                                            allOrders.clear();
                                            allEmptyLayout.setVisibility(View.VISIBLE);
                                            allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                        } else {
                                            allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                                        }
                                    } else {
                                        //加载到数据，
                                        if (allEmptyLayout.getVisibility() == View.VISIBLE) {
                                            allEmptyLayout.setVisibility(View.GONE);
                                        }
                                        // On a first page the old orders are cleared before the
                                        // new ones are added, so a reload replaces the list
                                        // instead of duplicating it; later pages append.
                                        if (allPage == 0) {
                                            allOrders.clear();
                                        }
                                        allTotalCount = pageBean.getTotalCount();
                                        allOrders.addAll(orderInfos);
                                        // Only the all and unpaid adapters start countdowns, which
                                        // is why only those two timers are stopped on refresh and
                                        // on destroy.
                                        allAdapter.startCountdown();
                                        allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    // The spinner is stopped whether the page came back empty or
                                    // full.
                                    if (allRefreshLayout != null && allRefreshLayout.isRefreshing()) {
                                        allRefreshLayout.setRefreshing(false);
                                    }
                                    break;
                                case 1:
                                    // Unpaid has no paging: unpaidPage stays 0, so each non-empty
                                    // reply replaces the list and an empty reply clears it and
                                    // shows the empty view. The adapter is notified directly
                                    // because there is no footer wrapper.
                                    if (orderInfos.size() == 0) {
                                        unpaidOrders.clear();
                                        unpaidAdapter.notifyDataSetChanged();
                                        unpaidEmptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        //加载到数据，
                                        if (unpaidEmptyLayout.getVisibility() == View.VISIBLE) {
                                            unpaidEmptyLayout.setVisibility(View.GONE);
                                        }
                                        if (unpaidPage == 0) {
                                            unpaidOrders.clear();
                                        }
                                        unpaidTotalCount = pageBean.getTotalCount();
                                        unpaidOrders.addAll(orderInfos);
                                        unpaidAdapter.startCountdown();
                                        unpaidAdapter.notifyDataSetChanged();
                                    }
                                    if (unpaidRefreshLayout != null && unpaidRefreshLayout.isRefreshing()) {
                                        unpaidRefreshLayout.setRefreshing(false);
                                    }
                                    break;
                                case 2:
                                    // Same rules as unpaid, but without starting a countdown.
                                    if (orderInfos.size() == 0) {
                                        admissionOrders.clear();
                                        admissionAdapter.notifyDataSetChanged();
                                        admissionEmptyLayout.setVisibility(View.VISIBLE);
                                    } else {
                                        //加载到数据，
                                        if (admissionEmptyLayout.getVisibility() == View.VISIBLE) {
                                            admissionEmptyLayout.setVisibility(View.GONE);
                                        }
                                        if (admissionPage == 0) {
                                            admissionOrders.clear();
                                        }
                                        admissionTotalCount = pageBean.getTotalCount();
                                        admissionOrders.addAll(orderInfos);
                                        admissionAdapter.notifyDataSetChanged();
                                    }
                                    if (admissionRefreshLayout != null && admissionRefreshLayout.isRefreshing()) {
                                        admissionRefreshLayout.setRefreshing(false);
                                    }
                                    break;
                                case 4:
                                    // Same rules as the all page: an empty first page clears the
                                    // list and shows the empty view, and an empty later page marks
                                    // the footer as ended.
                                    if (orderInfos.size() == 0) {
                                        if (completedPage == 0) {
                                            completedOrders.clear();
                                            completedEmptyLayout.setVisibility(View.VISIBLE);
                                            completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                        } else {
                                            completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                                        }
                                    } else {
                                        //加载到数据，
                                        if (completedEmptyLayout.getVisibility() == View.VISIBLE) {
                                            completedEmptyLayout.setVisibility(View.GONE);
                                        }
                                        if (completedPage == 0) {
                                            completedOrders.clear();
                                        }
                                        completedTotalCount = pageBean.getTotalCount();
                                        completedOrders.addAll(orderInfos);
                                        completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    if (completedRefreshLayout != null && completedRefreshLayout.isRefreshing()) {
                                        completedRefreshLayout.setRefreshing(false);
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                // Parse errors take the failure path, so the spinner stops and the page counters
                // roll back.
                onOrdersRequestFailed(msg.what);
            }
            // Returning false lets the Handler's own handleMessage run as well; it does nothing
            // here because the Handler is not subclassed.
            return false;
        }
    });


    /**
     * Stops the refresh spinner for the failed list. For all and completed, a failed later page
     * steps both counters back and resets the footer, so the next scroll retries that page. For
     * example, a failed page 3 returns the current page to 2. A failed first page leaves the
     * counters at 0 and 1.
     */
    private void onOrdersRequestFailed(int orderStatus) {
        switch (orderStatus) {
            case 100:
                allRefreshLayout.setRefreshing(false);
                if (allPage > 0) {
                    allPage--;
                    allCurrentPage--;
                    allLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
                break;
            case 1:
                unpaidRefreshLayout.setRefreshing(false);
                break;
            case 2:
                admissionRefreshLayout.setRefreshing(false);
                break;
            case 4:
                completedRefreshLayout.setRefreshing(false);
                if (completedPage > 0) {
                    completedPage--;
                    completedCurrentPage--;
                    completedLoadMoreWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViews runs before initData so that the views and adapters exist before the receiver
        // and the first requests use them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        setTitle(getString(R.string.all_order));
        hideTitleLine();
        initViews();
        initData();
    }

    @Override
    protected void onDestroy() {
        // Stops the two adapter timers, unregisters the refresh receiver and removes queued
        // responses, so handleMessage never touches the views of a destroyed activity.
        allAdapter.stopTimer();
        unpaidAdapter.stopTimer();
        unregisterReceiver(orderRefreshReceiver);
        if (responseHandler != null)
            responseHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
