/*
 * Shows a points recharge screen with four packages loaded from the server, lets the user pick
 * one, and starts a WeChat payment for its price. onCreate wires the click listener and reads the
 * intent extras and the cached points balance. Each onResume reloads the rules, fills the four
 * columns, derives each price from its points and caches the balance. A package tap stores
 * selectedOption and copies that price into the summary field, and the recharge button sends that
 * summary price to the server, which returns a prepay id handed to WeChatPay. When opened with
 * inFlag 1, a later resume with pref resp_errCode at 0 resets the flag and finishes with result
 * 101.
 */
package com.dratavik.parkingwe.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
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
import com.dratavik.parkingwe.bean.UserAppuserIntegralChargerules;
import com.dratavik.parkingwe.bean.UserIntegralDto;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 积分充值页
 *
 * */
public class IntegralRechargeActivity extends BaseActivity {

	@ViewInject(R.id.integral_recharge_num)
	private TextView integralNum;
	@ViewInject(R.id.integral_recharge_immediately)
	private Button immediately;

	@ViewInject(R.id.integral_recharge_layout1)
	private LinearLayout layout1;
	@ViewInject(R.id.integral_recharge_layout2)
	private LinearLayout layout2;
	@ViewInject(R.id.integral_recharge_layout3)
	private LinearLayout layout3;
	@ViewInject(R.id.integral_recharge_layout4)
	private LinearLayout layout4;

	@ViewInject(R.id.integral_recharge_point1)
	private TextView point1;
	@ViewInject(R.id.integral_recharge_point2)
	private TextView point2;
	@ViewInject(R.id.integral_recharge_point3)
	private TextView point3;
	@ViewInject(R.id.integral_recharge_point4)
	private TextView point4;

	@ViewInject(R.id.integral_recharge_give1)
	private TextView give1;
	@ViewInject(R.id.integral_recharge_give2)
	private TextView give2;
	@ViewInject(R.id.integral_recharge_give3)
	private TextView give3;
	@ViewInject(R.id.integral_recharge_give4)
	private TextView give4;

	@ViewInject(R.id.integral_recharge_price1)
	private TextView price1;
	@ViewInject(R.id.integral_recharge_price2)
	private TextView price2;
	@ViewInject(R.id.integral_recharge_price3)
	private TextView price3;
	@ViewInject(R.id.integral_recharge_price4)
	private TextView price4;
	@ViewInject(R.id.integral_recharge_price)
	private TextView selectedPrice;

