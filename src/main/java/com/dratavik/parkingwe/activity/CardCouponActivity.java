/*
 * Shows the user's coupons in two swipeable tabs, either current coupons or coupon history
 * depending on the "Flag" extra, with pull-to-refresh and paged load-more on each tab. setupViews
 * builds both tab pages and wires them to shared listeners, then startLoading requests page 1 of
 * both tabs. Each HTTP response is posted to messageHandler, which replaces or appends that tab's
 * list. The per-tab page number, load count and total count are shared by the scroll listener, the
 * request builder, the failure callback and the handler, and they must move together.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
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
import com.dratavik.parkingwe.adapter.CouponAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardCouponActivity extends BaseActivity {
    @ViewInject(R.id.rb_coupon_one)
    private RadioButton tabOneButton;
    @ViewInject(R.id.rb_coupon_two)
    private RadioButton tabTwoButton;
    @ViewInject(R.id.vp_coupon)
    private ViewPager couponPager;
    @ViewInject(R.id.tv_record)
    private TextView recordView;

    /**
     * These lists are handed to the adapters by reference and are only cleared and refilled in
     * place, so the adapters always see the current contents.
     */
    private List<UserCouponBean> firstCoupons;
    private List<UserCouponBean> secondCoupons;
    private CouponAdapter firstCouponAdapter;
    private CouponAdapter secondCouponAdapter;
    private LoadMoreFooterAdapter firstWrapper;
    private LoadMoreFooterAdapter secondWrapper;

    private SwipeRefreshLayout firstRefresh;
    private SwipeRefreshLayout secondRefresh;
    private TextView firstEmptyText;
    private TextView secondEmptyText;
    private LinearLayout firstEmptyView;
    private LinearLayout secondEmptyView;

    /**
     * 0 means current coupons, using classTypes 1 and 2; any other value means history, using
     * classTypes 3 and 4.
     */
    private int mode;
    /**
     * Counts load-more pages fetched since the last reload. Zero tells the handler that the next
     * response replaces the list instead of extending it.
     */
    private int firstLoadCount;
    private int secondLoadCount;
    /**
     * Taken from the response's pageData. Load-more stops once the list size reaches it.
     */
    private int firstTotalCount;
    private int secondTotalCount;
    /**
     * One-based page numbers sent as currentPage. A failed load-more steps them back along with
     * the load counts.
     */
    private int firstPageNo;
    private int secondPageNo;

    @SuppressLint("InflateParams")
    private void setupViews() {
        Intent intent = getIntent();
        mode = intent.getIntExtra("Flag", 0);
        setTitle(mode == 0 ? "我的卡券" : "卡券历史记录");
        tabOneButton.setText(mode == 0 ? "预定车位券" : "已使用");
        tabTwoButton.setText(mode == 0 ? "停车费券" : "已过期");
        // Both tabs inflate the same layout with no parent, so each lookup below finds its own
        // copy of the refresh layout, list and empty view.
        View firstTabPage = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        View secondTabPage = getLayoutInflater().inflate(R.layout.swiperefresh_recycler, null);
        firstEmptyView = (LinearLayout) firstTabPage.findViewById(R.id.no_msg);
        secondEmptyView = (LinearLayout) secondTabPage.findViewById(R.id.no_msg);
        firstEmptyText = (TextView) firstTabPage.findViewById(R.id.no_text);
        secondEmptyText = (TextView) secondTabPage.findViewById(R.id.no_text);
        firstEmptyText.setText(mode == 0 ? "亲，您还没有卡券哦~" : "亲，您还没有卡券历史记录哦~");
        // The condition is negated and the branches swapped, so both tabs end up with the same
        // empty text in either mode.
        secondEmptyText.setText(mode != 0 ? "亲，您还没有卡券历史记录哦~" : "亲，您还没有卡券哦~");
        firstRefresh = (SwipeRefreshLayout) firstTabPage.findViewById(R.id.swipe_refresh);
        secondRefresh = (SwipeRefreshLayout) secondTabPage.findViewById(R.id.swipe_refresh);
        // Both tabs share one listener, so pulling to refresh on either tab reloads both.
        firstRefresh.setOnRefreshListener(refreshListener);
        secondRefresh.setOnRefreshListener(refreshListener);
        firstCoupons = new ArrayList<>();
        secondCoupons = new ArrayList<>();
        firstCouponAdapter = new CouponAdapter(this, firstCoupons);
        secondCouponAdapter = new CouponAdapter(this, secondCoupons);
        firstWrapper = new LoadMoreFooterAdapter(firstCouponAdapter);
        secondWrapper = new LoadMoreFooterAdapter(secondCouponAdapter);
        RecyclerView firstRecycler = (RecyclerView) firstTabPage.findViewById(R.id.recycler_view);
        RecyclerView secondRecycler = (RecyclerView) secondTabPage.findViewById(R.id.recycler_view);
        firstRecycler.setLayoutManager(new LinearLayoutManager(this));
        secondRecycler.setLayoutManager(new LinearLayoutManager(this));
        firstRecycler.setAdapter(firstWrapper);
        secondRecycler.setAdapter(secondWrapper);
        // The shared listener picks the tab from the pager's current item, not from which list
        // scrolled, which works because only the visible list can be scrolled.
        firstRecycler.addOnScrollListener(loadMoreListener);
        secondRecycler.addOnScrollListener(loadMoreListener);
        List<View> pageViews = new ArrayList<>();
        pageViews.add(firstTabPage);
        pageViews.add(secondTabPage);
        couponPager.setAdapter(new ViewPagerAdapter(pageViews));
        // Keeps the radio buttons checked and bolded in step with swipes, mirroring what onClick
        // does for taps.
        couponPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        tabOneButton.setChecked(true);
                        tabOneButton.setTypeface(null, Typeface.BOLD);
                        tabOneButton.invalidate();
                        tabTwoButton.setTypeface(null, Typeface.NORMAL);
                        tabTwoButton.invalidate();
                        break;
                    case 1:
                        tabTwoButton.setChecked(true);
                        tabTwoButton.setTypeface(null, Typeface.BOLD);
                        tabTwoButton.invalidate();
                        tabOneButton.setTypeface(null, Typeface.NORMAL);
                        tabOneButton.invalidate();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The history link appears only in current mode. It opens this same activity with Flag 1,
        // where the link is hidden again.
        recordView.setVisibility(mode == 0 ? View.VISIBLE : View.GONE);
        recordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CardCouponActivity.this, CardCouponActivity.class);
                intent.putExtra("Flag", 1);
                startActivity(intent);
            }
        });
    }

    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            reloadCoupons();
        }
    };

    /**
     * Example: with a total of 25 and 10 per page, pages 2 and 3 bring the list to 20 and then 25
     * items; the next call finds 25 < 25 false and shows the end footer.
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            int currentItem = couponPager.getCurrentItem();
            switch (currentItem) {
                case 0:
                    if (firstCoupons.size() < firstTotalCount) {
                        firstWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        // The counters move before the request because requestCoupons reads the
                        // page number when it is called. onFailure undoes both if the load fails.
                        firstLoadCount++;
                        firstPageNo++;
                        requestCoupons(mode == 0 ? 1 : 3);
                    } else {
                        firstWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
                case 1:
                    if (secondCoupons.size() < secondTotalCount) {
                        secondWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                        secondLoadCount++;
                        secondPageNo++;
                        requestCoupons(mode == 0 ? 2 : 4);
                    } else {
                        secondWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                    }
                    break;
            }
        }
    };

    /**
     * Tapping a radio button moves the pager and sets the same bold/normal styling that
     * onPageSelected applies on a swipe.
     */
    @OnClick({R.id.rb_coupon_one, R.id.rb_coupon_two})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rb_coupon_one:
                couponPager.setCurrentItem(0);
                tabOneButton.setTypeface(null, Typeface.BOLD);
                tabOneButton.invalidate();
                tabTwoButton.setTypeface(null, Typeface.NORMAL);
                tabTwoButton.invalidate();
                break;
            case R.id.rb_coupon_two:
                couponPager.setCurrentItem(1);
                tabTwoButton.setTypeface(null, Typeface.BOLD);
                tabTwoButton.invalidate();
                tabOneButton.setTypeface(null, Typeface.NORMAL);
                tabOneButton.invalidate();
                break;
        }
    }

    private void startLoading() {
        reloadCoupons();
    }

    /**
     * Zeroing the load counts makes the next response for each tab replace its list. The two
     * requests run independently and can finish in either order, because each tab uses its own
     * counters.
     */
    private void reloadCoupons() {
        firstLoadCount = 0;
        secondLoadCount = 0;
        firstPageNo = 1;
        secondPageNo = 1;
        requestCoupons(mode != 0 ? 3 : 1);
        requestCoupons(mode == 0 ? 2 : 4);
    }

    // classType 1 and 3 fill the first tab, 2 and 4 the second one
    private void requestCoupons(final int classType) {
        // userId comes from stored preferences, and pageSize is fixed at 10 to match the paging
        // arithmetic in loadMoreListener.
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("couponClassType", classType + "");
        // Sends the page counter of whichever tab this classType fills.
        params.addQueryStringParameter("currentPage", (classType == 2 || classType == 4) ? secondPageNo + "" : firstPageNo + "");
        params.addQueryStringParameter("pageSize", "10");

        // The result string is not parsed here. It is forwarded to messageHandler with the
        // classType as msg.what, so tab selection and list changes happen in handleMessage.
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/coupon/userCouponList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                // The rollback only happens when loadCount is positive, so a failed reload leaves
                // the page at 1. Example: a failed page 3 returns to page 2, and the next
                // load-more asks for page 3 again.
                if (classType == 2 || classType == 4) {
                    if (secondLoadCount > 0) {
                        secondLoadCount--;
                        secondPageNo--;
                    }
                    // The footer goes back to its idle state so that further scrolling can trigger
                    // load-more again.
                    secondWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    if (null != secondRefresh && secondRefresh.isRefreshing()) {
                        secondRefresh.setRefreshing(false);
                    }
                } else {
                    // This mirrors the second-tab rollback above for classTypes 1 and 3.
                    if (firstLoadCount > 0) {
                        firstLoadCount--;
                        firstPageNo--;
                    }
                    firstWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    if (null != firstRefresh && firstRefresh.isRefreshing()) {
                        firstRefresh.setRefreshing(false);
                    }
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message msg = messageHandler.obtainMessage();
                msg.what = classType;
                msg.obj = responseInfo.result;
                messageHandler.sendMessage(msg);
            }
        });
    }

    /**
     * Created during construction on the main thread, so Handler(Callback) binds to the main
     * looper, and all list and view changes below run there.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @SuppressLint("SetTextI18n")
        @Override
        public boolean handleMessage(Message msg) {
            try {
                List<UserCouponBean> coupons;
                JSONObject json = new JSONObject((String) msg.obj);
                // Any status other than 1 leaves the tabs unchanged. A JSONException is only
                // printed.
                if (json.getInt("status") == 1) {
                    String pageString = json.getString("pageData");
                    PageBean page = new Gson().fromJson(pageString, new TypeToken<PageBean>() {
                    }.getType());
                    // A missing "data" key or an empty data string makes no change to either tab.
                    if (json.opt("data") != null) {
                        String dataString = json.getString("data");
                        if (!"".equals(dataString)) {
                            coupons = new Gson().fromJson(dataString, new TypeToken<List<UserCouponBean>>() {
                            }.getType());
                            switch (msg.what) {
                                case 1:
                                case 3:
                                    // In current mode the label shows the server's total, for
                                    // example 12 becomes the first label followed by "(12）". In
                                    // history mode it is reset to its fixed text.
                                    tabOneButton.setText(msg.what == 1 ? "预定车位券(" + page.getTotalCount() + "）" : "已使用");
                                    // An empty first page shows the empty view and clears the
                                    // list. An empty later page goes to the else branch and
                                    // appends nothing.
                                    if (coupons.size() == 0 && firstPageNo == 1) {
                                        firstCoupons.clear();
                                        firstWrapper.notifyDataSetChanged();
                                        firstEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (firstEmptyView.getVisibility() == View.VISIBLE) {
                                            firstEmptyView.setVisibility(View.GONE);
                                        }
                                        // A load count of zero means this is a reload response, so
                                        // the old items are dropped before the new page is added.
                                        if (firstLoadCount == 0) {
                                            firstCoupons.clear();
                                        }
                                        firstTotalCount = page.getTotalCount();
                                        firstCoupons.addAll(coupons);
                                        // Returns the footer to idle after a successful page.
                                        // Whether it shows the end state is decided later, by the
                                        // size check in loadMoreListener.
                                        firstWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    if (null != firstRefresh && firstRefresh.isRefreshing()) {
                                        firstRefresh.setRefreshing(false);
                                    }
                                    break;
                                case 2:
                                case 4:
                                    // The second tab follows the same rules as the first, using
                                    // the second-tab counters and classTypes 2 and 4.
                                    tabTwoButton.setText(msg.what == 2 ? "停车费券(" + page.getTotalCount() + "）" : "已过期");
                                    if (coupons.size() == 0 && secondPageNo == 1) {
                                        secondCoupons.clear();
                                        secondWrapper.notifyDataSetChanged();
                                        secondEmptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        if (secondEmptyView.getVisibility() == View.VISIBLE) {
                                            secondEmptyView.setVisibility(View.GONE);
                                        }
                                        if (secondLoadCount == 0) {
                                            secondCoupons.clear();
                                        }
                                        secondTotalCount = page.getTotalCount();
                                        secondCoupons.addAll(coupons);
                                        secondWrapper.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    }
                                    if (null != secondRefresh && secondRefresh.isRefreshing()) {
                                        secondRefresh.setRefreshing(false);
                                    }
                                    break;
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_coupon);
        hideTitleLine();
        setupViews();
        startLoading();
    }

    @Override
    protected void onDestroy() {
        // Dropping queued messages keeps a response that arrives late from updating views after
        // the activity is gone.
        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }
}
