/*
 * Binds charging-pile entries into the shared park list item layout through GenericListAdapter,
 * showing name, multi-line address and distance from the current location, hiding the price and
 * reserve sections and wiring the navigation button to a driving route.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ChargingPileListAdapter extends GenericListAdapter<UserChangingPileInfo> {
    private Context context;

    public ChargingPileListAdapter(Context context, List<UserChangingPileInfo> list) {
        super(context, list, R.layout.adapter_park_list_item);
        this.context = context;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final UserChangingPileInfo item, int position) {
        // The location array is passed as index 1 then index 0 below, matching the
        // longitude-then-latitude order used for the pile itself.
        double[] latAndLng = MapManager.getInstance().getLocationOrDefault();
        holder.setTextString(R.id.park_list_name, item.getChangingName());
        TextView parkAddress = (TextView) holder.findView(R.id.park_list_addr);
        parkAddress.setText(item.getChangingAddress());
        parkAddress.setSingleLine(false);

        // The layout is shared with park rows, so the parking-only parts are hidden on every bind.
        holder.setVisible(R.id.park_list_price_layout, false);
        holder.setVisible(R.id.park_list_reserve, false);
        holder.setTextString(R.id.park_list_distance, DistanceFormatter.formatDistanceBetween(item.getChangingLng(), item.getChangingLat(), latAndLng[1], latAndLng[0], 0));
        holder.findView(R.id.park_list_navigation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new navigator is made per click from the adapter's context, and the route
                // target is given latitude first, unlike the distance call.
                ParkNavigator navigator = new ParkNavigator(context);
                navigator.openDriveRouteTo(item.getChangingLat(), item.getChangingLng());
            }
        });
        holder.setVisible(R.id.park_list_navigation, true);
    }

}
