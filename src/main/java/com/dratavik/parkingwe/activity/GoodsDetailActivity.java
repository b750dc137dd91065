/*
 * Shows one goods item fetched by id and lets a signed-in user go on to redeem it. On each resume,
 * requestGoodsDetail posts the GoodsId extra and hands the response body to handler. The handler
 * fills the views from the first item in the returned list and enables redeem only if the stored
 * integralSum covers the required points. The goods field set there is what the redeem click
 * passes on, and a result code of 102 from the redeem screen closes this one.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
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
import com.dratavik.parkingwe.bean.InteGoods;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品详情
 */
public class GoodsDetailActivity extends BaseActivity {

	@ViewInject(R.id.goods_detail_image)
	private ImageView goodsImage;
	@ViewInject(R.id.goods_detail_name)
	private TextView goodsName;
	@ViewInject(R.id.goods_detail_cash_coupon)
	private TextView cashCouponText;
	@ViewInject(R.id.good_detail_require_points)
	private TextView requirePointsText;
	@ViewInject(R.id.good_detail_validity)
	private TextView validityText;
	@ViewInject(R.id.good_detail_descr)
	private TextView descrText;
	@ViewInject(R.id.good_detail_redeem)
	private Button redeemButton;

	private BitmapUtils bitmapUtils;// 用于加载并显示图片

	/**
	 * Set only by the handler, from the first returned item.
	 */
	private InteGoods goods;

	/**
	 * A logged-in user goes to GoodsChangeActivity with the goods, started for a result with
	 * request code 100. Anyone else is sent to LoginActivity, and the page reloads on return
	 * because loading happens in onResume.
	 */
	View.OnClickListener redeemClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.good_detail_redeem:// 立即兑换
					if (AppPrefs.isLoggedIn()) {
						Intent intent = new Intent(GoodsDetailActivity.this, GoodsChangeActivity.class);
						intent.putExtra("InteGoodsBean", goods);
						startActivityForResult(intent, 100);
					} else {// 跳转到登录界面
						startActivity(new Intent(GoodsDetailActivity.this, LoginActivity.class));
					}
					break;
			}
		}
	};
	private Handler handler = new Handler(new Handler.Callback() {

		@SuppressLint("SetTextI18n")
		@Override
		public boolean handleMessage(Message msg) {
			// A message with what 0 carries the response body. Only status 1 with an inteGoods
			// value present and non-empty is used, and JSON errors are printed and otherwise
			// ignored.
			if (msg.what == 0) {
				try {
					JSONObject jo = new JSONObject((String) msg.obj);
					int status = jo.getInt("status");
					if (status == 1) {
						if (jo.opt("inteGoods") != null) {
							// get(...).toString() turns the JSON array back into text for Gson.
							String goodsJson = jo.get("inteGoods").toString();
							if(!"".equals(goodsJson)){
								List<InteGoods> goodsList = new Gson().fromJson(goodsJson, new TypeToken<List<InteGoods>>() {
								}.getType());
								if (goodsList == null || goodsList.isEmpty()) {
									// No goods to pass on, so redeeming would open the confirm screen with none.
									redeemButton.setEnabled(false);
									return false;
								}
								// Only the first item is shown, even when the server returns
								// several.
								goods = goodsList.get(0);

								bitmapUtils.display(goodsImage, goods.getInteGoodsPicLink());
								goodsName.setText(goods.getInteGoodsName());
								cashCouponText.setText(goods.getInteGoodsDescr());
								requirePointsText.setText(goods.getInteGoodsRequirePoints() + "积分");
								validityText.setText("有效期：" + goods.getInteGoodsDateStart() + "-" + goods.getInteGoodsDateEnd());
								descrText.setText(goods.getInteGoodsDetail());

								// For a guest the button keeps its layout text and state, and a
								// click then leads to login.
								if (AppPrefs.isLoggedIn()) {
									int integralSum = PrefsUtils.getInt("integralSum", 0);
									// The button is enabled when integralSum minus the required
									// points is zero or more, and integralSum counts as 0 when not
									// stored. For example, 300 against 500 gives -200, which
									// disables the button and shows integral_deficiency. 500
									// against 500 gives 0, which enables it and shows redeem_now.
									redeemButton.setEnabled(integralSum - goods.getInteGoodsRequirePoints() < 0 ? false : true);
									redeemButton.setText(integralSum - goods.getInteGoodsRequirePoints() < 0 ? getString(R.string.integral_deficiency)
											: getString(R.string.redeem_now));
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

	private void initViews() {
		setTitle(getString(R.string.goods_detail));

		bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
		redeemButton.setOnClickListener(redeemClickListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 102 is checked whatever the request code. Any other result leaves this screen open, and
		// onResume reloads it.
		if (resultCode == 102) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_detail);

		initViews();
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			// A null token removes every pending callback and message still queued when the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	/**
	 * 加载商品详情
	 */
	private void requestGoodsDetail(String goodsId) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("inteGoodsId", goodsId);
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/integrationGood/getIntegrationGoodsById", params,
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

	private void loadGoodsFromExtras() {
		requestGoodsDetail(getIntent().getStringExtra("GoodsId"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching in onResume repeats the points check after the user returns from login or
		// redemption.
		loadGoodsFromExtras();// 加载商品详细信息
	}
}
