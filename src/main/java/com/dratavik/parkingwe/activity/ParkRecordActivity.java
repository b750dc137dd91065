/*
 * Shows the user's parking records and favorite car parks as two pages of a ViewPager, each page a
 * RecyclerView whose item adapter is wrapped in a load-more footer adapter. Records load once in
 * onCreate and then page by page as the list scrolls. Favorites load on every resume, where the
 * message handler replays each page loaded so far. Both list requests send the user id, an
 * optional lat/lng from saved prefs, the page size and page number, then parse a JSON reply with
 * status, page and list fields; a failed follow-on page rolls back its page counter. Long-pressing
 * a favorite opens a small dialog; its click cancels the favorite on the server and, on success,
 * reloads the favorites.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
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
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.adapter.FavoriteParkAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.ParkRecyclerAdapter;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ParkFavoriteInfo;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车记录 / 停车场收藏
 */
public class ParkRecordActivity extends BaseActivity {

    /**
     * Tab buttons for page 0 (id rb_park_record) and page 1 (id rb_my_collect); the tab click
     * listener and the page-change listener keep these and the pager in step.
     */
    @ViewInject(R.id.rb_park_record) private RadioButton rb_list_all;
    @ViewInject(R.id.rb_my_collect) private RadioButton rb_list_near;
    @ViewInject(R.id.vp_list_record) private ViewPager viewPager;

    /**
     * Empty-state views, one set per page, each found inside that page's own inflated layout.
     */
    private LinearLayout record_empty_layout, collect_empty_layout;
    private ImageView record_no_image, collect_no_image;
    private TextView record_no_text, collect_no_text;

    /**
     * The two pager pages, inflated from the same layout, with the RecyclerView found inside each.
     */
    private View record_view, collect_view;
    private RecyclerView int_record_recyclerView, int_collect_recyclerView;

    private ParkRecyclerAdapter recordAdapter;
    private FavoriteParkAdapter favoriteAdapter;

    /**
     * Footer adapters that wrap the item adapters; the load-more listeners and the load callbacks
     * drive them through setLoadingState.
     */
    private LoadMoreFooterAdapter recordLoadMoreAdapter;
    private LoadMoreFooterAdapter collectLoadMoreAdapter;

    /**
     * Handed to the item adapters at construction and afterwards only changed in place with
     * clear/addAll, never reassigned, so both sides keep working on the same list object.
     */
    private List<ReservedParkingAreaInfo> recordList;
    private List<ParkFavoriteInfo> favoriteList;

    private List<View> pageViews = new ArrayList<>();

    /**
     * Page counters are 1-based and give the page to request next; the total counts come from the
     * reply's page.totalCount and stay 0 until the first reply, and onLoadMore compares them with
     * the list sizes.
     */
    private int recordTotalCount, recordPage = 1;
    private int collectTotalCount, collectPage = 1;
    /**
     * Rows per page, sent as pageSize and used to work out how many favorite pages to reload.
     */
    private int pageSize = 10;

