/*
 * Lists car brands in a RecyclerView grouped by initial letter, showing the letter tag only on the
 * first brand of each letter. onBindViewHolder asks getInitialAt for the row's letter code and
 * findPositionByInitial for that letter's first index, and shows the tag only when the two agree.
 * A letter's tag therefore appears once per letter only when the list is ordered by initial. Logos
 * load through the shared BitmapCache, and taps go to the listener set with
 * setOnItemClickListener.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.CarBrandGroupListBean;
import com.dratavik.parkingwe.location.BitmapCache;

import java.util.List;

public class CarBrandGroupAdapter extends RecyclerView.Adapter<CarBrandGroupAdapter.CarBrandGroupViewHolder> {

	private LayoutInflater inflater;
	private Context context;
	private List<CarBrandGroupListBean> brands;
	private CarBrandGroupClickListener listener;

	public CarBrandGroupAdapter(Context context, List<CarBrandGroupListBean> brands) {
		this.inflater = LayoutInflater.from(context);
		this.brands = brands;
		this.context = context;
	}

	/**
	 * The holder's view fields are filled in onCreateViewHolder, so binding does not look the
	 * views up again.
	 */
	public static class CarBrandGroupViewHolder extends RecyclerView.ViewHolder {

		public CarBrandGroupViewHolder(View itemView) {
			super(itemView);
		}

		TextView tagView;
		TextView nameView;
		ImageView iconView;
	}

	public interface CarBrandGroupClickListener {
		void onItemClick(View view, int position);
	}

	@Override
	public CarBrandGroupViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = inflater.inflate(R.layout.adapter_car_brand_group, parent, false);
		CarBrandGroupViewHolder holder = new CarBrandGroupViewHolder(view);
		holder.tagView = (TextView) view.findViewById(R.id.car_brand_tag);
		holder.nameView = (TextView) view.findViewById(R.id.car_brand_name);
		holder.iconView = (ImageView) view.findViewById(R.id.car_brand_icon);
		return holder;
	}

	@Override
	public void onBindViewHolder(final CarBrandGroupViewHolder holder, final int position) {
		// The tag shows only when this row is the first index with the same uppercase initial. For
		// initials A, A, B, positions 0 and 2 show A and B, and position 1 hides its tag.
		int section = getInitialAt(position);
		if (position == findPositionByInitial(section)) {
			holder.tagView.setVisibility(View.VISIBLE);
			holder.tagView.setText(brands.get(position).getInitial());
		} else {
			holder.tagView.setVisibility(View.GONE);
		}
		CarBrandGroupListBean brand = brands.get(position);
		if (brand != null) {
			holder.nameView.setText(brands.get(position).getName());
			BitmapCache.getInstance(context).getBitmapUtils().display(holder.iconView, brand.getLogo());
		}

		// A click handler is attached only if a listener was set before this row was bound. Rows
		// bound earlier get one only when they are rebound.
		if (listener != null) {
			holder.itemView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					listener.onItemClick(holder.itemView, position);
				}
			});
		}
	}

	public void setOnItemClickListener(CarBrandGroupClickListener listener) {
		this.listener = listener;
	}

	@Override
	public int getItemCount() {
		return brands.size();
	}

	/**
	 * Returns the uppercase first character of the initial as a char code, so both "b" and "B"
	 * give 66. This code serves as the section key.
	 */
	public int getInitialAt(int i) {
		return brands.get(i).getInitial().toUpperCase().charAt(0);
	}

	/**
	 * Scans from the top for the first row whose initial has the given code, and returns -1 when
	 * no row matches. The scan runs for each bound row, so its cost grows with the list length.
	 */
	public int findPositionByInitial(int sectionIndex) {
		for (int i = 0; i < getItemCount(); i++) {
			if (brands.get(i).getInitial().toUpperCase().charAt(0) == sectionIndex) {
				return i;
			}
		}
		return -1;
	}

}
