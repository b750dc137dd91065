/*
 * Renders balance transactions in a GenericListAdapter list, using layout
 * adapter_transactions_list, and routes row taps by transaction type. Types "1" and "4" are shown
 * as income, with the income icon and an orange amount; all other types are shown as payments. A
 * tap on type "1" or "2" opens RechargeWithDrawDetailsActivity, types "3" to "5" open
 * OrderGreenTownActivity, and any other type does nothing.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.OrderGreenTownActivity;
import com.dratavik.parkingwe.activity.RechargeWithDrawDetailsActivity;
import com.dratavik.parkingwe.bean.TransactionsInfoBean;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class TransactionListAdapter extends GenericListAdapter<TransactionsInfoBean> {

    private Context context;

	public TransactionListAdapter(Context cxt, List<TransactionsInfoBean> it) {
		super(cxt, it, R.layout.adapter_transactions_list);
		this.context=cxt;
	}

	@Override
	public void bindItem(CommonViewHolder h, final TransactionsInfoBean v , int postion) {
		// getType is compared by calling equals on it, so it must be non-null.
		h.setImageRes(R.id.trans_icon, v.getType().equals("1") || v.getType().equals("4") ? R.mipmap.bal_income_icon : R.mipmap.bal_pay_icon);
		h.setTextString(R.id.trans_name, v.getTypeName());
		h.setTextString(R.id.trans_time, !TextUtils.isEmpty(v.getCreateTime()) ? v.getCreateTime() : "");
		// The record's flag string is prepended to the formatted money value.
		h.setTextString(R.id.trans_price, v.getFlag()+NumberFormatUtils.formatTwoDecimals(v.getMoney()));
		h.setTextColor(R.id.trans_price, v.getType().equals("1") || v.getType().equals("4") ? context.getResources().getColor(R.color.orange_light) : context.getResources().getColor(R.color.color_333333));
		h.setTextString(R.id.trans_balance, "余额：" + NumberFormatUtils.formatTwoDecimals(v.getBalance()));

		h.getItemView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Type "1" passes its own id, converted to a string, as LogId. Type "2" passes its
				// order id under the same key.
				if(v.getType().equals("1")){
                    Intent intent=new Intent(context,RechargeWithDrawDetailsActivity.class);
                    intent.putExtra("LogId",""+v.getId());
                    context.startActivity(intent);
                }else if(v.getType().equals("2")){
                    Intent intent=new Intent(context,RechargeWithDrawDetailsActivity.class);
                    intent.putExtra("LogId",v.getOrderId());
                    context.startActivity(intent);
                }else if(v.getType().equals("3")||v.getType().equals("4")||v.getType().equals("5")){
                    Intent intent=new Intent(context,OrderGreenTownActivity.class);
                    intent.putExtra("OrderId",v.getOrderId());
                    context.startActivity(intent);
                }
			}
		});
	}

}
