/*
 * Binds parking lots into RecyclerView rows. onCreateViewHolder inflates adapter_park_list_item
 * and caches its views in ParkItemViewHolder. onBindViewHolder fills those views from the
 * ReservedParkingAreaInfo at that position. A lot with isReserve 1 shows its reservation fee with
 * a reserve button; any other lot shows its free-space count with a navigation button. Taps go to
 * ParkNavigator for reservation, driving route or details. The reserve action first sends users
 * who are not logged in to LoginActivity. Distance comes from the item's own distance field, with
 * no location lookup.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.SpanUtils;

import java.util.List;

public class ParkRecyclerAdapter extends RecyclerView.Adapter<ParkRecyclerAdapter.ParkItemViewHolder> {

	private Context context;
	private List<ReservedParkingAreaInfo> items;

	public ParkRecyclerAdapter(Context context, List<ReservedParkingAreaInfo> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public void onBindViewHolder(ParkItemViewHolder holder, int position) {
		final ReservedParkingAreaInfo item = items.get(position);
		// A null entry skips binding, so the recycled row keeps its previous content and
		// listeners.
		if (item != null) {
			// Each 1 == isReserve comparison below unboxes this value, so it must be non-null.
			Integer isReserve = item.getIsReserve();
			// 停车场距离
			String distance = DistanceFormatter.formatDistanceMeters(item.getDistance(), 0);
			// Colours the number but not the unit. The last two characters stay plain above 1000
			// metres and the last one otherwise, which expects a two-character unit above 1000 and
			// a one-character unit below.
			SpannableString distanceSpan = SpanUtils.colorSpan(distance, 0, distance.length() - (item.getDistance() > 1000 ? 2 : 1),
					context.getResources().getColor(R.color.orange_light));
			// 价格单位
			String priceUnit = null == item.getPriceType() ? "--" : 1 == item.getPriceType() ? "元/首小时"
					: 2 == item.getPriceType() ? "元/小时" : "元/次";
			// Only the integer part of the price is shown and coloured. For example, 12.9 with
			// priceType 1 gives "12元/首小时" with "12" coloured; a null priceType puts "--" after the
			// number.
			SpannableString ss = SpanUtils.colorSpan(item.getPrice().intValue() + priceUnit, 0, (item.getPrice().intValue() + "").length(),
					context.getResources().getColor(R.color.orange_light));

			holder.nameView.setText(item.getParkName());
			holder.addressView.setText(item.getParkAddress());
			holder.costLabel.setText(1 == isReserve ? "预定费：" : "空车位：");
			// The reservation fee is truncated to its integer part. Lots that cannot be reserved
			// show vacancyNum with a count unit instead.
			holder.priceView.setText(1 == isReserve ? item.getReservePrice().intValue() + "" : item.getVacancyNum() + "");
			holder.priceUnitView.setText(1 == isReserve ? "元/次" : "个");
			holder.discountLabel.setText("停车费：");
			holder.discountView.setText(ss);
			holder.distanceView.setText(distanceSpan);
			holder.reserveButton.setVisibility(1 == isReserve ? View.VISIBLE : View.GONE);
			// Enabled only for reservable lots whose isReserveFull is present and equal to 1. A
			// null isReserveFull disables the button rather than being unboxed.
			holder.reserveButton.setEnabled(1 == isReserve && item.getIsReserveFull() != null && 1 == item.getIsReserveFull());
			holder.reserveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Login is checked at tap time, so logging in later takes effect without
					// rebinding the row.
					if (!AppPrefs.isLoggedIn()) {
						context.startActivity(new Intent(context, LoginActivity.class));
					} else {
						new ParkNavigator(context, item).openReserveParking();
					}
				}
			});
			// Exactly one of the reserve and navigation buttons is visible. Visibility is set on
			// every bind, so recycled rows never keep the other row's state.
			holder.navigateButton.setVisibility(1 == isReserve ? View.GONE : View.VISIBLE);
			holder.navigateButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ParkNavigator(context, item).openDriveRouteToPark();
				}
			});
			// Tapping elsewhere on the row fetches the lot's details.
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					new ParkNavigator(context, item).fetchReservedDetails();
				}
			});
		}
	}

	@Override
	public ParkItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_item, parent, false);
		ParkItemViewHolder viewHolder = new ParkItemViewHolder(inflate);
		LinearLayout detailLayout = (LinearLayout) inflate.findViewById(R.id.park_list_detail);
		viewHolder.nameView = (TextView) inflate.findViewById(R.id.park_list_name);
		viewHolder.addressView = (TextView) inflate.findViewById(R.id.park_list_addr);
		viewHolder.costLabel = (TextView) inflate.findViewById(R.id.park_list_cost);
		viewHolder.priceView = (TextView) inflate.findViewById(R.id.park_list_price);
		viewHolder.priceUnitView = (TextView) inflate.findViewById(R.id.park_list_priceunit);
		viewHolder.discountLabel = (TextView) inflate.findViewById(R.id.park_list_disprice);
		viewHolder.discountView = (TextView) inflate.findViewById(R.id.park_list_dispriceunit);
		viewHolder.reserveButton = (TextView) inflate.findViewById(R.id.park_list_reserve);
		viewHolder.navigateButton = (ImageButton) inflate.findViewById(R.id.park_list_navigation);
		viewHolder.distanceView = (TextView) inflate.findViewById(R.id.park_list_distance);

		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	/**
	 * Holds the row's views, looked up once per inflation by onCreateViewHolder, so binding does
	 * not repeat findViewById.
	 */
	public static class ParkItemViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		TextView addressView;
		TextView costLabel;
		TextView priceView;
		TextView priceUnitView;
		TextView discountLabel;
		TextView discountView;
		TextView reserveButton;
		ImageButton navigateButton;
		TextView distanceView;

		public ParkItemViewHolder(View itemView) {
			super(itemView);
		}
	}

}
