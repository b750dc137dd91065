/*
 * Pages through the user's recharge log from the server (type 1, 15 records a page) in a
 * swipe-to-refresh RecyclerView wrapped in a load-more footer adapter. refresh starts again at
 * page 1, and scrolling to the end asks for the next page while fewer records are loaded than the
 * server's total. Responses go through the handler, which reads pageData and data, replacing the
 * list for the first page and appending for later pages. The list reloads on the
 * recharge_list_refresh broadcast and in onResume when a stored status name has changed; tapping a
 * row opens its details.
 */
package com.dratavik.parkingwe.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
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
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.RechargeRecordAdapter;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.RechargeInfoBean;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.view.DividerItemDecoration;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录
 */
public class RechargeRecordActivity extends BaseActivity {

	//初始化列表相关
	@ViewInject(R.id.no_msg)
	private LinearLayout emptyLayout;//显示为空时的整体布局
	@ViewInject(R.id.no_text)
	private TextView emptyText;//显示为空时的文本
	@ViewInject(R.id.swipe_refresh)
	private SwipeRefreshLayout swipeRefresh;
	@ViewInject(R.id.recycler_view)
	private RecyclerView recyclerView;
	private RechargeRecordAdapter adapter;
	private LoadMoreFooterAdapter loadMoreAdapter;
	/**
	 * The same list is read by the adapter and filled by the handler; it is cleared only when a
	 * first-page response arrives.
	 */
	private List<RechargeInfoBean> records;

	/**
	 * pageIndex is the 0-based page count past the first and currentPage the 1-based page sent;
	 * every change moves both, so currentPage is always pageIndex + 1.
	 */
	private int pageIndex;
	/**
	 * Server total taken from pageData, updated only when a non-empty page arrives.
	 */
	private int totalCount;
	private int currentPage;
	/**
	 * Status name of the first record on the latest non-empty page, or of the last tapped row;
	 * onResume compares it with the stored name.
	 */
	private String statusName;
	private RechargeRefreshReceiver logReceiver = new RechargeRefreshReceiver();

	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
		@Override
		public void onRefresh() {
			refresh();
		}
	};

	private LoadMoreScrollListener loadMoreListener = new LoadMoreScrollListener() {
		@Override
		public void onLoadMore() {
			// With totalCount 40 and 30 records loaded, page 3 is requested; once 40 or more are
			// loaded the footer shows the end state instead.
			if (records.size() < totalCount) {
				loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
				pageIndex++;
				currentPage++;
				requestRecords();
			} else {
				loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_END);
			}
		}
	};

	private void requestRecords() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", AppPrefs.getUserId());
		params.addQueryStringParameter("type", "1");
		// currentPage goes out as a string page number, with a fixed page size of 15.
		params.addQueryStringParameter("currentPage", currentPage + "");
		params.addQueryStringParameter("pageSize", "15");

		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.secondPath + "/walletBalance/getLog", params, new
				RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException e, String s) {
						LogUtils.e("request_failure=" + e.getExceptionCode() + ";" + s);
						// Rolls back the page step taken in onLoadMore so the next scroll asks for
						// the same page; a failed first page leaves the counters at 0 and 1.
						if (pageIndex > 0) {
							pageIndex--;
							currentPage--;
						}
						// The footer is reset and a running swipe refresh stops, so the user can
						// try again.
						loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
						if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
							swipeRefresh.setRefreshing(false);
						}
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						Message msg = handler.obtainMessage();
						msg.what = 0;
						msg.obj = responseInfo.result;
						handler.sendMessage(msg);
					}
				});
	}

	private void refresh() {
		pageIndex = 0;
		currentPage = 1;
		requestRecords();
	}

	private void initView() {
		emptyText.setText("亲，您暂无充值记录哦~");
		swipeRefresh.setOnRefreshListener(refreshListener);
		records = new ArrayList<>();
		adapter = new RechargeRecordAdapter(this, records, new RechargeRecordAdapter.RechargeRecordClickListener() {
			@Override
			public void onItemClick(View v, int position) {
				// Remembers the tapped row's status name for the onResume comparison.
				statusName = records.get(position).getStatusName();
				Intent intent = new Intent(RechargeRecordActivity.this, RechargeWithDrawDetailsActivity.class);
				// The record id goes as a string extra, along with refreshId 2.
				intent.putExtra("LogId",records.get(position).getId()+"");
				intent.putExtra("refreshId",2);
				startActivity(intent);
			}
		});
		//统一设置底部是否loading
		loadMoreAdapter = new LoadMoreFooterAdapter(adapter);
		// The RecyclerView gets the footer wrapper, not the record adapter, so the loading row
		// sits after the records.
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		recyclerView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL));
		recyclerView.setAdapter(loadMoreAdapter);
		recyclerView.addOnScrollListener(loadMoreListener);

		// Loads page 1 first, then registers the receiver whose broadcast reloads from page 1.
		refresh();
		//注册刷新广播
		new BroadcastHelper().registerActionReceiver(this, "recharge_list_refresh", logReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.swiperefresh_recycler);
		setTitle("充值记录");
		initView();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in initView.
		unregisterReceiver(logReceiver);
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						JSONObject jsonObject = new JSONObject((String) msg.obj);
						// Only status 0 is handled. The list is read only when "data" is present,
						// is not null and is not an empty string.
						int code = jsonObject.getInt("status");
						switch (code) {
							case 0:
								String pageData = jsonObject.getString("pageData");
								// pageData is parsed before data; a missing pageData throws
								// JSONException, which skips the rest but still reaches the
								// refresh stop below.
								PageBean pageBean = new Gson().fromJson(pageData, new TypeToken<PageBean>() {}
										.getType());
								if (!jsonObject.isNull("data")) {
									String data = jsonObject.getString("data");
									if (!"".equals(data)) {
										List<RechargeInfoBean> list = new Gson().fromJson(data, new
												TypeToken<List<RechargeInfoBean>>() {}.getType());
										// An empty first page clears the list and shows the empty
										// view; a non-empty page hides it, replaces the list if it
										// is page 1 and otherwise appends.
										if (list.size() == 0) {
											if (pageIndex == 0) {
												records.clear();
												loadMoreAdapter.notifyDataSetChanged();
											}
											emptyLayout.setVisibility(View.VISIBLE);
										} else {
											if (emptyLayout.getVisibility() == View.VISIBLE) {
												emptyLayout.setVisibility(View.GONE);
											}
											if (pageIndex == 0) {
												records.clear();
											}
											totalCount = pageBean.getTotalCount();
											statusName = list.get(0).getStatusName();
											records.addAll(list);
											//设置底部状态
											loadMoreAdapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
										}
									}
								}
								break;
						}
					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					// Runs after both success and JSONException, so the swipe indicator stops for
					// every response.
					if (swipeRefresh != null && swipeRefresh.isRefreshing()) {
						swipeRefresh.setRefreshing(false);
					}
					break;
			}
			return false;
		}
	});

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads only when the stored withdraw_name is non-empty and differs from statusName; an
		// empty or matching value keeps the current list.
		String name = PrefsUtils.getString("withdraw_name", "");
		if (!name.equals("") && !name.equals(statusName)) {
			refresh();
		}
	}

	/**
	 * Any broadcast on the registered action reloads the list from page 1.
	 */
	private class RechargeRefreshReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	}
}
