/*
 * Creates a parking reservation order on the server and starts paying for it through points,
 * WeChat, Alipay or CMB. Both public start methods store every argument in shared fields, clear
 * orderId and call prepareAndPay. prepareAndPay derives the points total and the price string,
 * logs a parking record, then calls pay(). pay() picks a request from payMode and whether orderId
 * is set. Points with no order create and settle it in one request; other modes create the order,
 * notify the listener and hand over to PayFlow. All HTTP callbacks read the shared fields, so a
 * second start call before responses arrive changes what those callbacks see.
 */
package com.dratavik.parkingwe.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.ReserveSuccessActivity;
import com.dratavik.parkingwe.module.alipay.AlipayManager;
import com.dratavik.parkingwe.module.alipay.PayResult;
import com.dratavik.parkingwe.module.cmbpay.CmbPayManager;
import com.dratavik.parkingwe.wxpay.WeChatPay;
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.DateUtils2;
import com.dratavik.parkingwe.util.ToastUtils;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
  * create an order and pay for it
 *
 */
public class OrderPayer {
	
	/**
	 * Cast to Activity in every completion path and to OrderDetailsDaxingActivity in the parkMode
	 * 3 path, so callers must pass an Activity of the matching type.
	 */
	private Context context;
	
	private double amount;
	/**
	 * Set in prepareAndPay by a truncating int cast, so 1.25 becomes 12.5 and then 12.
	 */
	private int totalFee; // amount * 10

	private String deviceType = "1";
	/**
	 * Read once when the object is built, so a later change to the location_ad_code preference
	 * does not reach an existing OrderPayer.
	 */
	private String regionName = PrefsUtils.getString("location_ad_code", "");

	private String parkSeq;
	private String inTime;
	private String outTime;
	private String mobile;
	private String userId;
	private String carNumber;
	private String reserveType;
	private String spaceId;
	private String couponId;
	/**
	 * Sent as realprice, holding the points count when payMode is 1 and the money amount for every
	 * other mode.
	 */
	private String realPrice;
	private int parkMode;
	private int freeHours;
	private int payMode; // 0 wechat; 1 integral; 2 alipay; 3 cmb pay; 4 vip
	/**
	 * Handed to PayFlow after createOrder succeeds; startPay sets it equal to amount.
	 */
	private double prepayFee;
	
	/**
	 * A null or empty value makes pay() create an order first; the createOrder callback fills it
	 * in.
	 */
	private String orderId;
	private CommonDialog errorDialog;
	private OrderCreatedListener orderListener; 
	
