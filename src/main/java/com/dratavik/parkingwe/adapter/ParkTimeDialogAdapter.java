/*
 * Binds each string of a list into the dialog_time_park text view of the given row layout.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ParkTimeDialogAdapter extends GenericListAdapter<String> {

	/**
	 * The layout passed in must contain a dialog_time_park view.
	 */
	public ParkTimeDialogAdapter(Context context, List<String> list, int layoutResId) {
		super(context, list, layoutResId);
	}
	
	@Override
	public void bindItem(CommonViewHolder holder, String item, int position) {
		holder.setTextString(R.id.dialog_time_park, item);
	}

}
