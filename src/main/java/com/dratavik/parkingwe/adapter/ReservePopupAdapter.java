/*
 * Backs a popup list of strings, drawing the row at selectedIndex in the light orange color and
 * every other row in dark gray. setSelectedIndex only stores the index and does not notify
 * observers. Callers therefore refresh the list themselves to see the new highlight.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

import java.util.List;

public class ReservePopupAdapter extends BaseAdapter {

	private Context context;
	private List<String> items;
	/**
	 * Starts at 0, so the first item is highlighted until the caller sets another index. An index
	 * outside the list highlights nothing.
	 */
	private int selectedIndex = 0;

	public ReservePopupAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {

            convertView = View.inflate(context, R.layout.reserve_popup_item, null);
		}

		TextView area = (TextView) convertView.findViewById(R.id.reserve_pop_item);
		area.setText(items.get(position));
		// The color is set on every call, so a reused convertView never keeps the highlight of the
		// row it last showed.
		area.setTextColor(selectedIndex == position ? context.getResources().getColor(R.color.orange_light)
                : context.getResources().getColor(R.color.gray_dark));
		return convertView;
	}
}
