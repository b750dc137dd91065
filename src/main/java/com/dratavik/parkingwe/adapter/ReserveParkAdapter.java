/*
 * Shows bookable parking areas with name, address, price per visit, distance and a reserve button.
 * bindItem sets the button text and background from two flags: reservable with free spaces gives
 * an active "预定" button, reservable but full gives "车位已满", and not reservable gives "不可预订". A tap
 * on the active button sends users who are not logged in to LoginActivity and otherwise starts the
 * reservation flow through ParkNavigator.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 停车预约列表
 */
public class ReserveParkAdapter extends GenericListAdapter<ReservedParkingAreaInfo> {

    /**
     * Kept so that a click can look the item up again by position when the tap happens.
     */
    private List<ReservedParkingAreaInfo> reserveList;
    private Context context;

    public ReserveParkAdapter(Context context, List<ReservedParkingAreaInfo> reserveParkAreas, int layoutResID) {
        super(context, reserveParkAreas, layoutResID);
        this.context = context;
        this.reserveList = reserveParkAreas;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final ReservedParkingAreaInfo reserveParkInfo, final int position) {

        holder.setTextString(R.id.new_reserve_name, reserveParkInfo.getParkName());
        holder.setTextString(R.id.new_reserve_addr, reserveParkInfo.getParkAddress());
        // For example, a price of 10 shows as "10元/次".
        holder.setTextString(R.id.new_reserve_price, reserveParkInfo.getPrice() + "元/次");
        holder.setTextString(R.id.new_reserve_distance, DistanceFormatter.formatDistanceMeters(reserveParkInfo.getDistance(), 0));

        int reserveState = reserveParkInfo.getIsReserve();
        // Clears any handler left on a recycled row, so only a row bound as free and reservable
        // responds to taps.
        holder.findView(R.id.new_reserve).setOnClickListener(null);
        if (reserveState == 1) { //可预订
            if (reserveParkInfo.getIsReserveFull() == 1) { //有空闲车位
                holder.setTextString(R.id.new_reserve, "预定");
                holder.setBackgroundRes(R.id.new_reserve, R.drawable.selector_button_state);
                holder.findView(R.id.new_reserve).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (!AppPrefs.isLoggedIn()) {
                            Intent intent = new Intent(context, LoginActivity.class);
                            context.startActivity(intent);
                        } else {
                            // Checks the free-space flag again on the item at this position when
                            // the tap happens, and a rapid second tap is dropped before navigation
                            // starts.
                            if (1 == reserveList.get(position).getIsReserveFull()) {
                                if (RapidClickChecker.isRapidClick()) return;
                                new ParkNavigator(context, reserveList.get(position)).openReserveParking();
                            }
                        }
                    }
                });
            } else {
                holder.setTextString(R.id.new_reserve, "车位已满");
                holder.setBackgroundRes(R.id.new_reserve, R.drawable.shape_button_state_enabled);
            }
        } else if (reserveState == 2) { //不可预订
            holder.setTextString(R.id.new_reserve, "不可预订");
            holder.setBackgroundRes(R.id.new_reserve, R.drawable.shape_button_state_enabled);
        }
    }
}
