/*
 * Lists renewal orders in a plain BaseAdapter, showing for each the renewal hours, date, price,
 * coupon amount, actual payment, payment method and time. The number of rows is capped by count,
 * which starts at 1, so only the first order shows until setCount raises it.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.ParkOrderInfo;

import java.util.List;

public class RenewInfoAdapter extends BaseAdapter {
    private Context context;

    private List<ParkOrderInfo> orders;
    private int count = 1;

    public RenewInfoAdapter(
            Context context, List<ParkOrderInfo> orders) {
        this.context = context;
        this.orders = orders;
    }

    /**
     * Zero means show all. With 5 orders, setCount(0) stores 5 and setCount(3) shows 3 rows.
     * setCount(10) still shows 5, because getCount takes the minimum.
     */
    public void setCount(int count) {
        this.count = (0 == count
                ? this.orders.size() : count);
    }

    @Override
    public int getCount() {
        return Math.min(this.count, this.orders.size());
    }

    @Override
    public Object getItem(int position) {
        return this.orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Views are reused as given, and every field and the coupon row's visibility are reset
        // below, so content from a recycled row does not linger.
        if (null == convertView) {
            convertView
                    = View.inflate(this.context, R.layout.renew_info_item, null);
        }
        ((TextView) convertView.findViewById(R.id.renew_time)).setText(this.orders.get(position).getRenewTime() + "小时");
        ((TextView) convertView.findViewById(R.id.renew_park_time)).setText(this.orders.get(position).getRenewDate());
        ((TextView) convertView.findViewById(R.id.reserve_renew_price)).setText("¥ " + this.orders.get(position).getMoney());
        ((LinearLayout) convertView.findViewById(R.id.reserve_coupon_layout)).setVisibility(
                null == this.orders.get(position).getCouponMoney()
                || TextUtils.isEmpty(
                this.orders.get(position).getCouponMoney()) ? View.GONE : View.VISIBLE);
        ((TextView) convertView.findViewById(R.id.reserve_coupon_money)).setText("¥ " + this.orders.get(position).getCouponMoney());
        ((TextView) convertView.findViewById(R.id.reserve_actual_pay)).setText("¥ " + this.orders.get(position).getPayMoney());
        // Pay type codes "3" and "4" are replaced by display names, and any other code is shown as
        // received. The code must not be null, since equals is called on it.
        TextView reservePayType = (TextView) convertView.findViewById(R.id.reserve_pay_type);
        String payType = this.orders.get(position).getPayType();
        if (payType.equals("3")) {
            payType = "支付宝";
        } else if (payType.equals("4")) {
            payType = "微信";
        }
        reservePayType.setText(payType);
        ((TextView) convertView.findViewById(R.id.reserve_pay_time)).setText(this.orders.get(position).getPayTimeStr());
        return convertView;
    }
}
