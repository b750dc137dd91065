/*
 * Binds each search result's place name and address into a row of the publish-search list.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserPlaceInfoconread;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ParkSearchAdapter extends GenericListAdapter<UserPlaceInfoconread> {

    public ParkSearchAdapter(Context context, List<UserPlaceInfoconread> datas) {
		super(context, datas, R.layout.adapter_share_park_publish_search);
	}

	@Override
	public void bindItem(CommonViewHolder holder, UserPlaceInfoconread item, int position) {
        // Only the two text fields are set; the row carries no listeners of its own.
        holder.setTextString(R.id.publish_search_park_name,item.getPlaceInfoName());
        holder.setTextString(R.id.publish_search_park_address,item.getPlaceInfoAddress());
	}
}
