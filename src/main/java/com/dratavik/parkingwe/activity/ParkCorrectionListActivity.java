/*
 * Shows the parking spots near a location so one can be picked for correction, either as a paged
 * list for the chosen city or as a name search. loadPlaces and searchPlaces each post the raw
 * response to handler, tagged 0 for paged and 1 for search. handleMessage then switches the scroll
 * listener or adapter, and handleResponse parses the JSON into the shared placeList. pageIndex and
 * currentPage move together: a value of 0 means the next response replaces the list, higher values
 * append. Tapping a row opens ParkCorrectionActivity with that spot.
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
import android.view.KeyEvent;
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

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车点纠错-搜索页
 */
public class ParkCorrectionListActivity extends BaseActivity {
    private EditText searchEdit;
    private ImageView deleteButton;
    private RecyclerView recycler;
    private TextView cancelButton, cityText;

    /**
     * pageIndex counts the extra pages loaded, starting at 0, while currentPage is the page number
     * sent to the server, starting at 1, so currentPage is always pageIndex + 1. totalCount is set
     * only by paged responses and limits onLoadMore.
     */
    private int pageSize = 10, totalCount = 0, currentPage = 1, pageIndex = 0;
    /**
     * Shared by both footer adapters through the one ParkSearchAdapter, so switching the
     * recycler's adapter still shows this same list.
     */
    private List<UserPlaceInfoconread> placeList = new ArrayList<>();
    private String city = AppPrefs.getLocationCity();
    /**
     * Index 0 is sent as lat and index 1 as lng. Both this and city are read once when the
     * activity object is built.
     */
    private double[] location = MapManager.getInstance().getLocationOrDefault();

