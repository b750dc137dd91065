/*
 * Lets the user reserve a space at the parking lot described by the launching Intent: pick a car
 * and a time inside one of the lot's periods, then book and pay through WeChat. Setup runs in a
 * fixed chain (onCreate, initViews, initPaymentDialog, initFromIntent, loadCarList), so every view
 * exists before intent data or the car list is written into it. The reserve button runs
 * queryUnpaidOrder, then the payment dialog, postBookOrder, requestPrepay and WeChatPay. The
 * returned orderId is kept in a field, saved across restarts and read by onResume, which opens the
 * order page once the stored payment code is 0. selectedDate and price are written by
 * updatePriceAndTime and read when the booking is posted.
 */
package com.dratavik.parkingwe.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.bean.ReservationsTiming;
import com.dratavik.parkingwe.bean.UnpaidOrderDetail;
import com.dratavik.parkingwe.bean.UserCarInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateTimePicker;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveActivity extends BaseActivity {

	/**
	 * Lot sequence number read from the "ParkSeq" extra and sent as a string when the booking is
	 * posted.
	 */
	private int parkSeq;
	/**
	 * Price of the period that holds the chosen time, set only in updatePriceAndTime and sent as
	 * realprice, e.g. 5.0 becomes "5.0".
	 */
	private double price;
	/**
	 * Set from the booking response and restored in onCreate, so onResume can build the order page
	 * parameters even after the process was recreated.
	 */
	private String orderId;
	/**
	 * Sent unchanged as couponid inside the prepay attach string.
	 */
	private String couponId = "0";
	/**
	 * Starts at 1, the only value for which the payment button posts a booking; the radio listener
	 * switches it between 0 and 1.
	 */
	private int payType = 1;
	private String selectedTime;
	/**
	 * Parallel to timings: index i holds period i's begin and end "HH:mm" strings, cached for the
	 * picker's range check.
	 */
	private String beginTimes[];
	private String endTimes[];
	/**
	 * Keeps today's date; initFromIntent only replaces its hours and minutes, and a valid picker
	 * choice replaces the whole object.
	 */
	private Date selectedDate = new Date();

	/**
	 * Null until the car list request succeeds; null and empty are treated alike when deciding
	 * between adding and choosing a car.
	 */
	private List<UserCarInfo> carList;
	private List<ReservationsTiming> timings;

	private TextView parkNameText;		//停车场名称
	private TextView parkAddrText;		//停车场位置

	private TextView carNumberText;		//选择车辆车牌号
	private LinearLayout chooseCarLayout;	//选择停车车牌
	private LinearLayout chooseTimeLayout;	//选择预订时间

	private TextView parkTimeText;		//预定停车时间
	private TextView timeHintText;		//停车时段时间
	private TextView costText;			//预计费用

	private Button parkButton;		//预订停车按钮

	private Dialog paymentDialog;	//支付弹窗对话框
	private CheckBox paymentTypeCheckBox;
	private RadioGroup paymentRadioGroup;
	private Button paymentButton;	//预订停车支付按钮


	private void initViews() {
		final RelativeLayout ruleLayout = (RelativeLayout) findViewById(R.id.rule_msg);
		((ImageView)findViewById(R.id.rule_image)).setImageResource(R.mipmap.scheduled_rules_pic);
		findViewById(R.id.rule_close).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				ruleLayout.setVisibility(View.GONE);
			}
		});
		showTitleRightImage(R.mipmap.book_doubt_icon).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {

				//跳转网页
				Intent intent = new Intent(ReserveActivity.this ,WebActivity.class);
				intent.putExtra("WebFlags" , 98);
				startActivity(intent);
			}
		});

		parkNameText = (TextView) findViewById(R.id.reserve_park_name);
		parkAddrText = (TextView) findViewById(R.id.reserve_park_addr);

		carNumberText = (TextView)findViewById(R.id.reserve_car_number);
		chooseCarLayout = (LinearLayout)findViewById(R.id.choose_car_number);
		// All clickable views share clickListener, which tells them apart by view id.
		chooseCarLayout.setOnClickListener(clickListener);

		chooseTimeLayout = (LinearLayout)findViewById(R.id.choose_reserve_time);
		chooseTimeLayout.setOnClickListener(clickListener);

		parkTimeText = (TextView)findViewById(R.id.reserve_park_time);
		timeHintText = (TextView)findViewById(R.id.reserve_time_hint);
		costText = (TextView)findViewById(R.id.reserve_park_cost);

		parkButton = (Button) findViewById(R.id.reserve_park_button);
		parkButton.setOnClickListener(clickListener);

		initPaymentDialog();
	}

	/**
	 * Builds the payment dialog once and reuses it for every show; its buttons route into the same
	 * clickListener as the main screen.
	 */
	private void initPaymentDialog() {
		View view = getLayoutInflater().inflate(R.layout.dialog_reserve_payment, null);
		((ImageView)view.findViewById(R.id.reserve_payment_close)).setOnClickListener(clickListener);

		paymentTypeCheckBox = (CheckBox) view.findViewById(R.id.reserve_payment_type);
		paymentTypeCheckBox.setOnCheckedChangeListener(paymentTypeListener);
		paymentRadioGroup = (RadioGroup) view.findViewById(R.id.reserve_payment_radiogroup);
		paymentRadioGroup.setOnCheckedChangeListener(paymentRadioListener);
		paymentButton = (Button) view.findViewById(R.id.reserve_payment_button);
		paymentButton.setOnClickListener(clickListener);

		paymentDialog = new Dialog(this, R.style.FloatingDialog);
		paymentDialog.getWindow().setGravity(Gravity.BOTTOM);
		paymentDialog.getWindow().getDecorView().setPadding(
				getResources().getDimensionPixelSize(R.dimen.dp_10), 0,
				getResources().getDimensionPixelSize(R.dimen.dp_10),
				getResources().getDimensionPixelSize(R.dimen.dp_10));
		// Anchored to the bottom at full width with 10dp side and bottom padding; touching outside
		// does not close it, so only the close button or a completed flow dismisses it.
		paymentDialog.getWindow().getAttributes().width = WindowManager.LayoutParams.MATCH_PARENT;
		paymentDialog.setCanceledOnTouchOutside(false);
		paymentDialog.setContentView(view);
		// Runs last, because it writes into the views found in initViews and the car list
		// callback later writes into carNumberText.
		initFromIntent();
	}

	/**
	 * Expanding the payment type checkbox shows the radio group, and collapsing it hides the
	 * group.
	 */
	CompoundButton.OnCheckedChangeListener paymentTypeListener= new CompoundButton.OnCheckedChangeListener() {
		@Override public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			paymentRadioGroup.setVisibility(isChecked ? View.VISIBLE : View.GONE);
		}
	};

	RadioGroup.OnCheckedChangeListener paymentRadioListener = new RadioGroup.OnCheckedChangeListener() {
		/**
		 * @see View#NO_ID
		 */
		@Override public void onCheckedChanged(RadioGroup group, int checkedId) {
			// A cleared selection reports View.NO_ID, for which findViewById returns null and
			// indexOfChild gives -1, so payType falls to 1.
			View button = group.findViewById(checkedId);
			int index = group.indexOfChild(button);
			if (index == 0) {
				payType = 0;
				refresh();
			} else {
				payType = 1;
				refresh();
			}
			// Unchecking the box also fires paymentTypeListener, which hides the group as well;
			// hiding it again here keeps the result the same either way.
			paymentTypeCheckBox.setChecked(false);
			paymentRadioGroup.setVisibility(View.GONE);
		}
	};

	private void refresh() {
	}

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override public void onClick(View v) {
			Intent intent;
			switch (v.getId()){
				case R.id.choose_car_number: //选择车辆
					// The "add car" screen opens only when the label still shows the placeholder
					// and no cars were loaded. Otherwise the chooser opens with the current number
					// preselected. Both use request code 100, but onActivityResult only checks the
					// result code.
					if(getString(R.string.add_car).equals(carNumberText.getText().toString())
						&& (carList == null || carList.size() <= 0)) {
						intent = new Intent(ReserveActivity.this , CarAddEditActivity.class);
						intent.putExtra("Flags" , 2);
						startActivityForResult(intent , 100);
					} else {
						intent = new Intent(ReserveActivity.this , CarChooseActivity.class);
						intent.putExtra("DefaultCarNumber" , carNumberText.getText().toString());
						startActivityForResult(intent , 100);
					}
					break;
				case R.id.choose_reserve_time:
					showDatePicker("");
					break;
				// Booking never starts directly; the unpaid order check decides whether the
				// payment dialog appears.
				case R.id.reserve_park_button://预定停车
					queryUnpaidOrder(AppPrefs.getUserId());
					break;
				case R.id.reserve_payment_button: //支付弹窗支付
					// The time is sent as "yyyy-MM-dd HH:mm" from selectedDate, e.g. today 09:30
					// becomes "2024-..-.. 09:30" in that pattern, and reserveType is always "1".
					if (1 == payType){ //微信支付
						postBookOrder(""+parkSeq , DateUtils2.formatDate(selectedDate , "yyyy-MM-dd HH:mm")
								, price+"" , AppPrefs.getMobile() , AppPrefs.getUserId()
								, carNumberText.getText().toString() , "1");
					}
					break;
				case R.id.reserve_payment_close: //关闭支付弹窗
					paymentDialog.dismiss();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Receives message 0 from the car list callback and applies the list to carNumberText through
	 * this handler; pending messages are removed in onDestroy.
	 */
	private Handler carHandler = new Handler(new Handler.Callback() {
		@Override public boolean handleMessage(Message message) {
			switch (message.what) {
				case 0:
					if (carList != null && carList.size() > 0){
						for (int i = 0; i < carList.size(); i++) {
							// Every car with isDefault 1 is written in turn, so the last default
							// in the list wins. If none is default, the label keeps its previous
							// text.
							if(1 == carList.get(i).getIsDefault()){
								carNumberText.setText(carList.get(i).getCarNumber());
							}
						}
					} else {
						// The placeholder text is the same add_car string that clickListener and
						// queryUnpaidOrder compare against to detect that no car is chosen.
						carNumberText.setText(SpanUtils.sizeAndColorSpan(getString(R.string.add_car),0,0, getResources().getDimensionPixelSize(R.dimen.sp_15), R.color.gray_medium));
					}
					break;
			}
			// Returning false lets the Handler's own handleMessage run after this callback.
			return false;
		}
	});

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 200 is handled; any other result leaves the displayed car unchanged.
		switch (resultCode) {
			case 200://更换车牌，保证carNumber获取
				carNumberText.setText(data.getStringExtra("CarNumber"));
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve);
		setTitle(getString(R.string.reserve_park));
		if(savedInstanceState != null) {
			this.orderId = savedInstanceState.getString("orderId");
		}
		hideTitleLine();
		initViews();
	}

	@Override protected void onDestroy() {
		if (carHandler != null){
			carHandler.removeCallbacksAndMessages(null);
		}
		super.onDestroy();
	}

	@Override protected void onResume() {
		super.onResume();
		// The stored code defaults to 1, so nothing happens until 0 is stored. It is then set to
		// 2, so the page opens only once and is not reopened on later resumes.
		int code = PrefsUtils.getInt("resp_errCode", 1);
		if (0 == code) {//支付成功
			PrefsUtils.putDefault("resp_errCode", 2);
			Intent intent = new Intent(this , WebActivity.class);
			intent.putExtra("WebFlags" , 5);
			// Uses the field orderId from the last booking response, or the value restored in
			// onCreate.
			intent.putExtra("WebParams" , "orderId="+orderId+"&mobile="+AppPrefs.getMobile());
			startActivity(intent);
			finish();
		}
	}

	// Save UI state changes to the savedInstanceState.
	// This bundle will be passed to onCreate if the process is
	// killed and restarted.
	@Override protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		savedInstanceState.putString("orderId" , orderId);
	}

	/**
	 * Requires the extras ParkSeq, ParkName, ParkAddr and a non-empty ReservationsTimings list,
	 * whose first period sets the default time and price.
	 */
	private void initFromIntent() {
		Bundle bundle = getIntent().getExtras();
		parkSeq = bundle.getInt("ParkSeq");
		parkNameText.setText(bundle.getString("ParkName"));
		parkAddrText.setText(bundle.getString("ParkAddr"));
		timings = (List<ReservationsTiming>)bundle.getSerializable("ReservationsTimings");
		beginTimes = new String[timings.size()];
		endTimes = new String[timings.size()];
		for (int i = 0; i < timings.size(); i++) {
			beginTimes[i] = timings.get(i).getBegTime();
			endTimes[i] = timings.get(i).getEndTime();
		}
		//默认预定停车时间
		int hour = Integer.parseInt(timings.get(0).getBegTime().substring(0 , timings.get(0).getBegTime().indexOf(":")));
		int minute = Integer.parseInt(
				timings.get(0).getBegTime().substring(timings.get(0).getBegTime().indexOf(":")+1));
		// Rounds the start up to the next ten-minute mark strictly after it: 08:45 becomes 08:50,
		// 08:10 becomes 08:20, and 08:55 becomes 09:00 because minute 50 or more adds an hour and
		// sets minutes to 0.
		selectedDate.setHours(minute >= 50 ? hour+1 : hour);
		selectedDate.setMinutes(minute < 10 ? 10 : (minute < 20 ? 20 : (minute < 30 ? 30 : (minute < 40 ? 40 : (minute < 50 ? 50 : 0)))));
		updatePriceAndTime(selectedDate , timings.get(0).getPrice());

		// Loaded after the views are filled, so the handler's update to carNumberText has a view
		// to write to.
		loadCarList(AppPrefs.getUserId());
	}

	//查询车辆列表
	private void loadCarList(String userId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId" , userId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/usercar/getUserCarList.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject jsonObject = new JSONObject(responseInfo.result);
							// A response without userCarInfoList throws JSONException, which is
							// caught; carList and the label then stay unchanged.
							String detail = jsonObject.get("userCarInfoList").toString();
							carList = new Gson().fromJson(detail, new TypeToken<List<UserCarInfo>>() {}.getType());
							carHandler.sendEmptyMessage(0);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	//查询用户未完成订单
	private void queryUnpaidOrder(String userId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("userId" , userId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/order/getUnpaidOrderDetail.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							int status = obj.getInt("status");
							// Status 0 means an unpaid order exists, and its detail is shown
							// instead of booking. Status 802 opens the payment dialog, and any
							// other status does nothing.
							if (0 == status) {
								String detail = obj.getString("unpaidOrderDetail");
								UnpaidOrderDetail unpaidOrderDetail = new Gson().fromJson(detail, new TypeToken<UnpaidOrderDetail>() {}.getType());
								showUnpaidOrderDialog( unpaidOrderDetail.getParkName()
										, unpaidOrderDetail.getCarNumber()
										, unpaidOrderDetail.getInTime()
										, "\uffe5" + unpaidOrderDetail.getPayPrice()
										, unpaidOrderDetail.getOrderId());
							} else if (802 == status) {
								// Stops here while the label shows the add_car placeholder, so a
								// booking is never posted without a car number.
								if (getString(R.string.add_car).equals(carNumberText.getText().toString())) {
									ToastUtils.showText("请先添加车辆");
									return;
								}
								paymentDialog.show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	private void postBookOrder(String parkSeq, String intime, String realprice, String mobile , String userId
			, String carNumber, String reserveType) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("parkSeq" , parkSeq);
		requestParams.addQueryStringParameter("intime" , intime);
		requestParams.addQueryStringParameter("realprice" , realprice);
		requestParams.addQueryStringParameter("mobile" , mobile);
		requestParams.addQueryStringParameter("userId" , userId);
		requestParams.addQueryStringParameter("carNumber" , carNumber);
		requestParams.addQueryStringParameter("reserveType" , reserveType);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/order/postBookParkOrder.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Read before the status check, so onResume can use the id. A response
							// without orderId leaves it empty so the message below is still shown.
							orderId = obj.optString("orderId");
							//status为0时预约成功，进行付款操作
							if (0 == obj.getInt("status")) {
								if (1 == payType) {
									ToastUtils.showText(obj.getString("message"));
									// Builds key=value pairs joined by '&' and wraps them in
									// braces; creatime and n both carry the current time.
									String attach = "type=reservePay&"+"orderId="+orderId+"&creatime="+DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss")+"&couponid="+couponId+"&n="+DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss")+"&payType=normal";
									attach = "{" + attach + "}";
									// The order id is used as the trade number, and totalFee is
									// sent empty.
									requestPrepay("预定缴费" , orderId , "" , attach);
								}
							} else {
								ToastUtils.showText(obj.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	//获取prePayId
	private void requestPrepay(String body , String outTradeNo , String totalFee , String attach) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("body" , body);
		requestParams.addQueryStringParameter("outTradeNo" , outTradeNo);
		requestParams.addQueryStringParameter("totalFee" , totalFee);
		requestParams.addQueryStringParameter("attach" , attach);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/order/getPrePayId.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							//调用微信支付
							WeChatPay.getInstance().pay(obj.getString("prepayid"));
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.showText("下单失败，请稍后重试");
						}
					}
				});
	}

	//更新预约时间和费用
	private void updatePriceAndTime(Date date , double price){
		// Always labelled as today, since the picker only offers "今天".
		parkTimeText.setText("今天" + DateUtils2.formatDate(date , "HH:mm"));
		String str = DateUtils2.formatTimeRange(date , "HH:mm" , 1 , 15);
		timeHintText.setText("请在" + str + "之间入场停车");
		costText.setText("¥" + price);
		// Stores the price so the next booking post sends the amount that was shown.
		ReserveActivity.this.price = price;
		refresh();
	}

	//选择预定停车时间
	private void showDatePicker(String time) {
		DateTimePicker picker = new DateTimePicker(ReserveActivity.this, time, new String[]{"今天"});
		picker.createDialog();
		picker.setListener(new DateTimePicker.DateTimeSelectedListener() {
			@Override
			public void onSelected(Date date, String timespan) {
				selectedTime = DateUtils2.formatDate(date, "HH:mm");
				// Converts the chosen time to minutes since midnight, e.g. 09:30 gives 570.
				int selectTime = Integer.parseInt(selectedTime.substring(0 , selectedTime.indexOf(":"))) * 60 +
						Integer.parseInt(selectedTime.substring(selectedTime.indexOf(":") + 1));
				for (int i = 0; i < timings.size(); i++) {
					int beginTime = Integer.parseInt(beginTimes[i].substring(0 , beginTimes[i].indexOf(":"))) * 60 +
							Integer.parseInt(beginTimes[i].substring(beginTimes[i].indexOf(":") + 1));
					int endTime = Integer.parseInt(endTimes[i].substring(0 , endTimes[i].indexOf(":"))) * 60 +
							Integer.parseInt(endTimes[i].substring(endTimes[i].indexOf(":") + 1));
					// Both bounds are exclusive: for a period 08:00 to 10:00 (480 to 600), 09:30
					// matches, but exactly 08:00 or 10:00 does not. The first matching period sets
					// the price.
					if (selectTime > beginTime && selectTime < endTime) {//重新选择时间属于此时段之内
						selectedDate = date;
						updatePriceAndTime(date, timings.get(i).getPrice());
						return;
					}
				}
				// When no period matches, selectedDate and the shown price stay as they were.
				ToastUtils.showText("该时段不可预订");
			}
		});
	}

	/**
	 * The orderId parameter hides the field, so both buttons act on the unpaid order from the
	 * server, not on the last booking.
	 */
	private void showUnpaidOrderDialog(String parkname, String carno, String entertime, String payment, final String orderId) {
		CommonDialog dialog = new CommonDialog(ReserveActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
			@Override public void onItemClick(int which) {
				// Button index 0 cancels the unpaid order, and index 1 opens its detail screen for
				// payment.
				switch (which) {
					case 0://取消订单
						cancelBookOrder(orderId);
						break;
					case 1://去支付
						Intent intent = new Intent(ReserveActivity.this ,OrderDetailsActivity.class);
						intent.putExtra("OrderId" , orderId);
						intent.putExtra("Activity", "ReserveActivity");
						startActivity(intent);
						break;
				}
			}
		});
		View view = getLayoutInflater().inflate(R.layout.dialog_unpaid_order, null);
		TextView parknameTV = (TextView) view.findViewById(R.id.dialog_unpaid_parkname);
		TextView carnoTV = (TextView) view.findViewById(R.id.dialog_unpaid_carno);
		TextView entertimeTV = (TextView) view.findViewById(R.id.dialog_unpaid_entertime);
		TextView paymentTV = (TextView) view.findViewById(R.id.dialog_unpaid_payment);
		parknameTV.setText(parkname);
		carnoTV.setText(carno);
		entertimeTV.setText(entertime);
		paymentTV.setText(payment);
		LinearLayout contentLayout = (LinearLayout) dialog.findViewById(R.id.body);
		contentLayout.addView(view);
		dialog.setTitleTextWithIcon(getString(R.string.unpaid_order), 0, R.mipmap.commom_reminder);
		dialog.addBottomButtons(new String[]{"取消订单" , "去支付"},
				new int[]{R.color.gray_medium , R.color.orange_light});
		dialog.setCancelOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * 取消预定订单
	 *
	 * @param orderId 订单编号
	 */
	private void cancelBookOrder(String orderId) {
		RequestParams requestParams = new RequestParams();
		requestParams.addQueryStringParameter("orderId", orderId);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST,
				AppConfig.baseUrl + "/order/cancleBookOrder.do",
				requestParams,
				new RequestCallBack<String>() {
					@Override
					public void onFailure(HttpException error, String msg) {
						ToastUtils.showToast(R.string.no_network);
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						try {
							JSONObject obj = new JSONObject(responseInfo.result);
							// Any status other than 0 shows the server message, or an empty toast
							// if none is sent.
							if (0 == obj.getInt("status")) {
								ToastUtils.showText("订单取消成功");
							} else {
								ToastUtils.showText(obj.optString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}
}
