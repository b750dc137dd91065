/*
 * Shows favourite car parks in a RecyclerView with name, address and formatted distance, and
 * passes taps and long presses to listeners set through the two setters. Views are looked up once
 * per holder in onCreateViewHolder and filled per position in onBindViewHolder.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.ParkFavoriteInfo;
import com.dratavik.parkingwe.util.DistanceFormatter;

import java.util.List;

public class FavoriteParkAdapter extends RecyclerView.Adapter<FavoriteParkAdapter.ParkViewHolder>{
	private Context context;
	private List<ParkFavoriteInfo> favorites;
	private OnItemClickListener itemClickListener;
	private OnItemLongClickListener itemLongClickListener;

	public FavoriteParkAdapter(Context context, List<ParkFavoriteInfo> favorites) {
		this.context = context;
		this.favorites = favorites;
	}

	@Override
	public void onBindViewHolder(ParkViewHolder holder, final int position) {
		// A null entry is skipped, so its row keeps the text and listeners of whatever it showed
		// before.
		final ParkFavoriteInfo data = favorites.get(position);
		if(data != null){
			holder.tvName.setText(data.getParkName());
			holder.tvAddress.setText(data.getParkAddress());
			// getDistance must not be null, since it is unboxed for formatting.
			holder.tvDistance.setText(DistanceFormatter.formatDistanceMeters(data.getDistance().doubleValue(), 0));
			holder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both click listeners must be set before the user touches a row; the position
					// passed is the one captured at bind time.
					itemClickListener.onItemClick(v, position);
				}
			});
			holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					itemLongClickListener.onItemLongClick(v, position);
					// Returning true consumes the long press so no normal click follows it.
					return true;
				}
			});
		}
	}

	@Override
	public ParkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Inflating against the parent without attaching gives the row the parent's layout params;
		// RecyclerView attaches the row itself.
		View view = LayoutInflater.from(context).inflate(R.layout.adapter_park_collect, parent, false);
		ParkViewHolder viewHolder = new ParkViewHolder(view);
		viewHolder.tvName = (TextView) view.findViewById(R.id.park_name);
		viewHolder.tvAddress = (TextView) view.findViewById(R.id.park_address);
		viewHolder.tvDistance = (TextView) view.findViewById(R.id.park_distance);
		return viewHolder;
	}

	@Override
	public int getItemCount() {
		return favorites.size();
	}

	public static class ParkViewHolder extends RecyclerView.ViewHolder{
		TextView tvName;
		TextView tvAddress;
		TextView tvDistance;

		public ParkViewHolder(View itemView) {
			super(itemView);
		}
	}

	public interface OnItemClickListener{
		public void onItemClick(View view, int position);
	}

	public void setItemClickListener(OnItemClickListener itemClickListener){
		this.itemClickListener = itemClickListener;
	}

	public interface OnItemLongClickListener{
		public void onItemLongClick(View view, int position);
	}

	public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener){
		this.itemLongClickListener = itemLongClickListener;
	}
}
