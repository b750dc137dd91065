/*
 * Binds a list of business entries into RecyclerView rows. onCreateViewHolder inflates
 * adapter_business and caches its six child views in BusinessViewHolder. onBindViewHolder fills
 * those views from the BusinessListInfo at that position and loads the picture through the shared
 * BitmapUtils. Row taps go to the OnItemClickListener passed in at construction, which must be
 * non-null because it is called without a check.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.BusinessListInfo;

import java.util.List;

public class BusinessListAdapter extends RecyclerView.Adapter<BusinessListAdapter.BusinessViewHolder> {

	private Context context;
	private List<BusinessListInfo> items;
	private BitmapUtils imageUtils;
	private OnItemClickListener listener;

	public BusinessListAdapter(Context context, List<BusinessListInfo> items, BitmapUtils imageUtils, OnItemClickListener listener) {
		this.context = context;
		this.items = items;
		this.imageUtils = imageUtils;
		this.listener = listener;
	}

	@Override
	public void onBindViewHolder(final BusinessViewHolder holder, final int position) {
		final BusinessListInfo item = items.get(position);
		// A null entry skips binding, so the recycled row keeps the text, image and click handler
		// it was last bound with.
		if (item != null) {
			imageUtils.display(holder.imageView, item.getPictureOne());
			holder.nameView.setText(item.getBusinessName());
			holder.floorView.setText(item.getBusinessFloor() + "");
			// Distance is shown in metres with an "m" suffix, the follow count with a "people
			// read" suffix, and the consumption level after a per-person spending label.
			holder.distanceView.setText(item.getDistance() + "m");
			holder.readNumView.setText(item.getFollowNum() + "个人阅读");
			holder.priceView.setText("人均消费: " + item.getConsumptionLevel());

			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The position is the one captured at bind time, so it reflects the row's
					// place when it was last bound.
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	@Override
	public BusinessViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View inflate = LayoutInflater.from(context).inflate(R.layout.adapter_business, parent, false);
		BusinessViewHolder viewHolder = new BusinessViewHolder(inflate);
		viewHolder.imageView = (ImageView) inflate.findViewById(R.id.merchant_image);
		viewHolder.nameView = (TextView) inflate.findViewById(R.id.merchant_name);
		viewHolder.floorView = (TextView) inflate.findViewById(R.id.merchant_floor);
		viewHolder.distanceView = (TextView) inflate.findViewById(R.id.merchant_distance);
		viewHolder.readNumView = (TextView) inflate.findViewById(R.id.merchant_readNum);
		viewHolder.priceView = (TextView) inflate.findViewById(R.id.merchant_price);

		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return items.size();
	}

	public static class BusinessViewHolder extends RecyclerView.ViewHolder {

		TextView nameView;
		TextView floorView;
		TextView distanceView;
		TextView readNumView;
		TextView priceView;
		ImageView imageView;

		public BusinessViewHolder(View itemView) {
			super(itemView);
		}
	}

	/**
	 * Callback for row taps; it receives the whole row view and the adapter position the row was
	 * bound at.
	 */
	public interface OnItemClickListener {

		void onItemClick(View view, int position);
	}

}
