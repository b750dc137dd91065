/*
 * Fills each row of the generic list adapter, using layout adapter_park_list_item, from a
 * ReservedParkingAreaInfo. A reservable lot (isReserve 1) shows its reservation fee and a reserve
 * button. Any other lot shows its free spaces out of the total and a navigation button. Both kinds
 * show the parking fee and the distance from the current or default location. The detail area, the
 * reserve button and the navigation button each hand the row's item to a new ParkNavigator for the
 * matching action.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.View;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ParkListAdapter2 extends GenericListAdapter<ReservedParkingAreaInfo> {

	private Context context;
	
	public ParkListAdapter2(Context cxt, List<ReservedParkingAreaInfo> it) {
		super(cxt, it, R.layout.adapter_park_list_item);
		context = cxt;
	}
	
	@Override
	public void bindItem(CommonViewHolder h, final ReservedParkingAreaInfo v , int postion) {
		double[] locationArr = MapManager.getInstance().getLocationOrDefault();
		h.setTextString(R.id.park_list_name, v.getParkName());
		h.setTextString(R.id.park_list_addr, v.getParkAddress());
		h.setTextString(R.id.park_list_cost, 1 == v.getIsReserve() ?"预定费：":"空车位：");
		
		// pt becomes "0" if payType contains "0", otherwise "1" if it contains "1", otherwise "2".
		// For example, payType "12" gives "1" and "2" gives "2". payType must be non-null.
		String pt="0";
		if(!v.getPayType().contains("0")){
			if(v.getPayType().contains("1")){
				pt="1";
			}else{
				pt="2";
			}
		}
		// When pt is "1" the fee is reservePrice times 10 as a raw double string, with the
		// points-per-use unit; for example 0.5 becomes "5.0". Otherwise the fee is formatted
		// without grouping, with a yuan-per-use unit. Lots that cannot be reserved show vacancyNum
		// followed by "/" and totalNum, for example "3" and "/20".
		h.setTextString(R.id.park_list_price, 1 == v.getIsReserve() ? (pt.equals("1")?v.getReservePrice().doubleValue()*10+"":NumberFormatUtils.formatNoGrouping(v.getReservePrice())) : v.getVacancyNum() + "");
		h.setTextString(R.id.park_list_priceunit, 1 == v.getIsReserve() ? (pt.equals("1")?"积分/次":"元/次") : "/" + v.getTotalNum());
		
		h.setTextString(R.id.park_list_disprice, "停车费：" );
		// The location from MapManager, or its default, is read once per bind; index 1 is paired
		// with the park's longitude and index 0 with its latitude.
		String km = DistanceFormatter.formatDistanceBetween(v.getLng(), v.getLat(), locationArr[1], locationArr[0], 0);
		
		// Colours the number and leaves the unit plain. Two trailing characters are left
		// uncoloured when the text contains "km", and one otherwise.
		CharSequence kmText = SpanUtils.colorSpan(km, 0, km.length() - (km.contains("km") ? 2 : 1), context.getResources().getColor(R.color.orange_light));
		
		// priceType 1 means per first hour, 2 means per hour, any other non-null value means per
		// use, and null shows "--".
		String dis_unit = null == v.getPriceType() ? "--" : 1 == v.getPriceType().intValue() ? "元/首小时" 
				: 2 == v.getPriceType().intValue() ? "元/小时" : "元/次";
		// Only the integer part of the price is shown and coloured. For example, price 8.5 with
		// type 2 gives "8元/小时" with "8" coloured.
		h.setText(R.id.park_list_dispriceunit, SpanUtils.colorSpan(v.getPrice().intValue() + dis_unit, 0, (""+v.getPrice().intValue()).length(), context.getResources().getColor(R.color.orange_light)));
		h.setVisible(R.id.park_list_reserve, 1 == v.getIsReserve().intValue());
		// isReserve is unboxed here, and isReserveFull is unboxed when isReserve is 1, so each
		// must then be non-null. The button is enabled only when both equal 1.
		h.setItemEnabled(R.id.park_list_reserve, 1 == v.getIsReserve().intValue() && 1 == v.getIsReserveFull().intValue());
		h.setVisible(R.id.park_list_navigation, 1 != v.getIsReserve().intValue());
		h.setText(R.id.park_list_distance, kmText);
		
		h.findView(R.id.park_list_detail).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ParkNavigator(context, v).fetchReservedDetails();
            }
        });
		h.findView(R.id.park_list_reserve).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v1) {
				new ParkNavigator(context, v).openReserveParking();
			}
		});
		h.findView(R.id.park_list_navigation).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new ParkNavigator(context, v).openDriveRouteToPark();
			}
		});

	}

}
