/*
 * Shows one redeemable goods item passed in the intent and redeems it on a button press. onCreate
 * runs initView before showGoodsInfo, which needs bitmapUtils to load the thumbnail and then fills
 * the texts and wires the button. The button posts the user id and goods id to the server; a
 * success opens GoodsChangeResultActivity with the returned JSON and finishes this screen.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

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
import com.dratavik.parkingwe.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GoodsChangeActivity extends BaseActivity {

	@ViewInject(R.id.good_change_image)
	private ImageView goodsImage;
	@ViewInject(R.id.good_change_name)
	private TextView nameView;
	@ViewInject(R.id.good_change_coupon)
	private TextView couponView;
	@ViewInject(R.id.good_change_validity)
	private TextView validityView;
	@ViewInject(R.id.good_change_points)
	private TextView pointsView;
	@ViewInject(R.id.good_change_integral)
	private TextView integralView;
	@ViewInject(R.id.good_change_button)
	private Button exchangeButton;
	/**
	 * Taken from the shared BitmapCache in initView and used to load the goods thumbnail.
	 */
	private BitmapUtils bitmapUtils;


	private void exchangeGoods(String id) {
		RequestParams params = new RequestParams();
		// The user id comes from stored preferences and is sent together with the goods id as
		// query parameters.
		params.addQueryStringParameter("userId", AppPrefs.getUserId());
		params.addQueryStringParameter("inteGoodsId", id);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/exchangeRecord/exchangeIntegrationGoods",
				params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException networkError, String str) {
						// Network failures are logged and shown as a generic failure toast.
						LogUtils.e("request_failure=" + networkError.getExceptionCode() + ";" + str);
						ToastUtils.showText("兑换失败");
					}

					@Override
					public void onSuccess(ResponseInfo<String> result) {
						LogUtils.i(result.result);
						try {
							JSONObject jsonBean = new JSONObject(result.result);
							int status = jsonBean.getInt("status");
							// Success here is status 1. The goods, voucher record and seller
							// objects are passed on as JSON strings, result code 102 is set for
							// the calling screen, and this screen finishes; any other status shows
							// the server's message.
							if (status == 1) {
								Intent intent = new Intent(GoodsChangeActivity.this, GoodsChangeResultActivity.class);
								intent.putExtra("GoodsJson", jsonBean.getString("inteGoods"));
								intent.putExtra("VoucherRecordJson", jsonBean.getString("inteVoucherRecord"));
								intent.putExtra("SellerJson", jsonBean.getString("inteSeller"));
								startActivity(intent);
								setResult(102);
								finish();
							} else {
								//兑换失败
								ToastUtils.showText(jsonBean.getString("message"));
							}
						} catch (JSONException e) {
							// A malformed reply is only printed, with no message to the user.
							e.printStackTrace();
						}
					}
				});
	}

	@SuppressLint("SetTextI18n")
	private void showGoodsInfo() {
		// The item must arrive as a serializable extra under InteGoodsBean; it is final so the
		// click handler can read its id.
		final InteGoods beans = (InteGoods)getIntent().getSerializableExtra("InteGoodsBean");
		bitmapUtils.display(goodsImage,beans.getInteGoodsThumbLink());
		nameView.setText(beans.getInteGoodsName());
		couponView.setText(beans.getInteGoodsDescr());
		pointsView.setText(beans.getInteGoodsRequirePoints() + "积分");
		validityView.setText("有效期：" + beans.getInteGoodsDateStart() + "-" + beans.getInteGoodsDateEnd());
		// Remaining points come from stored integralSum, 0 when absent.
		integralView.setText("(剩余" + PrefsUtils.getInt("integralSum",0) + "积分)");

		exchangeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The numeric id is turned into a string by concatenation.
				exchangeGoods("" + beans.getInteGoodsId());
			}
		});

	}

	private void initView() {
		setTitle(getString(R.string.confirm_redeem));
		bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_change);
		// initView must run first because showGoodsInfo uses bitmapUtils.
		initView();
		showGoodsInfo();
	}

}