	/**
	 * Index (1 to 4) of the chosen package, starting on the first; loadIntegralRules reads it to
	 * refresh the summary price after new rules arrive.
	 */
	private int selectedOption = 1;
	/**
	 * Taken from the "inFlag" extra (0 when absent); only the value 1 lets onResume finish the
	 * screen.
	 */
	private int inFlag;
	/**
	 * Taken from the "inParkSeq" extra and sent unchanged with every recharge request, null
	 * included when the extra is missing.
	 */
	private String inParkSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_recharge);

		// Runs after setContentView so the package layouts and button exist when listeners are
		// attached.
		initViews();
		loadIntentData();
	}

	private void initViews() {
		setTitle(getString(R.string.integral_recharge));

		layout1.setOnClickListener(optionClickListener);
		layout2.setOnClickListener(optionClickListener);
		layout3.setOnClickListener(optionClickListener);
		layout4.setOnClickListener(optionClickListener);
		immediately.setOnClickListener(optionClickListener);
	}

	/**
	 * Built as a field initializer, so it already exists when initViews runs in onCreate; one
	 * listener serves all four package layouts and the recharge button, told apart by view id.
	 */
	private View.OnClickListener optionClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Each package case follows the same pattern: record the index, give only the chosen
			// layout the xuanz_icon background, enable only its point, gift and price views, and
			// copy its price text into the summary.
			case R.id.integral_recharge_layout1:
				selectedOption = 1;
				layout1.setBackgroundResource(R.mipmap.xuanz_icon);
				layout2.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout3.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout4.setBackgroundResource(R.mipmap.weixuanz_icon);

				point1.setEnabled(true);
				point2.setEnabled(false);
				point3.setEnabled(false);
				point4.setEnabled(false);

				give1.setEnabled(true);
				give2.setEnabled(false);
				give3.setEnabled(false);
				give4.setEnabled(false);

				price1.setEnabled(true);
				price2.setEnabled(false);
				price3.setEnabled(false);
				price4.setEnabled(false);

				selectedPrice.setText(price1.getText().toString());
				break;
			case R.id.integral_recharge_layout2:
				selectedOption = 2;
				layout1.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout2.setBackgroundResource(R.mipmap.xuanz_icon);
				layout3.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout4.setBackgroundResource(R.mipmap.weixuanz_icon);

				point1.setEnabled(false);
				point2.setEnabled(true);
				point3.setEnabled(false);
				point4.setEnabled(false);

				give1.setEnabled(false);
				give2.setEnabled(true);
				give3.setEnabled(false);
				give4.setEnabled(false);

				price1.setEnabled(false);
				price2.setEnabled(true);
				price3.setEnabled(false);
				price4.setEnabled(false);

				selectedPrice.setText(price2.getText().toString());
				break;
			case R.id.integral_recharge_layout3:
				selectedOption = 3;
				layout1.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout2.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout3.setBackgroundResource(R.mipmap.xuanz_icon);
				layout4.setBackgroundResource(R.mipmap.weixuanz_icon);

				point1.setEnabled(false);
				point2.setEnabled(false);
				point3.setEnabled(true);
				point4.setEnabled(false);

				give1.setEnabled(false);
				give2.setEnabled(false);
				give3.setEnabled(true);
				give4.setEnabled(false);

				price1.setEnabled(false);
				price2.setEnabled(false);
				price3.setEnabled(true);
				price4.setEnabled(false);

				selectedPrice.setText(price3.getText().toString());
				break;
			case R.id.integral_recharge_layout4:
				selectedOption = 4;
				layout1.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout2.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout3.setBackgroundResource(R.mipmap.weixuanz_icon);
				layout4.setBackgroundResource(R.mipmap.xuanz_icon);

				point1.setEnabled(false);
				point2.setEnabled(false);
				point3.setEnabled(false);
				point4.setEnabled(true);

				give1.setEnabled(false);
				give2.setEnabled(false);
				give3.setEnabled(false);
				give4.setEnabled(true);

				price1.setEnabled(false);
				price2.setEnabled(false);
				price3.setEnabled(false);
				price4.setEnabled(true);

				selectedPrice.setText(price4.getText().toString());
				break;
			case R.id.integral_recharge_immediately:
				// The summary text is expected to start with the one-character currency sign that
				// loadIntegralRules prepends, so substring(1) turns "￥10.0" into "10.0" for
				// totalFee.
				submitRecharge("积分充值",
						AppPrefs.getUserId(),
						selectedPrice.getText().toString().substring(1),
						inParkSeq);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		// Rules are fetched on every resume, not only at creation, so the prices are refreshed
		// whenever the user comes back to this screen.
		loadIntegralRules();
		// The pref defaults to 1 when unset, so the screen closes only once resp_errCode has been
		// stored as 0; writing 2 afterwards stops the same value from closing it again on a later
		// resume.
		if(1 == inFlag && PrefsUtils.getInt("resp_errCode", 1) == 0) {
			PrefsUtils.putDefault("resp_errCode", 2);
			setResult(101);
			finish();
		}	
	}
	
	/** 加载积分规则 **/
	private void loadIntegralRules() {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", AppPrefs.getUserId());
		HttpUtils httpUtils = new HttpUtils();
		// Sends the user id as a query parameter and fills the package views from the "data"
		// object of the reply; failures are only logged, leaving the views as they were.
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.firstPath + "/gift/getMyIntegralRules", params, 
				new RequestCallBack<String>() {
			
			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode()
						+ ";" + msg);
			}
			@SuppressLint("SetTextI18n")
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				LogUtils.i(info.result);
				try {
					JSONObject jsonObject = new JSONObject(info.result);
					int code = jsonObject.getInt("code");
					// Any code other than 100 is ignored silently, like a JSON parse error below.
					if(code == 100) {//获取成功
						String data = jsonObject.getString("data");
						
						Gson gson = new Gson();
						UserIntegralDto userIntegralDto = gson.fromJson(data,
								new TypeToken<UserIntegralDto>() {
								}.getType());
						
						// Indexes 0 to 3 are read, so the list is expected to hold four rules in
						// display order; the guard only skips a null or empty list.
						List<UserAppuserIntegralChargerules> chargeRules = 
								userIntegralDto.getChargeRules();
						if(chargeRules != null && chargeRules.size() > 0) {
							point1.setText(chargeRules.get(0).getObtainIntergrationNum() + "积分");
							point2.setText(chargeRules.get(1).getObtainIntergrationNum() + "积分");
							point3.setText(chargeRules.get(2).getObtainIntergrationNum() + "积分");
							point4.setText(chargeRules.get(3).getObtainIntergrationNum() + "积分");
							
							// A package with no bonus hides its gift line instead of showing a
							// zero bonus.
							if(chargeRules.get(0).getPresentIntergrationNum() == 0) {
								give1.setVisibility(View.GONE);
							}else {
								give1.setText("赠送" + chargeRules.get(0).getPresentIntergrationNum() + "积分");
							}
							if(chargeRules.get(1).getPresentIntergrationNum() == 0) {
								give2.setVisibility(View.GONE);
							}else {
								give2.setText("赠送" + chargeRules.get(1).getPresentIntergrationNum() + "积分");
							}
							if(chargeRules.get(2).getPresentIntergrationNum() == 0) {
								give3.setVisibility(View.GONE);
							}else {
								give3.setText("赠送" + chargeRules.get(2).getPresentIntergrationNum() + "积分");
							}
							if(chargeRules.get(3).getPresentIntergrationNum() == 0) {
								give4.setVisibility(View.GONE);
							}else {
								give4.setText("赠送" + chargeRules.get(3).getPresentIntergrationNum() + "积分");
							}
							
							// Each price is derived from the points text just written: the number
							// before the points suffix is parsed and divided by 10, so "100积分"
							// gives 100.0 / 10.0 and shows "￥10.0".
							price1.setText("￥" + Double.parseDouble(point1.getText().toString().substring(0, point1.getText().toString().indexOf("积分")))/10.0);
							price2.setText("￥" + Double.parseDouble(point2.getText().toString().substring(0, point2.getText().toString().indexOf("积分")))/10.0);
							price3.setText("￥" + Double.parseDouble(point3.getText().toString().substring(0, point3.getText().toString().indexOf("积分")))/10.0);
							price4.setText("￥" + Double.parseDouble(point4.getText().toString().substring(0, point4.getText().toString().indexOf("积分")))/10.0);
							// Re-applies the current selection, so a package tapped before the
							// reply arrived shows its new price instead of the old text.
							selectedPrice.setText(
									selectedOption == 1 ? price1.getText().toString() : 
										(selectedOption == 2 ? price2.getText().toString() : 
											(selectedOption == 3 ? price3.getText().toString() : (selectedOption == 4 ? price4.getText().toString() : ""))));
							// Caches the balance as an int; integralNum reads this pref only in
							// loadIntentData, so the new value appears the next time the screen is
							// created.
							PrefsUtils.putDefault("integralSum", userIntegralDto.getAppuserInfoSurpulsBalance().intValue());
						}						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 提交充值
	 * 
	 * @param body
	 *            支付说明
	 * @param userId
	 *            用户ID
	 * @param totalFee
	 *            充值金额
	 */
	private void submitRecharge(String body, String userId, String totalFee, String parkSeq) {

		RequestParams params = new RequestParams();
		params.addQueryStringParameter("body", body);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("totalFee", totalFee);
		params.addQueryStringParameter("parkSeq", parkSeq);
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/baishijin/integrationRecharge", params,
						new RequestCallBack<String>() {

							@Override
							public void onFailure(HttpException error, String msg) {
								LogUtils.e("request_failure="+ error.getExceptionCode()+";"+ msg);
							}
							@Override
							public void onSuccess(ResponseInfo<String> info) {
								LogUtils.i(info.result);
								try {
									JSONObject jsonObject = new JSONObject(info.result);
									if(jsonObject.getInt("status") == 0) {//预支付成功，启动微信支付
										String prepayid = jsonObject.getString("prepayid");
										WeChatPay.getInstance().pay(prepayid);
									}
									// Runs for every parsed reply, so the user also sees the
									// server's reason when status is not 0.
									ToastUtils.showText(jsonObject.getString("message"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
	}
	
	/**
	 * 加载Intent传递进来的数据
	 */
	@SuppressLint("SetTextI18n")
	private void loadIntentData() {
		// Reads the extras once at creation; inFlag falls back to 0 and inParkSeq to null when the
		// caller omits them.
		inFlag = getIntent().getIntExtra("inFlag", 0);
		inParkSeq = getIntent().getStringExtra("inParkSeq");
		// Shows the balance cached by an earlier rules load, or 0 when none has been stored yet.
		integralNum.setText("" + PrefsUtils.getInt("integralSum", 0));
	}

}
