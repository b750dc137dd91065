/*
 * Lists recharge records in a RecyclerView with type, amount, time and a colored status, plus a
 * withdraw-apply button for records whose status is "1". The button calls
 * checkUnpaidOrderAndApply, which asks the server whether the user has an unpaid order. A status
 * of 0 opens RechargeWithDrawApplyActivity with the record; any other status shows a reminder for
 * the returned order id. Row taps go to the RechargeRecordClickListener passed to the constructor.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.dratavik.parkingwe.AppConfig;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.RechargeWithDrawApplyActivity;
import com.dratavik.parkingwe.bean.RechargeInfoBean;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DialogHelper2;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值记录适配器
 */
public class RechargeRecordAdapter extends RecyclerView.Adapter<RechargeRecordAdapter.RechargeRecordViewHolder>{

	private Context context;
	private List<RechargeInfoBean> records;
	/**
	 * Used in every row's click handler without a null check, so it must be non-null.
	 */
	private RechargeRecordClickListener listener;
	
	public RechargeRecordAdapter(Context context,List<RechargeInfoBean> records,RechargeRecordClickListener li){
		this.context = context;
		this.records = records;
		this.listener = li;
	}
	
	/**
	 * These fields are assigned in onCreateViewHolder, not in this constructor.
	 */
	public static class RechargeRecordViewHolder extends RecyclerView.ViewHolder{
		TextView typeName;
		TextView price;
		TextView time;
		TextView statusName;
		LinearLayout applyLayout;
		Button applyButton;

		public RechargeRecordViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface RechargeRecordClickListener {
		void onItemClick(View view, int position);
	}

	private void checkUnpaidOrderAndApply(final RechargeInfoBean bean){
		// Only the stored user id is sent. The record is held in the callback and passed to the
		// next screen.
		String path = AppConfig.secondPath + "/parkOrder/checkVipUnpaidOrder";
		RequestParams params = new RequestParams();
		params.addQueryStringParameter("userId",AppPrefs.getUserId());
		HttpUtils httpUtils = new HttpUtils();
		httpUtils.send(HttpRequest.HttpMethod.POST,path,params,new RequestCallBack<String>() {
			@Override
			public void onFailure(HttpException arg0, String error) {
				// Failures are only logged: no toast is shown and no screen opens.
				LogUtils.e("request_failure="+arg0.getExceptionCode()+";"+error);
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				LogUtils.i(arg0.result);
				try {
					JSONObject obj = new JSONObject(arg0.result);
					// Status 0 clears the check, and the record is passed as the extra
					// "RechargeInfoBean". putExtra with an object requires the bean to be
					// Serializable or Parcelable.
					if (obj.getInt("status") == 0) {
						Intent intent = new Intent(context, RechargeWithDrawApplyActivity.class);
						intent.putExtra("RechargeInfoBean", bean);
						context.startActivity(intent);
					} else {
						DialogHelper2 dialog = new DialogHelper2();
						// Any non-zero status reads an orderId field. If the field is absent,
						// getString throws and the catch below only prints the error.
						dialog.showUnfinishedOrderReminder(context, obj.getString("orderId"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}


			}
		});
	}
	
	@Override
	public int getItemCount() {
		return records.size();
	}
	
	@SuppressLint("SetTextI18n")
	@Override
	public void onBindViewHolder(final RechargeRecordViewHolder viewHolder,@SuppressLint("RecyclerView") final int position) {
		final RechargeInfoBean bean = records.get(position);
		// A null record leaves the recycled row with its previous text and listeners.
		if(bean != null){
			viewHolder.typeName.setText(bean.getTypeName());
			// Prefixes a yuan sign to the amount as formatted by
			// NumberFormatUtils.formatTwoDecimals.
			viewHolder.price.setText("￥"+ NumberFormatUtils.formatTwoDecimals(bean.getMoney()));
			viewHolder.time.setText(bean.getPayTime());
			viewHolder.statusName.setText(bean.getStatusName());
			// Status "3" shows in hex_09BB07 and every other status in orange_light. getStatus
			// must be non-null because equals is called on it.
			viewHolder.statusName.setTextColor(context.getResources().getColor(bean.getStatus().equals("3") ?
					R.color.hex_09BB07 : R.color.orange_light));
			// Only status "1" shows the apply area, and its button is enabled only while the
			// balance is above zero.
			viewHolder.applyLayout.setVisibility(bean.getStatus().equals("1") ? View.VISIBLE : View.GONE);
			viewHolder.applyButton.setEnabled(bean.getBalance() > 0);
            // The handler is rebound on each bind, so a recycled holder submits its current
            // record.
            viewHolder.applyButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					checkUnpaidOrderAndApply(bean);
				}
			});

			viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClick(viewHolder.itemView,position);
				}
			});
		}
	}

	@Override
	public RechargeRecordViewHolder onCreateViewHolder(ViewGroup paramViewGroup,
													   int paramInt) {
		// The row is inflated against its parent for layout params but not attached; RecyclerView
		// attaches it itself.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_recharge_record, paramViewGroup, false);
		RechargeRecordViewHolder viewHolder = new RechargeRecordViewHolder(view);
		viewHolder.typeName = (TextView) view.findViewById(R.id.recharge_name);
		viewHolder.price = (TextView) view.findViewById(R.id.recharge_price);
		viewHolder.time = (TextView) view.findViewById(R.id.recharge_time);
		viewHolder.statusName = (TextView) view.findViewById(R.id.recharge_status);
        viewHolder.applyLayout = (LinearLayout) view.findViewById(R.id.apply_layout);
        viewHolder.applyButton = (Button) view.findViewById(R.id.apply_cash);
		return viewHolder;
	}

}
