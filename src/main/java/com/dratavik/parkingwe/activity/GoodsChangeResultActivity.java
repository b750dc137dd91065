/*
 * Shows one redeemed goods voucher: the goods, its code and QR image, the seller, the points paid
 * and the order details. It then checks the seller's car park to decide whether the reserve button
 * works. onCreate runs initData before fillViews, because fillViews branches on mode and draws
 * images with bitmapUtils, and initData sets both. In mode 1 the data comes from a serialized
 * voucher record, and the views are dimmed and greyed when its status is not "1". Otherwise three
 * JSON strings from the intent are parsed into goods, voucher and seller objects, and both
 * branches end by calling loadParkDetails with the seller's park id.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.bitmap.callback.BitmapLoadFrom;
import com.lidroid.xutils.bitmap.callback.DefaultBitmapLoadCallBack;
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
import com.dratavik.parkingwe.bean.InteSeller;
import com.dratavik.parkingwe.bean.InteVoucherRecord;
import com.dratavik.parkingwe.bean.ParkDetailsInfo;
import com.dratavik.parkingwe.location.BitmapCache;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.ImageCompressor;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商品兑换结果
 *
 */
public class GoodsChangeResultActivity extends BaseActivity {

	@ViewInject(value = R.id.good_change_result_image)
	private ImageView goodsImage;
	@ViewInject(value = R.id.good_change_result_name)
	private TextView goodsName;
	@ViewInject(value = R.id.good_change_result_coupon)
	private TextView couponText;
	@ViewInject(value = R.id.good_change_result_validity)
	private TextView validityText;
	@ViewInject(value = R.id.good_change_result_qr_code)
	private ImageView qrCodeImage;
	@ViewInject(value = R.id.good_change_result_change_code)
	private TextView changeCodeText;
	@ViewInject(value = R.id.good_change_result_business_name)
	private TextView businessNameText;
	@ViewInject(value = R.id.good_change_result_business_address)
	private TextView businessAddressText;
	@ViewInject(value = R.id.good_change_result_goods_price)
	private TextView goodsPriceText;
	@ViewInject(value = R.id.good_change_result_actual_payment)
	private TextView actualPaymentText;
	@ViewInject(value = R.id.good_change_result_order_id)
	private TextView orderIdText;
	@ViewInject(value = R.id.good_change_result_order_time)
	private TextView orderTimeText;
	@ViewInject(value = R.id.good_change_result_reserve_button)
	private Button reserveButton;
	@ViewInject(value = R.id.good_change_result_success)
	private LinearLayout successLayout;
	@ViewInject(value = R.id.good_change_result_status)
	private ImageView statusImage;

	/**
	 * Shared image loader taken from BitmapCache. It must be set in initData before fillViews uses
	 * it.
	 */
	private BitmapUtils bitmapUtils;

	/**
	 * Holds the IntentFlag extra, which is 0 when absent. The value 1 selects the record-based
	 * path in fillViews and the order_detail title.
	 */
	private int mode;

	/**
	 * mode == 1：代表从兑换记录界面跳转过来
	 */
	private void initData() {
		mode = getIntent().getIntExtra("IntentFlag", 0);
		// The title follows mode: 1 shows order_detail, and the default 0 shows change_results.
		setTitle(getString(mode == 1 ? R.string.order_detail : R.string.change_results));
		bitmapUtils = BitmapCache.getInstance(this).getBitmapUtils();
	}