    /**
     * Built during field initialisation on the main thread, so its messages and the page loads
     * they start run on the main looper one at a time.
     */
    private Handler messageHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // 0:Resume时重新加载已加载过的收藏列表页
                case 0:
                    // Reloads every favorites page loaded so far, from page 1 up to the current
                    // collectPage. Only the first request clears the list, so the later pages
                    // append to it. Each request is posted (message 2) 300 ms after the previous
                    // one, so the main thread is not held meanwhile.
                    int pageCount = collectPage;
                    // For example, with collectPage at 3, pages 1, 2 and 3 are posted after 0, 300
                    // and 600 ms.
                    for (int i = 0; i < pageCount; i++)
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2, i + 1, 0), 300 * i);
                    break;
                // 1:取消收藏停车场后,重新加载列表
                case 1:
                    // Reloads enough pages to cover the count from the last reply, which was taken
                    // before the cancellation; e.g. 25 favorites with pageSize 10 gives ceil(2.5)
                    // = 3 pages, and 10 or fewer gives one page.
                    int requestCount = 1;// 页数
                    if (collectTotalCount > 10)
                        requestCount = (int) Math.ceil((double) collectTotalCount / pageSize);
                    for (int i = 0; i < requestCount; i++)
                        messageHandler.sendMessageDelayed(messageHandler.obtainMessage(2, i + 1, 0), 300 * i);
                    break;
                // 2: loads favorites page arg1, posted by messages 0 and 1
                case 2:
                    // Set before loading because loadFavoriteList reads collectPage as
                    // currentPage; later scroll loads then go on from the last replayed page.
                    collectPage = msg.arg1;
                    loadFavoriteList(msg.arg1 == 1);
                    break;
            }
            // Returning false lets Handler.handleMessage run as well, which this Handler does not
            // override.
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_record);
        setTitle(getString(R.string.park_record));
        hideTitleLine();
        initViews();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Favorites are first loaded here, not in onCreate; on the first resume collectPage is 1,
        // so only page 1 is requested.
        messageHandler.sendEmptyMessage(0);
    }

    @Override
    protected void onDestroy() {
        // Drops any page loads still queued by messages 0 and 1 so none start after the activity
        // is gone.
        if (messageHandler != null)
            messageHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    private void initViews() {
        rb_list_all.setOnClickListener(onClickListener);
        rb_list_near.setOnClickListener(onClickListener);

        record_view = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
        collect_view = getLayoutInflater().inflate(R.layout.activity_park_collect, null);

        // 无数据时的提示
        record_empty_layout = (LinearLayout) record_view.findViewById(R.id.no_msg);
        collect_empty_layout = (LinearLayout) collect_view.findViewById(R.id.no_msg);

        record_no_image = (ImageView) record_view.findViewById(R.id.no_image);
        record_no_image.setImageResource(R.mipmap.collect_novehicles_icon);
        collect_no_image = (ImageView) collect_view.findViewById(R.id.no_image);
        collect_no_image.setImageResource(R.mipmap.collect_novehicles_icon);

        record_no_text = (TextView) record_view.findViewById(R.id.no_text);
        record_no_text.setText("亲，您还没有停车记录哦~");
        collect_no_text = (TextView) collect_view.findViewById(R.id.no_text);
        collect_no_text.setText("亲，您还未收藏车场哦~");

        // 列表
        int_record_recyclerView = (RecyclerView) record_view.findViewById(R.id.park_collect_recyclerView);
        int_collect_recyclerView = (RecyclerView) collect_view.findViewById(R.id.park_collect_recyclerView);

        int_record_recyclerView.setLayoutManager(new LinearLayoutManager(this));
        int_collect_recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // 停车记录
        recordList = new ArrayList<>();
        recordAdapter = new ParkRecyclerAdapter(ParkRecordActivity.this, recordList);
        recordLoadMoreAdapter = new LoadMoreFooterAdapter(recordAdapter);
        int_record_recyclerView.setAdapter(recordLoadMoreAdapter);
        int_record_recyclerView.addOnScrollListener(recordLoadMoreListener);
        // Initial record load; reset clears the list once rows arrive.
        loadRecordList(true);

        // 停车场收藏
        favoriteList = new ArrayList<>();
        favoriteAdapter = new FavoriteParkAdapter(ParkRecordActivity.this, favoriteList);
        // 点击条目
        favoriteAdapter.setItemClickListener(new FavoriteParkAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ParkNavigator parkAction = new ParkNavigator(ParkRecordActivity.this);
                // Opens the details of the tapped favorite, passing its parkId as a string.
                parkAction.fetchDetails(favoriteList.get(position).getParkId().toString());
            }
        });
        // 长按取消收藏
        favoriteAdapter.setItemLongClickListener(new FavoriteParkAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(final View view, final int position) {
                showCancelFavoriteDialog(position);
            }
        });

        collectLoadMoreAdapter = new LoadMoreFooterAdapter(favoriteAdapter);
        int_collect_recyclerView.setAdapter(collectLoadMoreAdapter);
        int_collect_recyclerView.addOnScrollListener(collectLoadMoreListener);

        // ViewPager页面
        pageViews.add(record_view);
        pageViews.add(collect_view);

        ViewPagerAdapter mViewPagerAdapter = new ViewPagerAdapter(pageViews);
        viewPager.setAdapter(mViewPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 0:
                        rb_list_all.setChecked(true);
                        break;
                    case 1:
                        rb_list_near.setChecked(true);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /* Tab点击事件 */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_park_record:
                    viewPager.setCurrentItem(0);
                    break;
                case R.id.rb_my_collect:
                    viewPager.setCurrentItem(1);
                    break;
            }
        }
    };
    /* 停车记录滑动加载更多 */
    LoadMoreScrollListener recordLoadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // Another page is asked for only while fewer rows are held than the server total;
            // otherwise the footer shows the end state.
            if (recordList.size() < recordTotalCount) {
                recordLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                // The page is advanced before the request; the failure branches of loadRecordList
                // step it back.
                recordPage++;
                loadRecordList(false);
            } else
                recordLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
        }
    };
    /* 停车场收藏滑动加载更多 */
    LoadMoreScrollListener collectLoadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            if (favoriteList.size() < collectTotalCount) {
                collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                collectPage++;
                loadFavoriteList(false);
            } else
                collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
        }
    };

    // 停车记录
    private void loadRecordList(final boolean reset) {
        RequestParams params = new RequestParams();
        // The saved location is a "lat,lng" string, so for "30.5,114.3" lat is 30.5 and lng is
        // 114.3; both are left out when none is saved.
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng())) {
            String[] parts = AppPrefs.getCurrentLocationLatLng().split(",");
            params.addQueryStringParameter("lat", parts[0]);
            params.addQueryStringParameter("lng", parts[1]);
        }

        // Paging values go in the request body, while user, location and operateType go in the
        // query string.
        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("currentPage", recordPage + "");
        params.addQueryStringParameter("operateType", "2");

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkRecord/queryParkRecordList", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                // Only load-more requests undo the page step and clear the footer's loading state;
                // a reset request changed neither.
                if (!reset) {
                    recordPage--;
                    recordLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        // The total is kept from the previous reply when the page field is absent.
                        if (!jsonObject.isNull("page")) {
                            PageBean pageBean = new Gson().fromJson(jsonObject.optString("page"), new TypeToken<PageBean>() {
                            }.getType());
                            recordTotalCount = pageBean.getTotalCount();
                        }
                        if (!jsonObject.isNull("parkInfoList")) {
                            List<ReservedParkingAreaInfo> list = new Gson().fromJson(jsonObject.optString("parkInfoList"), new TypeToken<List<ReservedParkingAreaInfo>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                // The list is cleared only once a non-empty page arrives, so a
                                // reset that returns no rows leaves the old rows in place.
                                if (reset)
                                    recordList.clear();
                                recordList.addAll(list);
                                // Moves the footer back out of the loading state after the rows
                                // are added.
                                recordLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                record_empty_layout.setVisibility(View.GONE);
                            }
                        } else
                            record_empty_layout.setVisibility(View.VISIBLE);// 显示空信息
                    } else if (!reset) {
                        recordPage--;
                        recordLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 我的收藏
    private void loadFavoriteList(final boolean reset) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());

        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng())) {
            String[] parts = AppPrefs.getCurrentLocationLatLng().split(",");
            params.addQueryStringParameter("lat", parts[0]);
            params.addQueryStringParameter("lng", parts[1]);
        }

        params.addBodyParameter("pageSize", pageSize + "");
        params.addBodyParameter("currentPage", collectPage + "");
        params.addQueryStringParameter("operateType", "2");
        // Captured at request time because collectPage can change before this callback runs,
        // through replayed pages posted 300 ms apart or through scroll loads.
        final int requestedPage = collectPage;

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkFavorite/queryParkFavoriteList.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
                if (!reset) {
                    // Steps back to just before the failed page without moving forward; e.g. page
                    // 3 fails while collectPage is 3, giving 2, but if a replay has meanwhile set
                    // it to 1 it stays 1.
                    collectPage = Math.min(collectPage, requestedPage - 1);
                    collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        // Unlike the record load, the total is read from the page field on every
                        // successful status.
                        PageBean pageBean = new Gson().fromJson(jsonObject.optString("page"), new TypeToken<PageBean>() {
                        }.getType());
                        collectTotalCount = pageBean.getTotalCount();

                        if (!jsonObject.isNull("parkFavoriteInfoList")) {
                            List<ParkFavoriteInfo> list = new Gson().fromJson(jsonObject.optString("parkFavoriteInfoList"), new TypeToken<List<ParkFavoriteInfo>>() {
                            }.getType());
                            if (list != null && list.size() > 0) {
                                if (reset)
                                    favoriteList.clear();
                                // Later replayed pages append to what page 1 reset, rebuilding the
                                // list in page order.
                                favoriteList.addAll(list);
                                collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                collect_empty_layout.setVisibility(View.GONE);
                            } else { // 判断是否结束加载
                                // A reset page with no rows means no favorites are left, e.g.
                                // after the last one is cancelled, so the list is emptied and the
                                // wrapper refreshed.
                                if (reset) {
                                    favoriteList.clear();
                                    collectLoadMoreAdapter.notifyDataSetChanged();
                                }
                                // A total of 0 shows the empty hint; otherwise an empty extra page
                                // with rows already held marks the end of the list.
                                if (collectTotalCount == 0)
                                    collect_empty_layout.setVisibility(View.VISIBLE);
                                else if (favoriteList.size() > 0)
                                    collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                            }
                        }
                    } else if (!reset) {
                        collectPage = Math.min(collectPage, requestedPage - 1);
                        collectLoadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 显示取消收藏的对话框
    @SuppressLint("NewApi")
    private void showCancelFavoriteDialog(final int position) {
        // 自定义Dialog
        final Dialog dialog = new Dialog(this, R.style.FloatingDialog);
        // 动态生成View(TextView)
        TextView tv = new TextView(this);
        tv.setText(R.string.cancel_collect);
        tv.setGravity(Gravity.CENTER_VERTICAL);
        tv.setTextColor(getResources().getColor(R.color.gray_medium));
        tv.setBackgroundColor(getResources().getColor(R.color.white));
        tv.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0, 0);
        // 点击事件
        tv.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then cancels the favorite at the position captured when the
                // long press happened.
                cancelFavorite(position);
            }
        });
        dialog.setContentView(tv);
        // 自定义Dialog属性
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Sized from the screen: on a 1080x1920 display the dialog is 540 px wide and 134 px tall
        // (1920 * 0.07 = 134.4, truncated).
        params.width = (int) (dm.widthPixels * 0.5); // 宽度
        params.height = (int) (dm.heightPixels * 0.07);// 高度
        dialog.getWindow().setAttributes(params);
        // Dims the activity behind the dialog to half strength.
        dialog.getWindow().setDimAmount(0.5f);
        dialog.show();
    }

    private void cancelFavorite(final int position) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        // The park to cancel is read from favoriteList at call time by the captured position.
        params.addQueryStringParameter("parkId", favoriteList.get(position).getParkId().toString());

        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkFavorite/cancelParkFavorite.do", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException exception, String msg) {
                // A failed request only logs, so the list stays as it was.
                LogUtils.e("request_failure=" + exception.getExceptionCode() + ";" + msg);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                try {
                    JSONObject jsonObject = new JSONObject(responseInfo.result);
                    if (jsonObject.getInt("status") == 0) {
                        // On success the favorites are reloaded through message 1, page by page,
                        // using the count from the last reply.
                        messageHandler.sendEmptyMessage(1);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