	@SuppressLint("HandlerLeak")
	private Handler payResultHandler = new Handler() {
		@Override
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			
			String resultStatus = payResult.getResultStatus();
			// Only the status string "9000" leads anywhere; every other status leaves the screen
			// unchanged.
			if (TextUtils.equals(resultStatus, "9000")) {
				// With parkMode 3 and free hours the current order screen is refreshed in place
				// instead of opening the success screen.
				if (parkMode == 3 && freeHours > 0) {
					((OrderDetailsDaxingActivity) context).refreshOrderDetails();
				} else {
					// The success screen gets the parking sequence and the order id, and the
					// current Activity is then finished.
					Intent intent = new Intent(context, ReserveSuccessActivity.class);
					intent.putExtra("ParkSeq", parkSeq);
					intent.putExtra("OrderId", orderId);
					context.startActivity(intent);
					((Activity)context).finish();
				}
			}
		}
	};
	
	/**
	 * Same as startPay, but pays prepayFee, which is handed to PayFlow once the order exists.
	 */
	public void startPayWithPrepayFee(Context context, double amount, double prepayFee, String parkSeq, 
			String outTime, String inTime, String mobile, String userId, String carNumber,
			String reserveType, int payMode, String spaceId, String couponId, OrderCreatedListener orderListener) {
		// Overwrites all per-payment state, so an OrderPayer can be reused for a new payment once
		// earlier responses have arrived.
		this.context = context;
		this.amount = amount;
		this.prepayFee = prepayFee;
		this.parkSeq = parkSeq;
		this.outTime = outTime;
		this.inTime = inTime;
		this.mobile = mobile;
		this.userId = userId;
		this.carNumber = carNumber;
		this.reserveType = reserveType;
		this.payMode = payMode;
		this.spaceId = spaceId;
		// Cleared so that pay() always goes through order creation instead of paying an order from
		// an earlier call.
		this.orderId = null;
		this.couponId = couponId;
		this.orderListener = orderListener;
		
		prepareAndPay();
	}
	
	/**
	 * Pays the amount it is given: prepayFee is the amount.
	 */
	public void startPay(Context context, double amount, String parkSeq, 
			String outTime, String inTime, String mobile, String userId, String carNumber,
			String reserveType, int payMode, String spaceId, String couponId, OrderCreatedListener orderListener) {
		this.context = context;
		this.amount = amount;
		this.prepayFee = amount;
		this.parkSeq = parkSeq;
		this.outTime = outTime;
		this.inTime = inTime;
		this.mobile = mobile;
		this.userId = userId;
		this.carNumber = carNumber;
		this.reserveType = reserveType;
		this.payMode = payMode;
		this.spaceId = spaceId;
		this.orderId = null;
		this.couponId = couponId;
		this.orderListener = orderListener;
		
		prepareAndPay();
	}
	
	/**
	 * Example: amount 2.5 with payMode 1 gives totalFee 25 and realPrice "25"; the same amount
	 * with payMode 0 gives realPrice "2.5".
	 */
	private void prepareAndPay() {
		
		// 计算总积分数
		totalFee = (int) (amount * 10);
		
		// 积分支付时传积分数，其他方式传金额
		realPrice = payMode == 1 ? totalFee + "" : amount + "";
		
		// 记录用户停车记录
		recordParking(userId, parkSeq);
		
		// recordParking runs asynchronously, and payment goes ahead without waiting for it or
		// checking its result.
		pay();
	}
	
	/**
	 * 显示订单生成失败提示对话框
	 * @param message
	 */
	private void showErrorDialog(String message) {
		// The dialog has one button, and any click on it just dismisses the dialog.
		errorDialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
			@Override
			public void onItemClick(int position) {
				errorDialog.dismiss();
			}
		});
		errorDialog.hideTitle();
		errorDialog.hideTitleLine();
		errorDialog.setBodyText(message, R.color.color_010101);
		errorDialog.addBottomButtons(new String[]{"知道了"}, new int[]{R.color.orange_light});
		errorDialog.show();
	}
	
	/**
	 * 记录用户停车记录
	 * @param userId
	 * @param parkId
	 */
	private void recordParking(String userId, String parkId) {
		// Sends userId and the parking sequence as parkId; the response is only logged, so a
		// failure here never blocks payment.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("parkId", parkId);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/parkRecord/addParkRecord", params, new RequestCallBack<String>() {
			@Override		
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});
	}
	
	/**
	 * 支付宝支付
	 * @param orderId
	 * @param amount
	 */
	private void payByAlipay(final String orderId, String amount) {
		// Asks the server for an Alipay order string for an existing order and opens the Alipay
		// SDK with it.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("totalFee", amount);
		
		// The coupon is sent only when couponId is non-null and non-empty.
		if (couponId != null && !couponId.equals("")) {
			params.addQueryStringParameter("couponId", couponId);
		}
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/aliPay/appPayForBookingPark", params, new RequestCallBack<String>() {
			@Override		
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					// A non-zero status is dropped without any message to the user.
					if (status == 0) {
						// A status 0 with no josnString takes the same completion path as a
						// successful SDK payment, without opening the SDK.
						if (json.isNull("josnString")) {
							if (parkMode == 3 && freeHours > 0) {
								((OrderDetailsDaxingActivity) context).refreshOrderDetails();
							} else {
								Intent intent = new Intent(context, ReserveSuccessActivity.class);
								intent.putExtra("ParkSeq", parkSeq);
								intent.putExtra("OrderId", orderId);
								context.startActivity(intent);
								((Activity)context).finish();
							}
						} else {
							String josnString = json.getString("josnString");
							// The SDK result comes back as a Message to payResultHandler.
							AlipayManager.getInstance().pay((Activity) context, josnString, payResultHandler);
							// Sent as soon as the SDK is launched, before any payment result is
							// known.
							new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});
	}
	
	/**
	 * 招行支付
	 * @param orderId
	 * @param amount
	 */
	private void payByCmb(final String orderId, String amount) {
		// Same request shape as payByAlipay, but for the CMB endpoint and its
		// jsonRequestDataString field.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("totalFee", amount);
		
		if (couponId != null && !couponId.equals("")) {
			params.addQueryStringParameter("couponId", couponId);
		}
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/cmbPay/getCmbPayParameterForSdk", params, new RequestCallBack<String>() {
			@Override		
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					if (status == 0) {
						if (json.isNull("jsonRequestDataString")) {
							if (parkMode == 3 && freeHours > 0) {
								((OrderDetailsDaxingActivity) context).refreshOrderDetails();
							} else {
								Intent intent = new Intent(context, ReserveSuccessActivity.class);
								intent.putExtra("ParkSeq", parkSeq);
								intent.putExtra("OrderId", orderId);
								context.startActivity(intent);
								((Activity)context).finish();
							}
						} else {
							String josnString = json.getString("jsonRequestDataString");
							// No handler is passed here, so this class does not act on the CMB
							// payment result.
							CmbPayManager.getInstance().pay((Activity) context, josnString);
							new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});
	}
	
	/**
	 * 招行支付 of an order that exists (PayFlow's pay type 3)
	 */
	void payByCmb(Context context, String parkSeq, String orderId, String amount, String couponId) {
		// Sets only context, parkSeq and couponId; parkMode, freeHours and the other fields keep
		// whatever values an earlier call left.
		this.context = context;
		this.parkSeq = parkSeq;
		this.couponId = couponId;
		payByCmb(orderId, amount);
	}

	/**
	 * request pre-pay id from server
	 * @param body
	 * @param orderId
	 * @param amount
	 */
	private void requestPrepayId(String body, final String orderId, String amount, String attach) {
		// Fetches a WeChat prepay id for the order, with orderId sent as outTradeNo, and then
		// starts WeChat payment.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("body", body);
		params.addQueryStringParameter("outTradeNo", orderId);
		params.addQueryStringParameter("totalFee", amount);
		params.addQueryStringParameter("attach", attach);
		
		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/getPrePayId.do", params, new RequestCallBack<String>() {
			@Override		
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					if (status == 0) {
						// A missing prepayid after status 0 goes straight to the completion path,
						// as in the other pay methods.
						if (json.isNull("prepayid")) {
							if (parkMode == 3 && freeHours > 0) {
								((OrderDetailsDaxingActivity) context).refreshOrderDetails();
							} else {
								Intent intent = new Intent(context, ReserveSuccessActivity.class);
								intent.putExtra("ParkSeq", parkSeq);
								intent.putExtra("OrderId", orderId);
								context.startActivity(intent);
								((Activity)context).finish();
							}
						} else {
							String prepayId = json.getString("prepayid");
							WeChatPay.getInstance().pay(prepayId);
							new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// This is the only pay request whose network failure also shows a toast.
				ToastUtils.showToast(R.string.no_network);
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});
	}
	
	/**
	 * Dispatch: payMode 1 either creates and settles in one request or pays an existing order in
	 * points; other modes create the order first or, if orderId is set, go to WeChat (0), Alipay
	 * (2) or CMB (3).
	 */
	private void pay() {
		
	    if (1 == payMode) {
			// An empty string counts as no order, the same as null.
			if (orderId == null || orderId.equals("")) {
				createOrderDirect();
			} else {
				payIntegralOrder();
			}
		} else {
		    if (orderId == null || orderId.equals("")) {
		    	createOrder();
			} else {
			    if (payMode == 0) {
			    	// couponid is "0" when there is no coupon, and both timestamps use the current
			    	// time.
			    	String attach = "{type=reservePay&orderId=" + orderId + "&creatime=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&couponid=" + (couponId == null || couponId.equals("") ? "0" : couponId) + "&n=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&payType=normal}";
                    if (parkMode == 3 && freeHours > 0) {
                    	// The free-hours variant drops the n timestamp and adds hour=1.
                    	attach = "{type=reservePay&orderId=" + orderId + "&creatime=" + DateUtils2.formatNow("yyyy-MM-dd HH:mm:ss") + "&couponid=" + (couponId == null || couponId.equals("") ? "0" : couponId) + "&payType=normal&hour=1}";
                    }
				    // amount + "" turns the double into text, so 2.5 is sent as "2.5".
				    requestPrepayId("预定缴费", orderId, amount + "", attach);
				} else if (payMode == 2) {
				    payByAlipay(orderId, amount + "");
				} else if (payMode == 3) {
				    payByCmb(orderId, amount + "");
				}
			}
		}
	}
	
	/**
	 * 生成预约停车订单
	 */
	private void createOrder() {

		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("parkSeq", parkSeq);
		params.addQueryStringParameter("intime", inTime);
		params.addQueryStringParameter("realprice", realPrice);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("carNumber", carNumber);
		params.addQueryStringParameter("reserveType", reserveType);
		params.addQueryStringParameter("outTime", outTime);
		params.addQueryStringParameter("spaceId", spaceId);
		params.addQueryStringParameter("deviceType", deviceType);
		params.addQueryStringParameter("regionName", regionName);
		
		// payMode 4 differs from the other non-points modes only by this channel parameter.
		if (payMode == 4) {
			params.addQueryStringParameter("channel", "vip");
		}

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/createOrder", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					if (status == 0) {
						// Stored so later steps and callbacks use the server's order id.
						orderId = json.getString("orderId");
						// The listener is called before the PayFlow hand-off and must not be null
						// here.
						orderListener.onOrderCreated(orderId);
						new PayFlow().setPayInfo(context, parkSeq, userId, prepayFee, amount, 0, payMode, 0, orderId, couponId);
					} else if (status == 101) {
						showErrorDialog(json.getString("message"));
					} else {
						ToastUtils.showText(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				ToastUtils.showToast(R.string.no_network);
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});  
	}
	
	/**
	 * 直接生成订单并支付
	 */
	private void createOrderDirect() {
		
		// Used only for points when there is no order: the same create endpoint plus totalFee,
		// with success going straight to the success screen.
		RequestParams params = new RequestParams();
		
		params.addQueryStringParameter("parkSeq", parkSeq);
		params.addQueryStringParameter("outTime", outTime);
		params.addQueryStringParameter("intime", inTime);
		params.addQueryStringParameter("realprice", realPrice);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("userId", userId);
		params.addQueryStringParameter("carNumber", carNumber);
		params.addQueryStringParameter("reserveType", reserveType);
		params.addQueryStringParameter("totalFee", totalFee + "");
		params.addQueryStringParameter("spaceId", spaceId);
		params.addQueryStringParameter("deviceType", deviceType);
		params.addQueryStringParameter("regionName", regionName);

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/createOrder", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					if (status == 0) {
						Intent intent = new Intent(context, ReserveSuccessActivity.class);
						intent.putExtra("ParkSeq", parkSeq);
						// The order id comes from the response, because the orderId field is not
						// set on this path.
						intent.putExtra("OrderId", json.getString("orderId"));
						context.startActivity(intent);
						((Activity)context).finish();
						// The broadcast still uses context after finish(), which only schedules
						// the Activity to close.
						new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
					} else if (status == 101) {
						showErrorDialog(json.getString("message"));
					} else {
						ToastUtils.showText(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				// A network failure here is only logged, with no message to the user.
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		}); 
	}
	
	/**
	 * 积分支付
	 */
	private void payIntegralOrder() {
		// Settles an existing order in points by sending the order id, the points price and
		// totalFee.
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("realprice", realPrice);
		params.addQueryStringParameter("mobile", mobile);
		params.addQueryStringParameter("totalFee", totalFee + "");

		HttpUtils utils = new HttpUtils();
		utils.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/postIntegraAppPayOrder", params, new RequestCallBack<String>() {
			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				LogUtils.i(responseInfo.result);
				
				try {
					JSONObject json = new JSONObject(responseInfo.result);
					int status = json.getInt("status");
					
					if (status == 0) {
						Intent intent = new Intent(context, ReserveSuccessActivity.class);
						intent.putExtra("ParkSeq", parkSeq);
						intent.putExtra("OrderId", json.getString("orderId"));
						context.startActivity(intent);
						((Activity)context).finish();
						new BroadcastHelper().sendBroadcast(context, "order_list_refresh");
					} else {
						ToastUtils.showText(json.getString("message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(HttpException error, String msg) {
				LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
			}
		});  
	}
	
	/**
	 * Implemented by callers to receive the server order id as soon as createOrder succeeds.
	 */
	public interface OrderCreatedListener {
		public void onOrderCreated(String orderId);
	}

}
