/*
 * Lists goods linked to a car park and opens the detail screen for a tapped item. With IntentFlag
 * 1, the list is fetched from the server by ParkId and appended through handler; otherwise it is
 * taken whole from the serialized GoodsList extra. The adapter and the click listener both read
 * the goods field, so new items show after notifyDataSetChanged. A tap passes the item's id as
 * text to GoodsDetailActivity.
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
import com.dratavik.parkingwe.adapter.GoodsListAdapter;
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.view.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该界面用于显示与停车场相关的商品列表
 *
 */
public class GoodsListActivity extends BaseActivity {

	@ViewInject(value = R.id.pop_car_port_RV)
	private RecyclerView goodsList;
	private GoodsListAdapter adapter;
	/**
	 * Starts empty, and in mode 1 it only grows: each accepted response appends to it and never
	 * replaces it.
	 */
	private List<InteGoods> goods;

	private int mode;

	private Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (msg.what == 0) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					int status = jo.getInt("status");
					if (status == 1) {
						// isNull is true for a missing key and for a JSON null alike, so either
						// case leaves the list unchanged.
						if (!jo.isNull("inteGoods")) {
							String goodsJson = jo.get("inteGoods").toString();
							if(!"".equals(goodsJson)){
								List<InteGoods> tempList = new Gson().fromJson(goodsJson, new TypeToken<List<InteGoods>>() {
								}.getType());
								// Appending to the list the adapter already holds is what lets
								// notifyDataSetChanged show the new items without a new adapter.
								goods.addAll(tempList);
								if(goods.size()>0) {
									// The title is set again from ParkName once items exist. An
									// empty result changes nothing on screen.
									setTitle(getIntent().getStringExtra("ParkName"));
									adapter.notifyDataSetChanged();
								}
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return false;
		}
	});

	private void requestGoods(String parkId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parkId", parkId);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getIntegrationGoodsByParkId", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtils.i(info.result);
						Message message = handler.obtainMessage();
						message.what = 0;
						message.obj = info.result;
						handler.sendMessage(message);
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}
				});
	}

	private void initViews() {
		setTitle(getIntent().getStringExtra("ParkName"));

		goods = new ArrayList<>();

		// The request goes out before the adapter is created. Its result is handled through the
		// main-thread handler's queue, so it cannot run until onCreate returns.
		mode = getIntent().getIntExtra("IntentFlag", 0);
		if (mode == 1) {// 需要向后端发送请求来获取数据
			requestGoods(getIntent().getStringExtra("ParkId"));
		} else {
			// In any other mode the extra replaces the empty list, and the adapter below is built
			// on that list.
			goods = (List<InteGoods>) getIntent().getSerializableExtra("GoodsList");
		}
		goodsList.setLayoutManager(new LinearLayoutManager(this));
		// Draws dividers in color 0xfff0f0f0 with a size of 5 dp converted to pixels.
		goodsList.addItemDecoration(new DividerItemDecoration(this, 1,
				0xfff0f0f0, DensityUtils.dpToPx(5.0F)));
		adapter = new GoodsListAdapter(this, goods, 0, new GoodsListAdapter.OnGoodsClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent = new Intent(GoodsListActivity.this, GoodsDetailActivity.class);
				// The id is sent as a string because GoodsDetailActivity reads GoodsId with
				// getStringExtra.
				intent.putExtra("GoodsId", goods.get(position).getInteGoodsId() + "");
				startActivity(intent);
			}
		});
		goodsList.setAdapter(adapter);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pop_car_brand);

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// Removes any messages still queued when the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}
}
