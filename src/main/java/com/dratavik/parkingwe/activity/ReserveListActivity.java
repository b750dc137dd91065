/*
 * Shows a banner carousel above a paged list of reservable parking areas near the user's location.
 * onCreate builds the RecyclerView behind a load-more footer adapter and starts two requests,
 * loadBanners and loadParkingList. Both callbacks report back through the handler: message 0
 * parses a list page, and message 4 builds banner views and, for more than one page, starts
 * auto-scrolling. Further pages are fetched by a scroll listener that stays attached only while
 * fewer items are held than the server's total. onDestroy stops the auto-scroll thread and drops
 * pending handler messages.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.adapter.LoadMoreFooterAdapter;
import com.dratavik.parkingwe.adapter.ReserveListAdapter;
import com.dratavik.parkingwe.bean.ActivityInfoBean;
import com.dratavik.parkingwe.bean.PageBean;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.view.BannerViewPager;
import com.dratavik.parkingwe.view.LoadMoreScrollListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Des：预约订车位
 */
public class ReserveListActivity extends BaseActivity {

	@ViewInject(R.id.banner_view_paper)
	private BannerViewPager bannerViewPager;
	private RecyclerView recyclerView;
	private LoadMoreFooterAdapter adapter;
	@ViewInject(R.id.no_msg)
	private LinearLayout noMsgLayout;
	@ViewInject(R.id.no_image)
	private ImageView noImage;
	@ViewInject(R.id.no_text)
	private TextView noText;

	private BitmapUtils bitmapUtils;
	private List<View> bannerViews;// Banner列表
	private List<ReservedParkingAreaInfo> parkingAreas = new ArrayList<>();

	/**
	 * Paging state sent with every list request. currentPage starts at 1, grows as more pages
	 * are requested and steps back when such a request fails.
	 */
	private int type = 2;
	private int pageSize = 10;
	/**
	 * totalCount comes from the page object of each successful response and decides whether the
	 * load-more listener stays attached.
	 */
	private int totalCount = 0;
	private int currentPage = 1;
	/**
	 * regionId "0", type 2 and pageSize 10 are sent unchanged with every list request.
	 */
	private String regionId = "0";

	/**
	 * Active banners from the server. When there are at least two, the first two are appended
	 * again at the end so the pager can wrap.
	 */
	private List<ActivityInfoBean> bannerList = new ArrayList<>();
	/**
	 * Time of the last page selection; the auto-scroll thread advances only after 3000 ms without
	 * one.
	 */
	private long lastSwitchTime = 0;
	/**
	 * volatile because the auto-scroll thread polls it while onDestroy clears it on the main
	 * thread.
	 */
	private volatile boolean autoScroll = true;

