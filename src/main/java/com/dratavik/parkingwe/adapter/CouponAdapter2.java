/*
 * Binds a list of user coupons into RecyclerView rows, choosing icons, backgrounds and texts from
 * each coupon's status and type codes. The adapter keeps one shared list of coupon ids whose
 * remark panel is expanded. onBindViewHolder reads that list to restore each row's checkbox and
 * remark visibility, and the checkbox listener adds or removes ids as the user toggles.
 * onCreateViewHolder looks up the child views once and stores them on the holder, so binding does
 * no view lookups.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter2 extends RecyclerView.Adapter<CouponAdapter2.CouponViewHolder> {

	private Context context;
	private List<UserCouponBean> coupons;

	/**
	 * Ids of coupons whose remark panel the user has opened. The list outlives row recycling, so a
	 * rebound row shows the same expanded state as before.
	 */
	private List<Long> selectedCouponIds = new ArrayList<>();

	public CouponAdapter2(Context context, List<UserCouponBean> coupons) {
		this.context = context;
		this.coupons = coupons;
	}

	@SuppressLint({"ResourceAsColor", "SetTextI18n"})
	@Override
	public void onBindViewHolder(final CouponViewHolder holder, @SuppressLint("RecyclerView") final int position) {

		final UserCouponBean item = coupons.get(position);

		if (item != null) {

			// Status "0" and "1" each show the overlay image, "0" with one drawable and "1" with
			// the other, and any other status hides it. The status and type are compared with
			// equals, so every coupon needs both set to non-null values.
			holder.expireImage.setVisibility(item.getCouponStatus().equals("0") || item.getCouponStatus().equals("1") ? View.VISIBLE : View.GONE);
			holder.expireImage.setImageResource(item.getCouponStatus().equals("0") ? R.mipmap.coupon_weikaishi : R.mipmap.coupon_jjgq);
			holder.priceLayout.setBackgroundResource(item.getCouponType().equals("1") ? R.mipmap.coupon_ydbg : R.mipmap.coupon_tcbg);
			// A missing amount leaves the price blank instead of showing zero.
			holder.priceText.setText(item.getCouponMoney() != null ? NumberFormatUtils.formatNoGrouping(item.getCouponMoney().doubleValue())
					: "");
			// A null or zero minimum spend picks the fixed no-threshold label. Otherwise the
			// amount is formatted without grouping and placed between the two literal fragments,
			// so a minimum of 50 appears between them.
			holder.requireText.setText((item.getCouponValidMoney() == null ||
					0.0 == item.getCouponValidMoney().doubleValue()) ? "无门槛使用" : "满" +
					NumberFormatUtils.formatNoGrouping(item.getCouponValidMoney().doubleValue()) + "元可用");
			holder.tipText.setText(item.getCouponType().equals("1") ? "预定车位券" : "停车券");
			holder.tipText.setBackgroundResource(item.getCouponType().equals("1") ? R.drawable.shape_corners44px_ffa726
					: R.drawable.shape_corners44px_2b77e9);

			holder.nameText.setText(item.getCouponName());
			holder.timeText.setText(item.getCouponValidTime());

			holder.remarkText.setText(item.getCouponRemak());
			// Visibility and the checked state below both come from the shared id list, so a
			// recycled row never keeps the previous coupon's expansion.
			holder.remarkLayout.setVisibility(selectedCouponIds.contains(item.getCouponId()) ? View.VISIBLE : View.GONE);

			holder.explainCheckBox.setChecked(selectedCouponIds.contains(item.getCouponId()));
			holder.explainCheckBox.setText(item.getCouponRegion());
			// The setChecked call above still fires the listener left from the row's previous
			// binding. The isPressed guard below turns that call into a no-op before this new
			// listener replaces it.
			holder.explainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

					// Only user touches change the id list; programmatic setChecked calls made
					// during binding return here.
					if(!buttonView.isPressed())
						return;

					if (isChecked){
						// Adds the id when checked and removes it when unchecked, then toggles the
						// remark panel directly instead of rebinding the row.
						selectedCouponIds.add(coupons.get(position).getCouponId());
					}else
						selectedCouponIds.remove(coupons.get(position).getCouponId());

					holder.remarkLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
				}
			});


		}
	}

	@Override
	public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

		View view = LayoutInflater.from(context).inflate(R.layout.reserve_park_adapter_coupon, parent, false);
		CouponViewHolder holder = new CouponViewHolder(view);

		holder.priceLayout = (RelativeLayout) view.findViewById(R.id.park_coupon_price_layout);
		holder.remarkLayout = (LinearLayout) view.findViewById(R.id.park_coupon_remark_layout);
		holder.priceText = (TextView) view.findViewById(R.id.park_coupon_price);
		holder.requireText = (TextView) view.findViewById(R.id.park_coupon_require);
		holder.tipText = (TextView) view.findViewById(R.id.park_coupon_tip);
		holder.nameText = (TextView) view.findViewById(R.id.park_coupon_name);
		holder.explainCheckBox = (CheckBox) view.findViewById(R.id.park_coupon_explain);
		holder.timeText = (TextView) view.findViewById(R.id.park_coupon_time);
		CheckBox checkBox = (CheckBox) view.findViewById(R.id.park_coupon_check);
		holder.expireImage = (ImageView) view.findViewById(R.id.park_coupon_expire);
		holder.remarkText = (TextView) view.findViewById(R.id.park_coupon_remark);
		return holder;
	}

	@Override
	public int getItemCount() {

		return coupons.size();
	}

	/**
	 * Holds the row's child views, filled in by onCreateViewHolder. The fields are package-visible
	 * so the adapter assigns them directly.
	 */
	public static class CouponViewHolder extends RecyclerView.ViewHolder {

		RelativeLayout priceLayout;
		LinearLayout remarkLayout;
		TextView priceText;
		TextView requireText;
		TextView tipText;
		TextView nameText;
		TextView timeText;
		CheckBox explainCheckBox;
		ImageView expireImage;
		TextView remarkText;

		public CouponViewHolder(View itemView) {

			super(itemView);
		}
	}
}
