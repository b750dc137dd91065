/*
 * Binds voucher records into RecyclerView rows whose look depends on a type fixed at construction.
 * Type 0 shows a use button that calls OnVoucherUseListener. Type 1 shows a used stamp, and any
 * other type shows an expired stamp. Both stamp types also get a faded price background and
 * disabled date text. onCreateViewHolder inflates park_adapter_voucher and caches its views, and
 * onBindViewHolder writes the value, name, explanation and end date from the AppVoucherInfo at
 * that position.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.List;

/**
 * 抵用券适配器
 */
public class VoucherAdapter2 extends RecyclerView.Adapter<VoucherAdapter2.VoucherViewHolder> {

	private Context context;
	/**
	 * Fixed for the adapter's lifetime, so every row takes the same branch in onBindViewHolder and
	 * recycled rows never switch between the two states.
	 */
	private int type;
	private List<AppVoucherInfo> items;
	private OnVoucherUseListener listener;

	/**
	 * Leaves listener unset; only the four-argument constructor supplies the listener that the
	 * type-0 use button calls.
	 */
	public VoucherAdapter2(Context context, List<AppVoucherInfo> items, int type) {
		this.context = context;
		this.items = items;
		this.type = type;
	}

	public VoucherAdapter2(Context context, List<AppVoucherInfo> items, int type, OnVoucherUseListener listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		this.type = type;
	}

	@SuppressLint({ "ResourceAsColor", "SetTextI18n" }) @Override
	public void onBindViewHolder(VoucherViewHolder holder, int position) {
		AppVoucherInfo item = items.get(position);
		if (item != null) {
            // Both the amount and the spending-threshold text show appuserVoucherValues, formatted
            // without grouping separators.
            holder.priceView.setText(NumberFormatUtils.formatNoGrouping(item.getAppuserVoucherValues().doubleValue()));
			holder.requireView.setText("满" + NumberFormatUtils.formatNoGrouping(item.getAppuserVoucherValues().doubleValue()) + "元可用");
			holder.nameView.setText(item.getAppuserVoucherName());
			holder.explainView.setText(item.getAppuserVoucherExplain());
			// The end date comes pre-formatted from the record, prefixed with "valid until".
			holder.timeView.setText("有效期至" + item.getAppuserVoucherEndtimeFmt());
			if (type == 0) {
				holder.usedView.setVisibility(View.VISIBLE);
				// The tap passes no voucher or position, so the listener cannot tell which row was
				// tapped.
				holder.usedView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onUseClick();
					}
				});
			} else {
				// Type 1 shows the used stamp; every other nonzero type shows the expired stamp.
				holder.expireImage.setImageResource(1 == type ? R.mipmap.voucher_used : R.mipmap.voucher_expired);
				holder.priceLayout.setBackgroundResource(R.mipmap.ygqbj_icon);
				holder.timeView.setEnabled(false);
			}
		}
	}

	@Override
	public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.park_adapter_voucher, parent, false);
		VoucherViewHolder viewHolder = new VoucherViewHolder(inflate);
		viewHolder.priceLayout = (LinearLayout) inflate.findViewById(R.id.park_voucher_price_layout);
		viewHolder.priceView = (TextView) inflate.findViewById(R.id.park_voucher_price);
		viewHolder.requireView = (TextView) inflate.findViewById(R.id.park_voucher_require);
		viewHolder.nameView = (TextView) inflate.findViewById(R.id.park_voucher_name);
		viewHolder.explainView = (TextView) inflate.findViewById(R.id.park_voucher_explain);
		viewHolder.timeView = (TextView) inflate.findViewById(R.id.park_voucher_time);
		viewHolder.usedView = (TextView) inflate.findViewById(R.id.park_voucher_used);
		viewHolder.expireImage = (ImageView) inflate.findViewById(R.id.park_voucher_expire);

		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class VoucherViewHolder extends RecyclerView.ViewHolder {

		LinearLayout priceLayout;
		TextView priceView;
		TextView requireView;
		TextView nameView;
		TextView explainView;
		TextView timeView;
		TextView usedView;
		ImageView expireImage;

		public VoucherViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Notified when the use button on a type-0 row is tapped.
	 */
	public interface OnVoucherUseListener {

		void onUseClick();
	}

}
