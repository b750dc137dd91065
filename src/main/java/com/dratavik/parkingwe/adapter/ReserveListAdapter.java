/*
 * Binds reservable parking areas into list rows with name, address, reservation fee, parking fee
 * with its unit, and distance, and wires the detail and reserve taps to ParkNavigator. A single
 * flag, getIsReserveFull equal to 1, decides the look of the whole row. That value shows the
 * reserve label with normal colours and enables the button. A null or any other value greys every
 * text and shows the full label with the button disabled. Reserving first sends users who are not
 * logged in to LoginActivity.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.DoubleFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ReserveListAdapter extends GenericListAdapter<ReservedParkingAreaInfo> {

    private Context context;

    public ReserveListAdapter(Context context, List<ReservedParkingAreaInfo> list) {
        super(context, list, R.layout.adapter_reserve_list);
        this.context = context;
    }

    @Override
    public void bindItem(CommonViewHolder holder, final ReservedParkingAreaInfo item, int position) {
        // Details are fetched for any row, whether or not it can be reserved.
        holder.findView(R.id.reserve_list_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new ParkNavigator(context, item).fetchReservedDetails();
            }
        });
        holder.setTextString(R.id.reserve_list_name, item.getParkName());
        holder.setTextString(R.id.reserve_list_addr, item.getParkAddress());

        holder.setTextString(R.id.reserve_list_cost, "预定费:");
        // The reservation fee always carries the per-time unit, while the parking fee unit below
        // depends on the price type.
        holder.setTextString(R.id.reserve_list_price, NumberFormatUtils.formatNoGrouping(item.getReservePrice()) + "元");
        holder.setTextString(R.id.reserve_list_priceunit, "/次");

        holder.setTextString(R.id.reserve_list_discost, "停车费:");
        holder.setTextString(R.id.reserve_list_disprice,
                DoubleFormatter.formatDouble(item.getPrice()) + "元");
        String pricetip = "/次";
        // Price type 1 shows a first-hour unit and type 2 an hourly unit. Any other value,
        // including 0, keeps the per-time unit.
        if (1 == item.getPriceType()) {
            pricetip = "/首小时";
        } else if (2 == item.getPriceType()) {
            pricetip = "/小时";
        }
        holder.setTextString(R.id.reserve_list_dispriceunit, pricetip);

        // Despite the field name, the value 1 is the reservable case and selects the normal
        // colours; anything else selects gray_light.
        holder.setTextColor(R.id.reserve_list_name, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_name_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_addr, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_addr_text : R.color.gray_light));

        holder.setTextColor(R.id.reserve_list_cost, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_price, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_unit_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_priceunit, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_discost, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_disprice, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_unit_text : R.color.gray_light));
        holder.setTextColor(R.id.reserve_list_dispriceunit, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_price_text : R.color.gray_light));

        // The time view appears only for the park whose sequence equals 128920, and only when that
        // park cannot be reserved.
        holder.setVisible(R.id.reserve_list_time, item.getParkSeq() == 128920 && (item.getIsReserveFull() == null || 1 != item.getIsReserveFull()));

        // The location array is passed as index 1 then index 0 to follow the longitude, latitude
        // order used for the area.
        double[] latAndLng = MapManager.getInstance().getLocationOrDefault();
        holder.setTextString(R.id.reserve_list_navigation,
                DistanceFormatter.formatDistanceBetween(item.getLng(), item.getLat(), latAndLng[1], latAndLng[0], 0));

        holder.setTextColor(R.id.reserve_list_navigation, context.getResources().getColor(item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? R.color.reserve_list_navigation_text : R.color.gray_light));

        // Only app style "0" swaps the button image; other styles keep the layout's own
        // background.
        if (AppPrefs.getAppStyles().equals("0")) {
            holder.setBackgroundRes(R.id.reserve_list_reserve, item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? (R.mipmap.reserve_s) : R.mipmap.reserve_n);
        }
        holder.setTextString(R.id.reserve_list_reserve, item.getIsReserveFull() != null && 1 == item.getIsReserveFull() ? "预定" : "车位已满");
        // The same flag that picks the label is passed to setItemEnabled.
        holder.setItemEnabled(R.id.reserve_list_reserve, item.getIsReserveFull() != null && 1 == item.getIsReserveFull());
        holder.findView(R.id.reserve_list_reserve).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login is checked at tap time, not at bind time, so a login made after the list
                // was drawn takes effect without rebinding.
                if (!AppPrefs.isLoggedIn()) {
                    context.startActivity(new Intent(context, LoginActivity.class));
                } else {
                    ParkNavigator navigator = new ParkNavigator(context, item);
                    navigator.openReserveParking();
                }
            }
        });
    }

}
