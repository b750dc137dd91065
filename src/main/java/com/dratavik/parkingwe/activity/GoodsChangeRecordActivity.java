/*
 * Shows the signed-in user's redeemed voucher records in a vertical list and opens a detail screen
 * for a tapped record. Each time the screen resumes, loadRecords posts the user id to the server,
 * and the success callback passes the raw response text to messageHandler. The handler parses that
 * text, replaces records and installs a new adapter. The click listener looks up the records field
 * by position, so it uses the list from the latest accepted response. A failed request is only
 * logged, and the list shown before stays on screen.
 */
package com.dratavik.parkingwe.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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
import com.dratavik.parkingwe.adapter.GoodsChangeRecordAdapter;
import com.dratavik.parkingwe.bean.InteVoucherRecord;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 兑换记录
 */
public class GoodsChangeRecordActivity extends BaseActivity {

	@ViewInject(value = R.id.pop_car_port_RV)
	private RecyclerView recordList;
	private GoodsChangeRecordAdapter adapter;
	private List<InteVoucherRecord> records;

	/**
	 * The handler is built as a field while the activity is constructed, so it runs on the main
	 * thread and may touch views. A message with what 0 carries the response body as a String in
	 * obj. The list changes only when status is 1 and the inteVoucherRecords value is present and
	 * non-empty. Any other response, or malformed JSON, leaves the screen as it was.
	 */
	private Handler messageHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					String json = (String) msg.obj;
					JSONObject jo = new JSONObject(json);
					int status = jo.getInt("status");
					if (status == 1) {
						if (jo.opt("inteVoucherRecords") != null) {
							String voucherRecords = jo.getString("inteVoucherRecords");
							if(!"".equals(voucherRecords)){
								Gson gson = new Gson();
								// Gson turns the JSON array text into a new list that replaces
								// records, so the empty list made in initViews is dropped here.
								records = gson.fromJson(voucherRecords, new TypeToken<List<InteVoucherRecord>>() {
								}.getType());
								// A new adapter is built for each accepted response instead of
								// updating the old one, so every resume that loads data swaps in a
								// fresh adapter.
								adapter = new GoodsChangeRecordAdapter(GoodsChangeRecordActivity.this, records,
										BitmapCache.getInstance(GoodsChangeRecordActivity.this).getBitmapUtils(), new GoodsChangeRecordAdapter.ItemClickListener() {
									@Override
									public void onItemClick(View view, int position) {
										Intent i = new Intent(GoodsChangeRecordActivity.this, GoodsChangeResultActivity.class);
										// IntentFlag 1 makes GoodsChangeResultActivity read its
										// data from the serialized record extra instead of from
										// JSON string extras.
										i.putExtra("IntentFlag", 1);
										i.putExtra("VoucherRecordBean", records.get(position));
										startActivity(i);
									}
								});
								recordList.setAdapter(adapter);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Returning false lets the Handler go on to its own handleMessage, which does nothing
			// by default.
			return false;
		}
	});

	/**
	 * Sends userId as a query parameter on a POST. The callback only forwards the body to
	 * messageHandler, so all parsing and view work happens there.
	 */
	private void loadRecords(String userId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/exchangeRecord/getInteVoucherRecordByUserId", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtils.i(info.result);
						Message message = messageHandler.obtainMessage();
						message.what = 0;
						message.obj = info.result;
						messageHandler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}
				});
	}

	private void initViews() {
		setTitle(getString(R.string.change_record));
		// Starts with an empty list so records is non-null before the first response arrives.
		records = new ArrayList<InteVoucherRecord>();
		recordList.setLayoutManager(new LinearLayoutManager(this));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_car_brand);

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (messageHandler != null) {
			// A null token removes every pending callback and message still queued when the
			// activity is destroyed.
			messageHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Loading in onResume refreshes the list each time the user comes back, for example after
		// viewing a record.
		loadRecords(AppPrefs.getUserId());
	}
}
