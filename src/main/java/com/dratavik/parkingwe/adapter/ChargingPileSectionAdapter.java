/*
 * Feeds a two-group expandable list of charging piles, where group 0 is backed by the nearby list
 * and any other group by the other list. Headers and rows are built straight from the two lists.
 * Each row forwards taps to a ChargingPileListener for detail or navigation, leaving the action
 * itself to the caller. The lists are held by reference, not copied, so later changes to them show
 * up on the next bind.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.ViewFinder;
import com.dratavik.parkingwe.view.SectionListAdapter;

import java.util.List;

public class ChargingPileSectionAdapter extends SectionListAdapter {

    private Context context;
    private List<UserChangingPileInfo> nearbyPiles;
    private List<UserChangingPileInfo> otherPiles;
    private ChargingPileListener listener;

    /**
     * Neither list may be null, because counts and rows call size and get on them without checks.
     */
    public ChargingPileSectionAdapter(Context context, List<UserChangingPileInfo> nearbyPiles, List<UserChangingPileInfo> otherPiles, ChargingPileListener listener) {
        this.context = context;
        this.nearbyPiles = nearbyPiles;
        this.otherPiles = otherPiles;
        this.listener = listener;
    }

    @Override
    public int getChildTypeCount() {
        // Two groups are reported to the section list base: nearby and other piles.
        return 2;
    }

    @Override
    public View getGroupView(final int groupPosition, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_section, null);
        }
        LinearLayout sectionLayout = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.park_list_section_layout);
        // A top padding of dp_10 separates a header from the rows above only when its group has
        // rows. An empty group gets no padding and, below, a hidden heading, so it takes almost no
        // height.
        sectionLayout.setPadding(0, getChildrenCount(groupPosition) == 0 ? 0 : context.getResources().getDimensionPixelSize(R.dimen.dp_10), 0, 0);
        TextView sectionText = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_section);
        sectionText.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context, R.drawable.shape_vertical_line_green), null, null, null);
        // Group 0 gets the nearby heading, and any other position gets the more-stations heading.
        sectionText.setText(groupPosition == 0 ? "附近充电站信息" : "查看更多充电站");
        sectionText.setVisibility(getChildrenCount(groupPosition) == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Any group position other than 0 falls to the other list, so only groups 0 and 1 map to
        // distinct data.
        return groupPosition == 0 ? nearbyPiles.size(): otherPiles.size();
    }

    /**
     * No child object or id is provided here; rows and click handlers read the backing lists by
     * position instead.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return 0;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, View convertView, ViewGroup parent) {
        View itemView;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_item2, null);
        }
        itemView = convertView;

        LinearLayout listItemDetail = (LinearLayout) ViewFinder.findViewCached(itemView, R.id.charging_pile_detail);
        TextView nameText = (TextView) ViewFinder.findViewCached(itemView, R.id.charging_pile_name);
        TextView addrText = (TextView) ViewFinder.findViewCached(itemView, R.id.charging_pile_addr);
        TextView navigationText = (TextView) ViewFinder.findViewCached(itemView, R.id.charging_pile_navigation);

        // Each row reads the current location when it is bound, so a distance reflects the
        // location at the time the row was last drawn.
        double[] latAndLng = MapManager.getInstance().getLocationOrDefault();

        nameText.setText((groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition).getChangingName());
        addrText.setText((groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition).getChangingAddress());
        navigationText.setText(DistanceFormatter.formatDistanceBetween((groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition).getChangingLng(), (groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition).getChangingLat(), latAndLng[1], latAndLng[0], 0));

        // Listeners capture the group and child positions of this bind, and a recycled view gets
        // fresh listeners each time it is rebound.
        listItemDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Repeated quick taps are dropped here before the detail callback; navigation taps
                // have no such check.
                if (RapidClickChecker.isRapidClick()) {
                    return;
                }
                listener.onDetail((groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition));
            }
        });

        navigationText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigate((groupPosition == 0 ? nearbyPiles : otherPiles).get(childPosition));
            }
        });
        return itemView;
    }

    public interface ChargingPileListener {
        void onNavigate(UserChangingPileInfo pile);
        void onDetail(UserChangingPileInfo pile);
    }
}
