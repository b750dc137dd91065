/*
 * Shows one payment record per list row. getView reuses the recycled row or inflates
 * park_pay_info_item. It then writes the charge, coupon amount, amount actually paid, payment
 * method and pay time from the ParkOrderInfo at that position.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.ParkOrderInfo;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.List;

/**
 * 停车支付详情适配器
 */
public class ParkPayInfoAdapter extends BaseAdapter {

	private Context context;
	private List<ParkOrderInfo> items;

	public ParkPayInfoAdapter(Context context, List<ParkOrderInfo> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Uses the position as the id, so an id names a slot in the list rather than a record.
		return position;
	}

	/**
	 * The coupon row is hidden when couponMoney is null or empty. payType codes 2, 3, 4 and 17 map
	 * to voucher, Alipay, WeChat and balance labels, and any other code gives empty text; payType
	 * itself must be non-null.
	 */
	@SuppressLint("SetTextI18n")
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		// A reused row still shows the previous record, which is why every field below is written
		// on each call.
		if (view == null) {
			view = View.inflate(context, R.layout.park_pay_info_item, null);
		}

		((TextView) view.findViewById(R.id.parking_price)).setText(NumberFormatUtils.formatTwoDecimals(items.get(position).getMoney()) + "元");
		((LinearLayout) view.findViewById(R.id.park_coupon_layout)).setVisibility(items.get(position).getCouponMoney() != null
				&& !TextUtils.isEmpty(items.get(position).getCouponMoney()) ? View.VISIBLE : View.GONE);
		((TextView) view.findViewById(R.id.park_coupon_money)).setText(items.get(position).getCouponMoney() + "元");
		((TextView) view.findViewById(R.id.park_actual_pay)).setText(NumberFormatUtils.formatTwoDecimals(items.get(position).getPayMoney()) + "元");
		((TextView) view.findViewById(R.id.park_pay_type)).setText(items.get(position).getPayType().equals("2") ? "抵用券支付"
				: items.get(position).getPayType().equals("3") ? "支付宝支付"
				: items.get(position).getPayType().equals("4") ? "微信支付"
				: items.get(position).getPayType().equals("17") ? "余额支付" : "");
		((TextView) view.findViewById(R.id.park_pay_time)).setText(items.get(position).getPayTimeStr());

		return view;
	}

}
