/*
 * Lists the user's favourite parks page by page from the server. A tap opens the park's details
 * through ParkNavigator, and a long press offers to cancel the favourite. Each loaded page is
 * stored by its page number in loadedPageLists, and collectList is rebuilt from all stored pages
 * after every successful load. uiHandler drives reloads: message 0, sent on every onResume,
 * reloads pages 1 to currentPage, and message 1, sent after a successful cancel, reloads every
 * page implied by totalCount. Both post one message 2 per page, 300 ms apart, and message 2 sets
 * currentPage and calls loadPage. Scrolling to the bottom requests the next page while fewer than
 * totalCount items are loaded.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.FavoriteParkAdapter;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ParkFavoriteInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能描述：停车场收藏
 */
public class ParkCollectActivity extends BaseActivity {

    @ViewInject(R.id.no_msg)
    private LinearLayout noMsgLayout;
    @ViewInject(R.id.no_image)
    private ImageView noImage;
    @ViewInject(R.id.no_text)
    private TextView noText;
    @ViewInject(R.id.park_collect_recyclerView)
    private RecyclerView recyclerView;

    /**
     * This is the list instance given to FavoriteParkAdapter in initView; later code only clears
     * and refills it in place.
     */
    private List<ParkFavoriteInfo> collectList;
    /**
     * Holds the most recently parsed page; it is only read inside the same onSuccess call that
     * fills it.
     */
    private List<ParkFavoriteInfo> pageList;
    private FavoriteParkAdapter adapter;
    private LoadMoreFooterAdapter loadMoreAdapter;
    /**
     * Loaded pages keyed by page number, so collectList is rebuilt in page order.
     */
    private SparseArray<List<ParkFavoriteInfo>> loadedPageLists = new SparseArray<List<ParkFavoriteInfo>>();

    /**
     * The highest page requested so far. Message 0 uses it as the number of pages to reload, and a
     * failed load-more rolls it back.
     */
    private int currentPage = 1;
    private int pageSize = 10;
    /**
     * Comes from the server's page data and stays 0 until the first successful reply, so
     * onLoadMore before that reply shows the end state.
     */
    private int totalCount;

