/*
 * Binds reservation orders into list rows through GenericListAdapter, mapping numeric status codes
 * to status and refund labels and routing clicks to one of three detail screens. The
 * pending-payment countdown is split in two. startCountdown runs a background thread that lowers
 * the shared remainingSeconds once per second, and bindItem starts a CountDownHelper on the pay
 * button from the current value of that counter. stopTimer interrupts the thread and clears its
 * reference, so a later startCountdown can start a new one.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderDetailsActivity;
import com.dratavik.parkingwe.activity.OrderDetailsDaxingActivity;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.ReserveOrderListActivity;
import com.dratavik.parkingwe.bean.OrderInfo;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.CountDownHelper;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class OrderListAdapter extends GenericListAdapter<OrderInfo> {

	/**
	 * Kept as the concrete activity type because it both launches the detail screens and serves as
	 * the adapter's context.
	 */
	private ReserveOrderListActivity activity;
	/**
	 * Only one helper is alive at a time: binding a pending order cancels the previous helper
	 * before creating a new one.
	 */
	private CountDownHelper countdown;

	private Thread timerThread;
	/**
	 * Written by the timer thread and read on the UI thread during binding, which is why it is
	 * volatile.
	 */
	private volatile int remainingSeconds;

	public OrderListAdapter(ReserveOrderListActivity activity, List<OrderInfo> items) {
		super(activity, items, R.layout.adapter_order_list);
		this.activity = activity;
	}

	@Override
	public void bindItem(CommonViewHolder holder, final OrderInfo order, int position) {

		holder.setTextString(R.id.order_list_name, order.getParkName());

		String status = "";
		// Status 3 also counts as awaiting payment when a renewal time is set but no renewal order
		// time exists yet. Any other status 3 falls through to the parking label below.
		if (1 == order.getStatus() ||
				(3 == order.getStatus() && order.getRenewTime() > 0 && order.getRenewOrderTime() == null)) {

			status = "待支付";

		} else if (2 == order.getStatus()) {

			status = "待入场";

		} else if (3 == order.getStatus()) {

			status = "停车中";

		} else if (4 == order.getStatus()) {

			status = "已完成";

		} else if (5 == order.getStatus()) {

			// For status 5, a recorded pay type or pay time selects the cancelled label; with
			// neither set, the closed label is used.
			if (order.getAppuserOrderinfoPaytype() != null || order.getPayTime() != null) {

				status = "已取消";
			} else {
				status = "交易关闭";
			}
		} else if (6 == order.getStatus() || 7 == order.getStatus()) {

			status = "已取消";
		} else if(8 == order.getStatus()){

			status = "已超时";
		}else if(10 == order.getStatus()){

			status = "待离场";
		}else if(11 == order.getStatus()){

			status = "停车中";
		}else if(12 == order.getStatus()){

			status = "已离场，待支付";
		}else if(13 == order.getStatus()){

			status = "已超时未入场，待支付";
		}

		holder.setTextString(R.id.order_list_status, status);
		holder.setTextString(R.id.order_list_carNumber, order.getCarNumber());

		String refund = "";

		// Refund text applies only to statuses 5, 6 and 7, and status 5 shows it only when the pay
		// type is "10". Every other status clears the field.
		if (5 == order.getStatus()) {

			if (order.getAppuserOrderinfoPaytype() != null && order.getAppuserOrderinfoPaytype().equals("10")) {

				refund = "积分已退还";
			}

		} else if (6 == order.getStatus()) {
			refund = "退款中";

		} else if (7 == order.getStatus()) {
			refund = "退款成功";

		}
		holder.setTextString(R.id.order_list_refund, refund);

		String time = "";
		if (!TextUtils.isEmpty(order.getCreateTimeStr())) {
			time = order.getCreateTimeStr();
		}
		holder.setTextString(R.id.order_list_time, time);

		holder.setTextString(R.id.order_list_price, NumberFormatUtils.formatTwoDecimals(order.getMoney()));
		// Pay type "10" swaps the currency symbol for the points marker; a null or any other type
		// shows the symbol.
		holder.setVisible(R.id.order_list_price_symbol, order.getAppuserOrderinfoPaytype() == null ||
				(order.getAppuserOrderinfoPaytype() != null && !order.getAppuserOrderinfoPaytype().equals("10")));
		holder.setVisible(R.id.order_list_price_integral, order.getAppuserOrderinfoPaytype() != null &&
				order.getAppuserOrderinfoPaytype().equals("10"));

		// The pay area appears only for status 1 with a seconds value other than "0". getSeconds
		// must be non-null here.
		holder.setVisible(R.id.order_list_pay_layout, 1 == order.getStatus() && !order.getSeconds().equals("0"));


		if(1 == order.getStatus()){


			if(countdown != null)
				countdown.cancel();
			// Counts down from the shared remainingSeconds. For example, if startCountdown read
			// 900 and three seconds have passed, the button starts at 897.
			countdown = new CountDownHelper(holder.findView(R.id.order_list_button), "去支付（剩余", ")", remainingSeconds, 1);
			countdown.restart(true);
			// When the countdown finishes, the row is updated in place and the order object is set
			// to status 5, so a later rebind shows it through the status-5 branch.
			countdown.setFinishListener(new CountDownHelper.OnFinishListener() {
				@Override
				public void finish() {
					holder.setVisible(R.id.order_list_pay_layout, false);
					holder.setTextString(R.id.order_list_status, "已取消");
					order.setStatus(5);
				}
			});
		}

		holder.findView(R.id.order_list_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// The preference holds park ids and is matched by substring against the order's
				// place id. A match opens OrderGreenTownActivity, place id 178378 opens
				// OrderDetailsDaxingActivity, and every other order opens OrderDetailsActivity.
				String greenTownParkId = PrefsUtils.getString("GreenTownParkId","");
				Intent intent = new Intent(activity, greenTownParkId.contains("" + order.getPlaceInfoSeq()) ? OrderGreenTownActivity.class
						: (order.getPlaceInfoSeq() == 178378 ? OrderDetailsDaxingActivity.class : OrderDetailsActivity.class));
				// Both click paths send the same three extras, read from the order at the time of
				// the click.
				intent.putExtra("OrderId", order.getOrderId());
				intent.putExtra("OrderStatus", order.getStatus());
				intent.putExtra("RenewTime", order.getRenewTime());
				activity.startActivity(intent);
			}
		});

		// Tapping anywhere on the row performs the same navigation as the pay button.
		holder.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				String greenTownParkId = PrefsUtils.getString("GreenTownParkId","");
				Intent intent = new Intent(activity, greenTownParkId.contains("" + order.getPlaceInfoSeq()) ? OrderGreenTownActivity.class
						: (order.getPlaceInfoSeq() == 178378 ? OrderDetailsDaxingActivity.class : OrderDetailsActivity.class));
				intent.putExtra("OrderId", order.getOrderId());
				intent.putExtra("OrderStatus", order.getStatus());
				intent.putExtra("RenewTime", order.getRenewTime());
				activity.startActivity(intent);
			}
		});


	}

	//查找是否有待支付，计时
	public void startCountdown(){


		// Only the first status-1 order found while no thread exists sets the counter. The
		// timerThread check stops later matches from starting more threads.
		for (int i = 0; i < getItems().size(); i++) {

			if(1 == getItems().get(i).getStatus() && timerThread == null){

				// The seconds value is parsed as an int, so a non-numeric value throws
				// NumberFormatException.
				remainingSeconds = Integer.parseInt(getItems().get(i).getSeconds());

				timerThread = new Thread(new Runnable() {
					boolean finished;
					@Override
					public void run() {
						try {
							while (!finished) {
								// Each pass sleeps about one second and then decrements. The loop
								// ends when the counter reaches zero or below, or when stopTimer
								// interrupts the sleep.
								Thread.sleep(1000);
								remainingSeconds--;
								if(remainingSeconds <= 0){

									finished = true;
								}
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				});
				timerThread.start();
			}
		}
	}

	public void stopTimer(){

		if(timerThread != null){
			timerThread.interrupt();
		}

		// Cleared even when no thread ran, so the next startCountdown can pick a pending order
		// again.
		timerThread = null;
	}



}
