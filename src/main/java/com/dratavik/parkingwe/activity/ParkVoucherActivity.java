/*
 * Shows the user's parking vouchers in three swipeable tabs (unused, used, expired), each page
 * built from the same layout with a RecyclerView and an empty-state block. initPages builds the
 * pages and adapters, links the radio buttons and the ViewPager both ways, then asks the server
 * for the list by the stored phone number. The HTTP callback hands the raw body to the handler,
 * which parses the three JSON arrays into the backing lists, notifies the adapters and puts each
 * count into its tab label. Tapping use on an unused voucher opens ParkListActivity and closes
 * this screen.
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
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.adapter.VoucherAdapter2;
import com.dratavik.parkingwe.adapter.ViewPagerAdapter;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 停车优惠券列表
 */
public class ParkVoucherActivity extends BaseActivity {

	/**
	 * Tab headers: a click moves the pager, a swipe checks the matching button, and a successful
	 * response replaces their text with a label plus count.
	 */
	@ViewInject(R.id.rb_park_voucher_unused)
	private RadioButton unusedRadio;
	@ViewInject(R.id.rb_park_voucher_used)
	private RadioButton usedRadio;
	@ViewInject(R.id.rb_park_voucher_expire)
	private RadioButton expiredRadio;

	@ViewInject(R.id.vp_list_voucher)
	private ViewPager viewPager;

	/**
	 * The three tabs share one layout, inflated three times. Position 0, 1, 2 in pageViews is also
	 * the adapter type passed to VoucherAdapter2 and the order of the radio buttons.
	 */
	private View unusedPage;
	private View usedPage;
	private View expiredPage;
	/**
	 * Empty-state views, made visible only when the server list is absent or empty; nothing here
	 * hides them again.
	 */
	private LinearLayout unusedEmptyLayout;//显示为空时的整体布局
	private LinearLayout usedEmptyLayout;
	private LinearLayout expiredEmptyLayout;
	private ImageView unusedImage;//显示为空时的图标
	private ImageView usedImage;
	private ImageView expiredImage;
	private TextView unusedText;//显示为空时的文本
	private TextView usedText;
	private TextView expiredText;

	/**
	 * One list per page; each RecyclerView gets its own VoucherAdapter2 over the matching list
	 * field below.
	 */
	private RecyclerView unusedRecyclerView;
	private RecyclerView usedRecyclerView;
	private RecyclerView expiredRecyclerView;
	private VoucherAdapter2 unusedAdapter;
	private VoucherAdapter2 usedAdapter;
	private VoucherAdapter2 expiredAdapter;

	private List<View> pageViews = new ArrayList<>();

	/**
	 * Given to the adapters at construction; the handler adds into these same list objects and
	 * then calls notifyDataSetChanged, so the fields are never reassigned.
	 */
	private List<AppVoucherInfo> unusedVouchers = new ArrayList<>();
	private List<AppVoucherInfo> usedVouchers = new ArrayList<>();
	private List<AppVoucherInfo> expiredVouchers = new ArrayList<>();

	/**
	 * The handler appends to the lists without clearing them, and this is called once, at the end
	 * of initPages.
	 */
	private void refreshList() {
		requestVoucherList();
	}

