/*
 * Shows the user's points balance and a paged list of point records. The list refills from page 1
 * on every onResume. requestDetails posts the current page to the server. On success it sets the
 * balance text, appends the rows to records, stores totalCount and sends message 0 to handler,
 * which switches between the empty view and the list. Scrolling to the end asks for the next page
 * only while fewer records are held than totalCount. The same records list is read by the adapter
 * and written by the callbacks.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.IntegrationRecordAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.UserAppuserIntergration;
import com.dratavik.parkingwe.bean.UserIntegralDetail;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 积分明细
 *
 */

public class IntegralDetailActivity extends BaseActivity {
    @ViewInject(R.id.no_msg)
    private LinearLayout noMsgLayout;
    @ViewInject(R.id.no_image)
    private ImageView noImage;
    @ViewInject(R.id.no_text)
    private TextView noText;
    @ViewInject(R.id.integral)
    private TextView integralText;
    @ViewInject(R.id.recharge_list)
    private RecyclerView rechargeList;

    /**
     * The same list instance is handed to detailAdapter in initView. Rows added or cleared here
     * are therefore what the RecyclerView shows.
     */
    private List<UserAppuserIntergration> records;
    private IntegrationRecordAdapter detailAdapter;
    private LoadMoreFooterAdapter loadMoreAdapter;

    /**
     * Copied from the page info of every successful response and compared with records.size() to
     * decide whether another page exists. With 25 records at 10 per page, pages 1 to 3 are loaded
     * (10, 20, then 25 rows) before the footer is set to STATE_END.
     */
    private Long totalCount;
    /**
     * 当前页
     */
    private int currentPage = 1;

    /**
     * Message 0 is sent only after a successful parse. An empty result shows the no-data layout;
     * otherwise the layout is hidden and the footer leaves its loading state.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 0) {
                if (records.size() == 0) {
                    noMsgLayout.setVisibility(View.VISIBLE);
                } else {
                    noMsgLayout.setVisibility(View.GONE);
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
                }
            }
            return false;
        }
    });

    /**
     * Requests page currentPage (1-based, 10 rows per page) and appends its rows to records.
     * Nothing is cleared here. A network failure or a code other than 100 steps a load-more page
     * back so it is asked for again, and the footer keeps whatever state it had.
     */
    private void requestDetails() {
        RequestParams params = new RequestParams();
        params.addQueryStringParameter("userId", AppPrefs.getUserId());
        params.addQueryStringParameter("pageSize", "10");
        params.addQueryStringParameter("currentPage", currentPage + "");
        // Captures the page this request is for, so the callbacks can tell whether currentPage has
        // moved since. If onResume reset it to 1 in the meantime, the failure rollback is skipped.
        final int requestedPage = currentPage;
        HttpUtils httpUtils = new HttpUtils();
        httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/gift/getMyIntegralRecord",
                params,
                new RequestCallBack<String>() {

                    @Override
                    public void onFailure(HttpException e, String s) {
                        LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
                        // Page 1 is never stepped back. A failed page 3, with currentPage still 3,
                        // makes it 2 again, so the next load-more asks for 3 once more.
                        if (requestedPage > 1 && currentPage == requestedPage) {
                            currentPage = requestedPage - 1;
                        }
                    }

                    @SuppressLint("SetTextI18n")
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.i(responseInfo.result);
                        try {
                            JSONObject jsonObject = new JSONObject(responseInfo.result);
                            // The int code is turned into a string before being compared with
                            // "100".
                            String code = jsonObject.getInt("code") + "";
                            if ("100".equals(code)) {
                                String userIntegralDetailStr = jsonObject.getString("data");
                                Gson gson = new Gson();
                                UserIntegralDetail userIntegralDetail = gson.fromJson(userIntegralDetailStr,
                                        new TypeToken<UserIntegralDetail>() {
                                        }.getType());
                                // The balance shown is refreshed from every successful page, not
                                // only the first.
                                integralText.setText(userIntegralDetail.getAppuserInfoSurpulsBalance().toString());
                                records.addAll(userIntegralDetail.gettUserAppuserIntergration());
                                PageBean pageBean = userIntegralDetail.getPage();
                                totalCount = pageBean.getTotalCount().longValue();
                                handler.sendEmptyMessage(0);
                            } else if (requestedPage > 1 && currentPage == requestedPage) {
                                currentPage = requestedPage - 1;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    private void initView() {
        setTitle("积分明细");
        noImage.setImageResource(R.mipmap.not_available_icon);
        noText.setText("亲，暂无明细哦~");
        records = new ArrayList<>();
        detailAdapter = new IntegrationRecordAdapter(this, records, R.layout.bsj_recharge_details_adapter);
        // The footer adapter wraps the record adapter, and the RecyclerView is given the wrapper.
        // Loading and end states are therefore set on loadMoreAdapter.
        loadMoreAdapter = new LoadMoreFooterAdapter(detailAdapter);
        rechargeList.setAdapter(loadMoreAdapter);
        rechargeList.setLayoutManager(new LinearLayoutManager(this));
        rechargeList.addOnScrollListener(new LoadMoreScrollListener() {
            @Override
            public void onLoadMore() {
                // totalCount is the server's total row count; records.size() counts the rows
                // already appended.
                if (records.size() < totalCount) {
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
                    // Incremented before the call because requestDetails reads currentPage when it
                    // builds the query.
                    currentPage += 1;
                    requestDetails();
                } else {
                    loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bsj_recharge_details);
        initView();
    }


    @Override
    protected void onDestroy() {
        if (handler != null) {
            // Drops any pending message 0 so the handler doesn't touch views after the activity is
            // gone.
            handler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, and reloads the list
        // from the first page.
        records.clear();
        currentPage = 1;
        // Notifies right after the clear so the old rows disappear before the first page comes
        // back.
        loadMoreAdapter.notifyDataSetChanged();
        requestDetails();
    }
}