	/**
	 * Creates one full-width page for the carousel and appends it to bannerViews. A null
	 * bannerInfo gives the local default image with no click action.
	 */
	private void addBannerView(final ActivityInfoBean bannerInfo) {
		ImageView imageView = new ImageView(ReserveListActivity.this);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		if (bannerInfo != null) {
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty detail URL leaves the banner inert; otherwise WebActivity opens the
					// URL with flag 100.
					if (!"".equals(bannerInfo.getActivityDetailsUrl())) {
						Intent intent = new Intent(ReserveListActivity.this, WebActivity.class);
						intent.putExtra("WebFlags", 100);// Web标识
						intent.putExtra("WebParams", bannerInfo.getActivityDetailsUrl());// Web地址
						startActivity(intent);
					}
				}
			});
		}

		if (bannerInfo != null) {
			BitmapDisplayConfig config = new BitmapDisplayConfig();
			// The default image also stands in when the remote image fails to load.
			config.setLoadFailedDrawable(getResources().getDrawable(R.mipmap.vip_banner));
			bitmapUtils.display(imageView, bannerInfo.getActivityImageUrl(), config);
		} else {
			imageView.setImageDrawable(getResources().getDrawable(R.mipmap.vip_banner));
		}

		bannerViews.add(imageView);
	}

	/**
	 * Des:Banner条处理
	 */
	private void loadBanners(final String bannerType) {
		// The banner type doubles as the handler message code. Every outcome, including failure
		// and bad JSON, posts message 4 for type "4", so the carousel is always built and falls
		// back to the default image when needed.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("type", bannerType);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/activity/getActivityList.do", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				handler.sendEmptyMessage(Integer.parseInt(bannerType));
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				JSONObject object;
				try {
					object = new JSONObject(responseInfo.result);
					// The banner list is filled only when status is 0 and the list is present.
					// Otherwise the message is still sent so the default banner is shown.
					if (object.getInt("status") == 0 && !object.isNull("activityInfoList")) {
						String adString = object.get("activityInfoList").toString();

						Gson gson = new Gson();
						List<ActivityInfoBean> adList = gson.fromJson(adString, new TypeToken<List<ActivityInfoBean>>() {
						}.getType());

						for (int i = 0; i < adList.size(); i++) {
							// Only entries with activity status 1 are kept.
							if (adList.get(i).getActivityStatus() == 1) {
								bannerList.add(adList.get(i));
							}
						}
						// With three banners A, B, C the list becomes A, B, C, A, B. That gives
						// five pages, where page 0 and page 3 both show A and page 4 matches page
						// 1, which lets pageChangeListener jump between them unseen.
						if (bannerList.size() > 1) {
							bannerList.add(bannerList.get(0));
							bannerList.add(bannerList.get(1));
						}
						handler.sendEmptyMessage(Integer.parseInt(bannerType));

					} else {
						handler.sendEmptyMessage(Integer.parseInt(bannerType));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(Integer.parseInt(bannerType));
				}
			}
		});
	}

	/**
	 * 向服务端请求数据
	 */
	private void loadParkingList() {
		// Index 0 of the location array is sent as lat and index 1 as lng.
		double[] location = MapManager.getInstance().getLocationOrDefault();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("lng", "" + location[1]);
		params.addQueryStringParameter("lat", "" + location[0]);
		params.addQueryStringParameter("city", AppPrefs.getLocationCity());
		params.addQueryStringParameter("regionId", regionId);
		params.addQueryStringParameter("type", "" + type);
		params.addQueryStringParameter("pageSize", "" + pageSize);
		params.addQueryStringParameter("currentPage", "" + currentPage);
		params.addQueryStringParameter("operateType", "2");

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/getParkingList", params, new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
				// A failed first page leaves currentPage at 1 and the footer untouched. A failed
				// later page undoes the increment from onLoadMore, so the next scroll asks for the
				// same page again.
				if (currentPage > 1) {
					currentPage--;
					adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
				}
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);

				// Parsing is handed to the handler as message 0, carrying the raw response body.
				Message message = handler.obtainMessage();
				message.what = 0;
				message.obj = responseInfo.result;
				handler.sendMessage(message);
			}
		});
	}

	/**
	 * 请求数据
	 */
	private void loadData() {
		loadBanners("4");
		loadParkingList();
	}

	/**
	 * Des:初始化界面
	 */
	private void initView() {
		setTitle(getString(R.string.vip_reserve_park));
		bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();

		bannerViews = new ArrayList<>();

		recyclerView = (RecyclerView) findViewById(R.id.reserve_list_rv);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));

		// Items are held in parkingAreas, which parseParkingList appends to; the footer adapter
		// wraps the list adapter to add the loading row.
		ReserveListAdapter mAdapter = new ReserveListAdapter(this, parkingAreas);
		adapter = new LoadMoreFooterAdapter(mAdapter);
		recyclerView.setAdapter(adapter);
	}

	/**
	 * Des:解析车位
	 */
	private void parseParkingList(String obj) {
		JSONObject object = null;
		try {
			object = new JSONObject(obj);
			if (object.getInt("status") == 0) {
				String pageStr = object.getString("page");
				Gson gSon = new Gson();
				PageBean page = gSon.fromJson(pageStr, new TypeToken<PageBean>() {
				}.getType());
				// totalCount is refreshed from every successful page.
				totalCount = page.getTotalCount();

				if (object.opt("parkingInfoList") != null) {
					JSONArray jsonArray = object.optJSONArray("parkingInfoList");
					if (jsonArray != null && jsonArray.length() > 0) {
						Gson gson = new Gson();
						List<ReservedParkingAreaInfo> parkingInfos = gson.fromJson(jsonArray.toString(), new TypeToken<List<ReservedParkingAreaInfo>>() {
						}.getType());
						parkingAreas.addAll(parkingInfos);
						// With totalCount 25 and pageSize 10, the listener stays attached after 10
						// and 20 items and is removed once the third page brings the count to 25.
						// Removing it before adding keeps a single listener attached across pages.
						if (parkingAreas.size() < totalCount) {
							recyclerView.removeOnScrollListener(scrollListener);
							recyclerView.addOnScrollListener(scrollListener);
							adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
						} else {
							recyclerView.removeOnScrollListener(scrollListener);
							adapter.setLoadingState(LoadMoreFooterAdapter.STATE_NORMAL);

						}
					}
				}
			} else if (object.getInt("status") == 401) {
				// Status 401 shows the empty-state layout with a message that the city has no
				// reservation service.
				adapter.setLoadingState(LoadMoreFooterAdapter.STATE_INVALID);
				noImage.setImageResource(R.mipmap.collect_novehicles_icon);
				noText.setText("亲，您所在的城市暂无预定车位服务~");
				noMsgLayout.setVisibility(View.VISIBLE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
		@Override
		public void onPageScrollStateChanged(int state) {
			// Once scrolling stops on a duplicate edge page, the pager jumps without animation to
			// the matching real page: page 0 goes to count - 2, and the last page goes to 1.
			if (state == ViewPager.SCROLL_STATE_IDLE) {
				int currentItem = bannerViewPager.getCurrentItem();
				int count = bannerViewPager.getAdapter().getCount();
				if (2 > count)
					return;
				if (currentItem == 0) {
					bannerViewPager.setCurrentItem(count - 2, false);
				} else if (count - 1 == currentItem) {
					bannerViewPager.setCurrentItem(1, false);
				}
			}
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// Every selection, manual or automatic, resets the idle timer used by the auto-scroll
			// thread.
			lastSwitchTime = System.currentTimeMillis();
		}
	};

	private void startAutoScroll() {
		// uiHandler is built while the thread object is constructed on the calling thread, here
		// the main thread. As a result, setCurrentItem runs on the UI looper rather than inside
		// run.
		new Thread() {
			Handler uiHandler = new Handler(new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					bannerViewPager.setCurrentItem(msg.what);
					return false;
				}
			});

			@Override
			public void run() {
				while (autoScroll) {
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// The loop checks every 100 ms. After 3000 ms idle it posts the next index
					// modulo the page count, and the resulting onPageSelected resets
					// lastSwitchTime, so each idle period leads to one advance.
					if (System.currentTimeMillis() - lastSwitchTime > 3000) {
						int wantPosition = (bannerViewPager.getCurrentItem() + 1) % bannerViewPager.getAdapter().getCount();
						uiHandler.sendEmptyMessage(wantPosition);
					}
				}
			}
		}.start();
	}

	private LoadMoreScrollListener scrollListener = new LoadMoreScrollListener() {
		@Override
		public void onLoadMore() {
			// currentPage is increased before the request, and the failure callback steps it back.
			adapter.setLoadingState(LoadMoreFooterAdapter.STATE_LOADING);
			currentPage++;
			loadParkingList();
		}
	};

	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					parseParkingList((String) msg.obj);
					break;
				// Matches the banner type "4" passed from loadData. Zero banners yield one default
				// page. The carousel starts at page 1 and auto-scrolls only when more than one
				// page exists, since page 0 is the wrapped duplicate.
				case 4: {
					LogUtils.e("banner_list.size()=" + bannerList.size());
					if (bannerList != null && bannerList.size() > 0) {
						if (1 == bannerList.size()) {
							addBannerView(bannerList.get(0));

						} else {
							for (int i = 0; i < bannerList.size(); i++) {
								addBannerView(bannerList.get(i));
							}
						}
					} else {
						addBannerView(null);
					}
					bannerViewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
					ViewPagerAdapter bannerAdapter = new ViewPagerAdapter(bannerViews);
					bannerViewPager.setAdapter(bannerAdapter);
					bannerViewPager.addOnPageChangeListener(pageChangeListener);
					if (bannerViews.size() > 1) {
						bannerViewPager.setCurrentItem(1);
						startAutoScroll();
					}
				}
				break;
			}
			return false;
		}
	});

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_list);
		initView();
		loadData();
	}

	@Override
	protected void onDestroy() {
		// 停止Banner自动轮播线程
		autoScroll = false;
		// Removing pending messages stops late network results from reaching the views after the
		// activity is destroyed.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