	/**
	 * Posts the park id with the current or default location and operateType 2, then sets up the
	 * reserve button from the returned details. Until the response arrives, the button keeps its
	 * layout state. On failure only a log line is written, so the button is neither set up nor
	 * disabled.
	 */
	private void loadParkDetails(String id) {
		// location[0] is sent as lat and location[1] as lng, so the order of the array from
		// getLocationOrDefault matters.
		double[] location = MapManager.getInstance().getLocationOrDefault();
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("parkSeq", id);
		// Concatenating with "" turns the double into its Java string form, e.g. 30.5 becomes
		// "30.5".
		params.addQueryStringParameter("lat", location[0] + "");
		params.addQueryStringParameter("lng", location[1] + "");
		params.addQueryStringParameter("operateType", "2");
		HttpUtils hu = new HttpUtils();
		hu.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/park/getParkDetailsInfo.do", params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> info) {
						LogUtils.i(info.result);
						try {
							JSONObject jo = new JSONObject(info.result);
							// A missing parkDetailsInfo key throws JSONException, which is caught
							// below, and the button is left as it was.
							String parkDetailsInfo = jo.getString("parkDetailsInfo");
							Gson gson = new Gson();
							final ParkDetailsInfo parkDetails = gson.fromJson(parkDetailsInfo,
									new TypeToken<ParkDetailsInfo>() {
									}.getType());

							// The button opens reservation only when both getIsReserve and
							// getIsReserveFull return 1. Any other combination disables it.
							if (1 == parkDetails.getIsReserve() && 1 == parkDetails.getIsReserveFull()) {
								reserveButton.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(GoodsChangeResultActivity.this, ReserveDetailsActivity.class);
										// parkId is passed as text built from the park sequence
										// number, and the whole details object goes along as
										// reserveBean.
										intent.putExtra("parkId", parkDetails.getParkSeq() + "");
										intent.putExtra("address", parkDetails.getParkAddress());
										intent.putExtra("parkName", parkDetails.getParkName());
										intent.putExtra("reserveBean", parkDetails);
										startActivity(intent);
									}
								});
							} else {
								reserveButton.setEnabled(false);
							}
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}
				});
	}

	@SuppressLint("SetTextI18n")
	private void fillViews() {
		// mode 1 means the screen was opened from the record list with a serialized
		// InteVoucherRecord extra under VoucherRecordBean.
		if (mode == 1) {// InteVoucherRecord
			final InteVoucherRecord record = (InteVoucherRecord) getIntent().getSerializableExtra("VoucherRecordBean");

			// 如果兑换记录的status不等于1则表示商品不为可用状态，需要进行特殊化处理
				successLayout.setVisibility(View.GONE);
				// The load callback runs once the bitmap arrives. For any status other than "1",
				// it swaps the image for a grayscale copy at half opacity.
				bitmapUtils.display(goodsImage, record.getInteGoodsThumbLink(), new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, config, from);
						if (!record.getInteVoucStatus().equals("1")) {
							container.setImageBitmap(ImageCompressor.getInstance().toGrayscale(bitmap));
							container.setAlpha(0.5f);
						}
					}
				});

				goodsName.setText(record.getInteVoucGoodsName());
				// The text is disabled when the status is not "1", so any disabled-state styling
				// from the layout applies. Status "1" keeps the text enabled.
				goodsName.setEnabled(record.getInteVoucStatus().equals("1"));
				couponText.setText(record.getInteVoucGoodsDescr());
				couponText.setEnabled(record.getInteVoucStatus().equals("1"));
				validityText.setText("有效期：" + record.getInteGoodsDateStart() + "-" + record.getInteGoodsDateEnd());
				validityText.setEnabled(record.getInteVoucStatus().equals("1"));
				// The QR code gets the same grayscale treatment as the goods image, but drops to
				// 0.3 opacity, fainter than the 0.5 used above.
				bitmapUtils.display(qrCodeImage, record.getInteVoucCodeUrl(), new DefaultBitmapLoadCallBack<ImageView>() {
					@Override
					public void onLoadCompleted(ImageView container, String uri, Bitmap bitmap, BitmapDisplayConfig config, BitmapLoadFrom from) {
						super.onLoadCompleted(container, uri, bitmap, config, from);
						if (!record.getInteVoucStatus().equals("1")) {
							container.setImageBitmap(ImageCompressor.getInstance().toGrayscale(bitmap));
							container.setAlpha(0.3f);
						}
					}
				});
				changeCodeText.setText("兑换码：" + record.getInteVoucRandCode());
				changeCodeText.setEnabled(record.getInteVoucStatus().equals("1"));
				businessNameText.setText(record.getInteSellerName());
				businessAddressText.setText(record.getInteSellerAddr());
				// Required and paid points are shown separately: for example, 500 and 450 display
				// as "500积分" and "450积分".
				goodsPriceText.setText(record.getInteGoodsRequirePoints() + "积分");
				actualPaymentText.setText(record.getInteVoucPayPoints() + "积分");

				// Prefixing "" makes setText receive a CharSequence; a bare int would be taken as
				// a string resource id.
				orderIdText.setText("" + record.getInteVoucId());
				orderTimeText.setText(record.getInteVoucPayTime());

				// Inside this branch mode is already 1, so the status badge is shown.
				statusImage.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
				// Status "1" picks weishiy_da, "2" picks yishiy_da, and any other value falls
				// through to yiguoqi_da.
				statusImage.setImageResource(record.getInteVoucStatus().equals("1") ?
						R.mipmap.weishiy_da :
						record.getInteVoucStatus().equals("2") ?
								R.mipmap.yishiy_da : R.mipmap.yiguoqi_da);

			// The seller's park id decides the reserve button once loadParkDetails returns.
			loadParkDetails(record.getInteSellerParkId() + "");
		} else {
			// In this path the goods, voucher and seller arrive as JSON strings under GoodsJson,
			// VoucherRecordJson and SellerJson, and Gson parses each into its bean.
			String goodsJson = getIntent().getStringExtra("GoodsJson");
			String voucherRecordJson = getIntent().getStringExtra("VoucherRecordJson");
			String businessJson = getIntent().getStringExtra("SellerJson");

			Gson gson = new Gson();
			InteGoods goods = gson.fromJson(goodsJson, new TypeToken<InteGoods>() {
			}.getType());
			InteVoucherRecord voucherRecord = gson
					.fromJson(voucherRecordJson, new TypeToken<InteVoucherRecord>() {
					}.getType());
			InteSeller business = gson
					.fromJson(businessJson, new TypeToken<InteSeller>() {
					}.getType());

			// There are no status checks in this path, so images load without greying and every
			// text stays enabled.
			bitmapUtils.display(goodsImage, goods.getInteGoodsThumbLink());
			goodsName.setText(goods.getInteGoodsName());
			couponText.setText(goods.getInteGoodsDescr());
			validityText.setText("有效期：" + goods.getInteGoodsDateStart() + "-" + goods.getInteGoodsDateEnd());
			bitmapUtils.display(qrCodeImage, voucherRecord.getInteVoucCodeUrl());
			changeCodeText.setText("兑换码：" + voucherRecord.getInteVoucRandCode());
			businessNameText.setText(business.getInteSellerName());
			businessAddressText.setText(business.getInteSellerAddr());
			goodsPriceText.setText(goods.getInteGoodsRequirePoints() + "积分");
			actualPaymentText.setText(voucherRecord.getInteVoucPayPoints() + "积分");
			orderIdText.setText("" + voucherRecord.getInteVoucId());
			orderTimeText.setText(voucherRecord.getInteVoucPayTime());

			// Runs the same reserve check as the record path, using the seller parsed from
			// SellerJson.
			loadParkDetails(business.getInteSellerParkId() + "");
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.goods_change_result);

		initData();
		fillViews();
	}
}
