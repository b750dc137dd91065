/*
 * Lets the user pick one of six cancellation reasons and send it with the order id taken from the
 * launching intent. The six radio buttons are split over two RadioGroups whose listeners clear
 * each other, so only one reason is checked at a time. The cancel button reads the checked
 * button's text and calls cancelReserve, which posts to the server. A status of 0 shows a
 * confirmation dialog whose button finishes the activity, sets result code 200 and broadcasts
 * refresh actions for the order and recharge lists.
 */
package com.dratavik.parkingwe.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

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
import com.dratavik.parkingwe.util.BroadcastHelper;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReserveCancelActivity extends BaseActivity {
	@ViewInject(R.id.reserve_cancel_radiogroup1)
	private RadioGroup groupOne;
	@ViewInject(R.id.reserve_cancel_radiogroup2)
	private RadioGroup groupTwo;
	@ViewInject(R.id.reserve_cancel_radiobutton1)
	private RadioButton radioOne;
	@ViewInject(R.id.reserve_cancel_radiobutton2)
	private RadioButton radioTwo;
	@ViewInject(R.id.reserve_cancel_radiobutton3)
	private RadioButton radioThree;
	@ViewInject(R.id.reserve_cancel_radiobutton4)
	private RadioButton radioFour;
	@ViewInject(R.id.reserve_cancel_radiobutton5)
	private RadioButton radioFive;
	@ViewInject(R.id.reserve_cancel_radiobutton6)
	private RadioButton radioSix;
	@ViewInject(R.id.reserve_cancel_button)
	private Button cancelButton;

	private void initViews() {
		setTitle(getString(R.string.cancel_reserve));
		// 设置radiogroup的内的单项才可以选中
		groupOne.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Checking a button here clears groupTwo. That clear fires groupTwo's listener
				// with an id of -1, which matches no case, so the two listeners do not keep
				// triggering each other.
				switch (checkedId) {
					case R.id.reserve_cancel_radiobutton1:
					case R.id.reserve_cancel_radiobutton2:
					case R.id.reserve_cancel_radiobutton3:
						groupTwo.clearCheck();
						groupOne.check(checkedId);
						break;
				}
			}
		});
		groupTwo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Mirror of the groupOne listener: a pick in this group clears groupOne, so one
				// reason stays checked across both groups.
				switch (checkedId) {
					case R.id.reserve_cancel_radiobutton4:
					case R.id.reserve_cancel_radiobutton5:
					case R.id.reserve_cancel_radiobutton6:
						groupOne.clearCheck();
						groupTwo.check(checkedId);
						break;
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String orderId = getIntent().getStringExtra("OrderId");
				// The first checked button, in order from one to six, supplies the reason text; if
				// none is checked, radioSix's text is used.
				String reason = (radioOne.isChecked() ? radioOne
						: radioTwo.isChecked() ? radioTwo
						: radioThree.isChecked() ? radioThree
						: radioFour.isChecked() ? radioFour
						: radioFive.isChecked() ? radioFive
						: radioSix).getText().toString();
				cancelReserve(orderId, reason);
			}
		});
	}

	private void showCancelDialog() {
		// Any bottom button of the dialog closes this screen, so the user returns to the caller
		// after the result has been set.
		CommonDialog mDialog = new CommonDialog(ReserveCancelActivity.this, R.style.CommonDialog, new CommonDialog.ItemClickListener() {
			@Override
			public void onItemClick(int postion) {
				finish();
			}
		});
		mDialog.hideTitle();
		mDialog.hideTitleLine();
		mDialog.setBodyText("你的订单已取消", 0);
		mDialog.addBottomButtons(new String[]{"确定"}, new int[]{R.color.orange_light});
		// Touching outside cannot dismiss the dialog, so the only way out is the button that calls
		// finish.
		mDialog.setCancelOnTouchOutside(false);
		mDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reserve_cancel);
		// 初始化界面
		initViews();
	}

	/**
	 * Sends orderId and reason as query parameters of a POST. The callbacks run once the request
	 * completes, and only a JSON status of 0 counts as a successful cancellation.
	 */
	public void cancelReserve(String orderId, String reason) {
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("orderId", orderId);
		params.addQueryStringParameter("reason", reason);
		HttpUtils http = new HttpUtils();
		http.send(HttpRequest.HttpMethod.POST, AppConfig.baseUrl + "/order/getUserCancleReason.do", params
				, new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String msg) {
						// A failed request is logged and the user is told the order was not
						// cancelled. The screen stays open.
						LogUtils.e("request_failure=" + error.getExceptionCode() + ";" + msg);
						ToastUtils.showText("订单取消失败，请稍后重试");
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						LogUtils.i(responseInfo.result);
						JSONObject object = null;
						try {
							object = new JSONObject(responseInfo.result);
							// Any other status shows the server's message. A body that is not JSON
							// or has no status is only printed, with nothing shown to the user.
							if (object.getInt("status") == 0) {
								showCancelDialog();
								// Result code 200 tells the launching activity that the order was
								// cancelled; it is set before the dialog's button finishes the
								// screen.
								setResult(200);

								// 通知订单列表与充值列表刷新
								new BroadcastHelper().sendBroadcast(ReserveCancelActivity.this, "order_list_refresh");

								new BroadcastHelper().sendBroadcast(ReserveCancelActivity.this, "recharge_list_refresh");

							} else {
								ToastUtils.showText(object.getString("message"));
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});

	}
}