    private LoadMoreFooterAdapter loadMoreAdapter;
    private SearchResultFooterAdapter searchAdapter;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 200 is the result code from the city list, and requestCode is not checked. The label
        // drops a prefix ending in 省 (only when 省 is not the first character) and the last
        // character. For example, 广东省广州市 gives substring(3, 5) = 广州, and 北京市 gives 北京.
        if (200 == resultCode) { // 切换城市
            city = data.getStringExtra("city");
            cityText.setText(city.indexOf("省") > 0 ? city.substring(city.indexOf("省") + 1, city.length() - 1)
                    : city.substring(0, city.length() - 1));
            location = data.getDoubleArrayExtra("search_point");
            // If a keyword is typed, the name search is rerun at the new point; otherwise the
            // paged list restarts from page one.
            if (searchEdit.length() > 0) {
                searchPlaces();
            } else {
                reload();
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
        // 程序销毁时移除handler,防止内存泄漏
        if (null != handler) {
            // Drops queued response messages so handleMessage does not touch views after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /**
     * 请求网络获取搜索结果list
     */
    private void loadPlaces() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + location[1]);
        params.addQueryStringParameter("lat", "" + location[0]);
        params.addQueryStringParameter("city", "" + city);
        params.addQueryStringParameter("currentPage", "" + currentPage);
        params.addQueryStringParameter("pageSize", "" + pageSize);
        params.addQueryStringParameter("operateType", "2");
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/getUserPlaceInfoconreadByLngAndLat", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                // Only a failed load-more is rolled back, so the next onLoadMore asks for the same
                // page again. A failed first page leaves the list and footer as they were.
                if (pageIndex > 0) {
                    pageIndex = pageIndex - 1;
                    currentPage = currentPage - 1;
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                // Both network callbacks hand the result to handler instead of parsing it here, so
                // every list and adapter change goes through handleMessage.
                Message message = handler.obtainMessage();
                message.what = 0;
                message.obj = responseInfo.result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 请求网络获取搜索结果list
     */
    private void searchPlaces() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("lng", "" + location[1]);
        params.addQueryStringParameter("lat", "" + location[0]);
        // The search sends only the point and the typed text, with no city or paging, so its
        // results are never paged.
        params.addQueryStringParameter("placeInfoName", searchEdit.getText().toString());
        new HttpUtils().send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/share/getUserPlaceInfoconreadLikeName", params, new RequestCallBack<String>() {
            @Override
            public void onFailure(HttpException e, String s) {
                // A failed search only logs, and the list keeps whatever it showed before.
                LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
            }

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                LogUtils.i(responseInfo.result);
                Message message = handler.obtainMessage();
                message.what = 1;
                message.obj = responseInfo.result;
                handler.sendMessage(message);
            }
        });
    }

    /**
     * 重新加载
     */
    private void reload() {
        // Resetting to page one makes handleResponse clear placeList before adding the new
        // results.
        pageIndex = 0;
        currentPage = 1;
        loadPlaces();
    }

    private void initViews() {
        cityText = (TextView) findViewById(R.id.publish_search_city);
        searchEdit = (EditText) findViewById(R.id.publish_search_edit);
        deleteButton = (ImageView) findViewById(R.id.publish_search_delete);
        cancelButton = (TextView) findViewById(R.id.publish_search_cancel);
        cancelButton.setOnClickListener(clickListener);
        cityText.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        searchEdit.addTextChangedListener(searchWatcher);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                // Enter, on key down only and with non-empty text, reruns the search. Returning
                // false lets the key event continue.
                if (keyCode == KeyEvent.KEYCODE_ENTER && keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && searchEdit.length() > 0) {
                    searchPlaces();
                }
                return false;
            }
        });
        recycler = (RecyclerView) findViewById(R.id.publish_search_recycler);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.addItemDecoration(new DividerItemDecoration(this, 1));

        // Both footer adapters wrap this one adapter, so item clicks behave the same in paged and
        // search mode.
        GenericListAdapter<UserPlaceInfoconread> placeAdapter = new ParkSearchAdapter(this, this.placeList);
        placeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ParkCorrectionListActivity.this,
                        ParkCorrectionActivity.class);

                intent.putExtra("IntentFlag", "ParkCorrectionListActivity");
                // position indexes placeList directly, and the spot is passed as a Serializable
                // extra.
                intent.putExtra("UserPlaceInfoconread", (Serializable) placeList.get(position));
                ParkCorrectionListActivity.this.startActivity(intent);
            }
        });
        loadMoreAdapter = new LoadMoreFooterAdapter(placeAdapter);
        searchAdapter = new SearchResultFooterAdapter(this, placeAdapter);
        // The activity starts in paged mode, and reload fetches the first page.
        recycler.setAdapter(loadMoreAdapter);
        reload();
    }

    /**
     * 点击事件监听器
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent;
            switch (v.getId()) {
                // 取消
                case R.id.publish_search_cancel:
                    finish();
                    break;
                case R.id.publish_search_delete:
                    searchEdit.setText("");
                    break;
                case R.id.publish_search_city:
                    // Guards against repeated taps. The chosen city comes back through
                    // onActivityResult.
                    if (!RapidClickChecker.isRapidClick()) {
                        intent = new Intent(ParkCorrectionListActivity.this, ACityListActivity.class);
                        startActivityForResult(intent, 100);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * EditText的文字变动监听器
     */
    private TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Runs on every edit, including setText("") from the delete button. Paging resets
            // first so the next response replaces the list. Empty text returns to the paged
            // adapter and reloads, while any other text searches again on each keystroke.
            deleteButton.setVisibility("".contentEquals(s) ? View.GONE : View.VISIBLE);
            pageIndex = 0;
            currentPage = 1;
            if ("".contentEquals(s)) {
                recycler.setAdapter(loadMoreAdapter);
                loadPlaces();
            } else {
                searchPlaces();
            }
        }
    };

    /**
     * 加载更多监听器
     */
    private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
        @Override
        public void onLoadMore() {
            // More pages are requested only while fewer items are loaded than totalCount. The
            // counters advance before the request, and onFailure undoes them if it fails.
            if (placeList.size() < totalCount) {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                pageIndex = pageIndex + 1;
                currentPage = currentPage + 1;
                loadPlaces();
            } else {
                loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
            }
        }
    };

    /**
     * handler用于处理handler.sendMessage发送的消息
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // The listener is removed on every message and re-added only for paged responses, so
            // it is never attached twice and search results never trigger load-more.
            recycler.removeOnScrollListener(loadMoreListener);
            switch (msg.what) {
                case 0:
                    recycler.addOnScrollListener(loadMoreListener);
                    break;
                case 1:
                    // A search response swaps in the search adapter before the data is parsed.
                    recycler.setAdapter(searchAdapter);
                    break;
                default:
                    break;
            }
            // The tag decides both how the page info is used and which adapter handleResponse
            // updates.
            handleResponse((String) msg.obj, msg.what);
            return false;
        }
    });

    /**
     * 处理网络请求返回的结果
     *
     * @param responseInfo 网络请求返回的数据
     */
    @SuppressLint("SetTextI18n")
    private void handleResponse(String responseInfo, int what) {
        try {
            JSONObject jsonObj = new JSONObject(responseInfo);
            int status = jsonObj.getInt("status");
            // Only status 0 carries data, and status 3 clears the list. Any other status leaves
            // all state untouched.
            if (status == 0) {
                if (what == 0) {
                    // 分页信息
                    String page = jsonObj.getString("page");
                    Gson gson = new Gson();
                    Type type = new TypeToken<PageBean>() {
                    }.getType();
                    PageBean pageBean = gson.fromJson(page, type);
                    // For example, with totalCount 25 and pageSize 10, onLoadMore keeps fetching
                    // until 25 items are loaded.
                    totalCount = pageBean.getTotalCount().intValue();
                }
                // opt returns null when the key is absent. An absent key, an empty string or an
                // empty array all leave placeList unchanged, even on page one.
                Object dataObj = jsonObj.opt("userPlaceInfoconread");
                if (null != dataObj) {
                    String data = jsonObj.getString("userPlaceInfoconread");
                    if (!"".equals(data)) {
                        Gson gson = new Gson();
                        Type type = new TypeToken<List<UserPlaceInfoconread>>() {
                        }.getType();
                        List<UserPlaceInfoconread> array = gson.fromJson(data, type);
                        if (null != array && array.size() > 0) {
                            // 搜索结果
                            if (pageIndex == 0) {
                                recycler.scrollToPosition(0);
                                placeList.clear();
                            }
                            placeList.addAll(array);

                            if (what == 0) {
                                // The footer is NORMAL once every item is loaded and INVALID
                                // otherwise. With totalCount 25, it reads INVALID after 10 and 20
                                // items and NORMAL at 25.
                                loadMoreAdapter.setLoadingState(placeList.size() == totalCount ? LoadMoreFooterAdapter.STATE_NORMAL : LoadMoreFooterAdapter.STATE_INVALID);
                            } else {
                                // Only the search path notifies its adapter here; the paged path
                                // sets the footer state instead.
                                searchAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            } else if (jsonObj.getInt("status") == 3) {
                // Status 3 empties the list. The paged footer goes to NORMAL, and in search mode
                // the current text is handed to the search footer.
                placeList.clear();
                if (what == 0) {
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_NORMAL);
                } else {
                    searchAdapter.setKeyword(searchEdit.getText().toString());
                }
            }
        } catch (JSONException e) {
            // A malformed response is only printed, leaving the list, counters and adapters as
            // they were.
            e.printStackTrace();
        }
    }
}