    /**
     * The dialog is a single tappable TextView sized to half the screen width and 7% of its
     * height; for example, a 1080x1920 screen gives 540x134 pixels.
     */
    @SuppressLint("NewApi")
    private void showCancelDialog(final int position) {
        final Dialog dialog = new Dialog(this, R.style.FloatingDialog);
        TextView textView = new TextView(this);
        textView.setText(R.string.cancel_collect);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setTextColor(getResources().getColor(R.color.gray_medium));
        textView.setBackgroundColor(getResources().getColor(R.color.white));
        textView.setPadding(getResources().getDimensionPixelSize(R.dimen.dp_15), 0, 0, 0);
        textView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                // The position is captured when the long press happens; cancelFavorite reads
                // collectList at that index when the text is tapped.
                cancelFavorite(position);
            }
        });
        dialog.setContentView(textView);
        // 获取对话框当前的参数值
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        params.width = (int) (dm.widthPixels * 0.5);
        params.height = (int) (dm.heightPixels * 0.07);
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().setDimAmount(0.5f);
        dialog.show();
    }

    private void initView() {
        setTitle(getString(R.string.my_collect));
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        collectList = new ArrayList<ParkFavoriteInfo>();
        adapter = new FavoriteParkAdapter(this, collectList);
        adapter.setItemClickListener(new FavoriteParkAdapter.OnItemClickListener() {
            public void onItemClick(View view, int pos) {
                // Opens the details of the tapped park by passing its park id, as a string, to
                // ParkNavigator.
                new ParkNavigator(ParkCollectActivity.this).
                        fetchDetails(collectList.get(pos).getParkId().toString());
            }
        });
        adapter.setItemLongClickListener(new FavoriteParkAdapter.OnItemLongClickListener() {
            @Override
            public void onItemLongClick(View view, int pos) {
                showCancelDialog(pos);
            }
        });
        // The favourites adapter is wrapped in a footer adapter, so the footer state and any
        // notifyDataSetChanged calls go through loadMoreAdapter.
        loadMoreAdapter = new LoadMoreFooterAdapter(adapter);
        recyclerView.setAdapter(loadMoreAdapter);

        // 添加滚动监听
        recyclerView.addOnScrollListener(loadMoreListener);
    }

    /**
     * 滚动条到底监听
     */
    LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // For example, with totalCount 25 and 20 items loaded, page 3 is requested; with all
            // 25 loaded, the footer switches to the end state instead.
            if (collectList.size() < totalCount) {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                // currentPage is advanced before the call because loadPage sends currentPage as
                // the page number.
                currentPage++;
                loadPage(false);
            } else {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    /**
     * 加载当前页
     */
    private void loadPage(final boolean isFirstLoad) {
        // The page number is copied because uiHandler can change currentPage before the reply
        // arrives; the callbacks use this copy as the cache key and for rollback.
        final int requestedPage = currentPage;
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        // Latitude and longitude are sent only when a location is stored, and the stored value is
        // split on "," as "lat,lng".
        if (!TextUtils.isEmpty(AppPrefs.getCurrentLocationLatLng())) {
            String[] LatLng = AppPrefs.getCurrentLocationLatLng().split(",");
            params.addQueryStringParameter("lat", LatLng[0]);
            params.addQueryStringParameter("lng", LatLng[1]);
        }
        // The paging values go in the request body, while the other parameters go in the query
        // string.
        params.addBodyParameter("pageSize", "" + pageSize);
        params.addBodyParameter("currentPage", "" + currentPage);
        params.addQueryStringParameter("operateType", "2");

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/parkFavorite/queryParkFavoriteList.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String reasonPhrase) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + reasonPhrase);
                        if (!isFirstLoad) {
                            // For example, if page 3 fails while currentPage is 3, currentPage
                            // drops to 2, so the next scroll asks for page 3 again. A first load
                            // is never rolled back.
                            currentPage = Math.min(currentPage, requestedPage - 1);
                            loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                        }
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject json_node = new JSONObject(responseInfo.result);
                            int status = json_node.getInt("status");
                            if (status == 0) {
                                PageBean page = new Gson().fromJson(json_node.optString("page"),
                                        new TypeToken<PageBean>() {
                                        }.getType());
                                totalCount = page.getTotalCount();
                                // If "parkFavoriteInfoList" is null or missing, neither the list
                                // nor the footer changes.
                                if (!json_node.isNull("parkFavoriteInfoList")) {
                                    pageList = new Gson().fromJson(json_node.optString("parkFavoriteInfoList"),
                                            new TypeToken<List<ParkFavoriteInfo>>() {
                                            }.getType());
                                    if (pageList != null && pageList.size() > 0) {
                                        // Each page is kept by its number and the list is
                                        // rebuilt in page order, so a reload replaces items
                                        // instead of duplicating them.
                                        loadedPageLists.put(requestedPage, pageList);
                                        // SparseArray.valueAt walks the keys in ascending order,
                                        // so if page 2 arrives before page 1, page 1's items still
                                        // come first.
                                        collectList.clear();
                                        for (int i = 0; i < loadedPageLists.size(); i++) {
                                            collectList.addAll(loadedPageLists.valueAt(i));
                                        }
                                        loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                                    } else {
                                        // An empty first page clears the old items, for example
                                        // after the last favourite was cancelled, and refreshes
                                        // the list through the wrapper adapter.
                                        if (isFirstLoad) {
                                            collectList.clear();
                                            loadMoreAdapter.notifyDataSetChanged();
                                        }
                                        // A total of 0 shows the empty-state image and text.
                                        if (totalCount == 0) {
                                            noImage.setImageResource(R.mipmap.collect_novehicles_icon);
                                            noText.setText("亲，您还未收藏车场哦~");
                                            noMsgLayout.setVisibility(View.VISIBLE);
                                        } else {
                                            // An empty later page while the total is non-zero
                                            // means the end was reached, so the footer shows the
                                            // end state, provided some items are loaded.
                                            if (collectList.size() > 0) {
                                                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                                            }
                                        }
                                    }
                                }
                            } else if (!isFirstLoad) {
                                // A non-zero status on a load-more is handled like a network
                                // failure: the page number is rolled back and the footer is reset.
                                currentPage = Math.min(currentPage, requestedPage - 1);
                                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    /**
     * 取消收藏
     */
    private void cancelFavorite(int position) {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        // The park id is read from collectList at the given index at the moment this method is
        // called.
        params.addQueryStringParameter("parkId", collectList.get(position).getParkId().toString());

        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST,
                AppConfig.firstPath + "/parkFavorite/cancelParkFavorite.do",
                params, new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException arg0, String reasonPhrase) {
                        LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + reasonPhrase);
                    }

                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject json_node = new JSONObject(responseInfo.result);
                            int status = json_node.getInt("status");
                            if (status == 0) {
                                // Instead of removing the row locally, message 1 reloads every
                                // page, so the list and totalCount come fresh from the server.
                                uiHandler.sendEmptyMessage(1);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_park_collect);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This also runs on the first resume after onCreate; with currentPage at 1, it loads page
        // 1 as a first load.
        uiHandler.sendEmptyMessage(0);
    }

    private Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // 重新加载已加载过的所有页
                    int loadedPages = currentPage;
                    // currentPage has to be copied before the loop, because each message 2
                    // overwrites it. Clearing the cache means collectList is rebuilt only from
                    // freshly loaded pages; for example, a currentPage of 3 posts pages 1, 2 and 3
                    // at 0, 300 and 600 ms.
                    loadedPageLists.clear();
                    for (int i = 0; i < loadedPages; i++) {
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2, i + 1, 0), 300 * i);
                    }
                    break;
                case 1:
                    int pages = 1;
                    loadedPageLists.clear();
                    // For example, a totalCount of 25 gives ceil(2.5) = 3 pages, while any total
                    // up to 10 gives 1 page. This count uses the total from before the cancel, so
                    // a trailing empty page just sets the end state.
                    if (totalCount > 10){
                        pages = (int) Math.ceil((double) totalCount / pageSize);
                    }
                    for (int i = 0; i < pages; i++) {
                        uiHandler.sendMessageDelayed(uiHandler.obtainMessage(2, i + 1, 0), 300 * i);
                    }
                    break;
                // 2: loads page arg1, posted 300 ms apart by messages 0 and 1
                case 2:
                    // Setting currentPage lets loadPage send this page number; after the last
                    // message, currentPage equals the highest page reloaded.
                    currentPage = msg.arg1;
                    // Only page 1 counts as a first load, so only page 1 can clear the list or
                    // show the empty state, and only later pages roll back on failure.
                    loadPage(msg.arg1 == 1);
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well; since that method
            // is not overridden here, it does nothing more.
            return false;
        }
    });

    @Override
    protected void onDestroy() {
        if (uiHandler != null) {
            // This drops the pending delayed page loads, so none start after the activity is
            // destroyed.
            uiHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

}