	private void initPages() {
		// Inflated with no parent; the pager adapter built from pageViews attaches them as pages.
		unusedPage = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
		usedPage = getLayoutInflater().inflate(R.layout.activity_park_collect, null);
		expiredPage = getLayoutInflater().inflate(R.layout.activity_park_collect, null);

		//空布局
		unusedEmptyLayout = (LinearLayout)unusedPage.findViewById(R.id.no_msg);
		usedEmptyLayout = (LinearLayout) usedPage.findViewById(R.id.no_msg);
		expiredEmptyLayout = (LinearLayout) expiredPage.findViewById(R.id.no_msg);
		unusedImage = (ImageView) unusedPage.findViewById(R.id.no_image);
		// All three pages use the same empty icon; only the text differs.
		unusedImage.setImageResource(R.mipmap.collect_novehicles_icon);
		usedImage = (ImageView) usedPage.findViewById(R.id.no_image);
		usedImage.setImageResource(R.mipmap.collect_novehicles_icon);
		expiredImage = (ImageView) expiredPage.findViewById(R.id.no_image);
		expiredImage.setImageResource(R.mipmap.collect_novehicles_icon);
		unusedText = (TextView)unusedPage.findViewById(R.id.no_text);
		unusedText.setText("亲，您还没有停车券哦~");
		usedText = (TextView)usedPage.findViewById(R.id.no_text);
		usedText.setText("亲，您还没有使用停车券哦~");
		expiredText = (TextView)expiredPage.findViewById(R.id.no_text);
		expiredText.setText("亲，您没有过期停车券哦~");
		//空布局结束

		unusedRecyclerView = (RecyclerView) unusedPage.findViewById(R.id.park_collect_recyclerView);
		unusedRecyclerView.setLayoutManager(new LinearLayoutManager(ParkVoucherActivity.this));
		usedRecyclerView = (RecyclerView) usedPage.findViewById(R.id.park_collect_recyclerView);
		usedRecyclerView.setLayoutManager(new LinearLayoutManager(ParkVoucherActivity.this));
		expiredRecyclerView = (RecyclerView) expiredPage.findViewById(R.id.park_collect_recyclerView);
		expiredRecyclerView.setLayoutManager(new LinearLayoutManager(ParkVoucherActivity.this));

		// Only the unused adapter gets a use listener: it opens ParkListActivity with inFlag 1 and
		// finishes this activity, so going back skips this screen.
		unusedAdapter = new VoucherAdapter2(ParkVoucherActivity.this, unusedVouchers, 0, new VoucherAdapter2
				.OnVoucherUseListener() {
			@Override
			public void onUseClick() {
				Intent intent = new Intent(ParkVoucherActivity.this, ParkListActivity.class);
				intent.putExtra("inFlag", 1);
				startActivity(intent);
				finish();
			}
		});
		unusedRecyclerView.setAdapter(unusedAdapter);
		// Types 1 and 2 get no listener.
		usedAdapter = new VoucherAdapter2(ParkVoucherActivity.this, usedVouchers, 1);
		usedRecyclerView.setAdapter(usedAdapter);
		expiredAdapter = new VoucherAdapter2(ParkVoucherActivity.this, expiredVouchers, 2);
		expiredRecyclerView.setAdapter(expiredAdapter);

		pageViews.add(unusedPage);
		pageViews.add(usedPage);
		pageViews.add(expiredPage);
		// The order of the adds above sets the page index that onPageSelected and onClick rely on.
		viewPager.setAdapter(new ViewPagerAdapter(pageViews));

		// The change listener is added after this call, so the radio buttons are driven only by
		// later page changes.
		viewPager.setCurrentItem(0);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				// Keeps the radio buttons in step when swiping; setChecked does not call the click
				// handler, so this does not feed back into setCurrentItem.
				switch (position) {
					case 0:
						unusedRadio.setChecked(true);
						break;
					case 1:
						usedRadio.setChecked(true);
						break;
					case 2:
						expiredRadio.setChecked(true);
						break;
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Requested only after the adapters exist, because the handler notifies them when data
		// arrives.
		refreshList();
	}

	/**
	 * Sends the stored phone number as a query parameter on a POST; a failure is only logged, so
	 * the tabs keep their labels and no empty view is shown.
	 */
	private void requestVoucherList() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("phone", AppPrefs.getMobile());

		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/scan/parkingVoucherList", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException arg0, String arg1) {
						LogUtils.e("request_failure=" + arg0.getExceptionCode() + ";" + arg1);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						// Parsing and every view update happen in the handler as message 0, not in
						// this callback.
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = responseInfo.result;
						handler.sendMessage(message);
					}
				});
	}

	/**
	 * Button to page index must follow the same 0, 1, 2 order as pageViews.
	 */
	@OnClick({R.id.rb_park_voucher_unused, R.id.rb_park_voucher_used, R.id.rb_park_voucher_expire})
	public void onClick(View arg0) {
		switch (arg0.getId()) {
			case R.id.rb_park_voucher_unused:
				viewPager.setCurrentItem(0);
				break;
			case R.id.rb_park_voucher_used:
				viewPager.setCurrentItem(1);
				break;
			case R.id.rb_park_voucher_expire:
				viewPager.setCurrentItem(2);
				break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_park_voucher);
		setTitle(getString(R.string.my_park_coupon));
		hideTitleLine();
		// Runs after setContentView, since the pager and radio buttons belong to this layout.
		initPages();
	}

	/**
	 * Created as a field, so it is bound to the looper of the thread that builds the activity, the
	 * main thread, where its view updates run.
	 */
	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					try {
						JSONObject responseJson = new JSONObject((String) msg.obj);
						// Only code 100 is acted on; any other code leaves the screen as it was,
						// and a missing code or bad body throws JSONException, which is printed
						// and ignored.
						int code = responseJson.getInt("code");
						switch (code) {
							case 100:// 请求成功,获取用户的停车券信息列表
								JSONObject data = responseJson.getJSONObject("data");

								// The three keys are handled alike: three items are appended, the
								// adapter is notified and the label reads 未使用(3); an empty array
								// shows the empty view and the label (0); an absent or null key
								// shows the empty view and leaves the label alone.
								if (!data.isNull("userVoucherList")) {
									// The array is read back as JSON text with optString and Gson
									// turns it into a list of AppVoucherInfo.
									List<AppVoucherInfo> infos = new Gson().fromJson(data.optString
											("userVoucherList"), new TypeToken<List<AppVoucherInfo>>() {}.getType());
									if (infos != null && infos.size() > 0) {
										unusedVouchers.addAll(infos);
										unusedAdapter.notifyDataSetChanged();
									} else {
										unusedEmptyLayout.setVisibility(View.VISIBLE);
									}
									unusedRadio.setText("未使用(" + (infos != null ? infos.size() : 0) + ")");
								} else {
									unusedEmptyLayout.setVisibility(View.VISIBLE);
								}
								// userTimeoutVoucherList fills the second tab, usedVouchers, whose
								// label is 已使用.
								if (!data.isNull("userTimeoutVoucherList")) {
									List<AppVoucherInfo> infos = new Gson().fromJson(data.optString
											("userTimeoutVoucherList"), new TypeToken<List<AppVoucherInfo>>() {}
											.getType());
									if (infos != null && infos.size() > 0) {
										usedVouchers.addAll(infos);
										usedAdapter.notifyDataSetChanged();
									} else {
										usedEmptyLayout.setVisibility(View.VISIBLE);
									}
									usedRadio.setText("已使用(" + (infos != null ? infos.size() : 0) + ")");
								} else {
									usedEmptyLayout.setVisibility(View.VISIBLE);
								}
								// expiredVoucherList fills the third tab.
								if (!data.isNull("expiredVoucherList")) {
									List<AppVoucherInfo> infos = new Gson().fromJson(data.optString
											("expiredVoucherList"), new TypeToken<List<AppVoucherInfo>>() {}.getType
											());
									if (infos != null && infos.size() > 0) {
										expiredVouchers.addAll(infos);
										expiredAdapter.notifyDataSetChanged();
									} else {
										expiredEmptyLayout.setVisibility(View.VISIBLE);
									}
									expiredRadio.setText("已过期(" + (infos != null ? infos.size() : 0) + ")");
								} else {
									expiredEmptyLayout.setVisibility(View.VISIBLE);
								}
								break;
						}

					} catch (JSONException ex) {
						ex.printStackTrace();
					}
					break;
			}
			// Returning false lets Handler go on to its own handleMessage, which by default does
			// nothing.
			return false;
		}
	});

	@Override
	protected void onDestroy() {
		// Drops queued messages so a response parsed after destruction does not reach the views.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
