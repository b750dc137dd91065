/*
 * Shows parking lots in sections, each backed by one of three lists: section 0 by reservableList,
 * section 1 by moreReservableList and later sections by moreList. getGroupView draws a section
 * header and hides it when its list is empty. getChildView fills one park row: name, tag badge,
 * charger icon, address, reservation fee or free spaces, parking price and distance from the
 * current location. It also wires the row's taps to ParkListListener. getChild and getChildId
 * return placeholders, because rows and taps index the three lists directly by section and
 * position.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.util.DensityUtils;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.DoubleFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;
import com.dratavik.parkingwe.util.ViewFinder;
import com.dratavik.parkingwe.view.SectionListAdapter;

import java.util.List;

public class ParkListAdapter extends SectionListAdapter {

    private List<ReservedParkingAreaInfo> reservableList;
    private List<ReservedParkingAreaInfo> moreReservableList;
    private List<ReservedParkingAreaInfo> moreList;
    private ParkListListener listener;
    private Context context;

    public ParkListAdapter(Context context, List<ReservedParkingAreaInfo> reservableList,
                           List<ReservedParkingAreaInfo> moreReservableList,
                           List<ReservedParkingAreaInfo> moreList, ParkListListener listener) {
        this.context = context;
        this.reservableList = reservableList;
        this.moreReservableList = moreReservableList;
        this.moreList = moreList;
        this.listener = listener;
    }

    @Override
    public View getGroupView(final int section, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated without a parent; the recycled convertView is reused when one is passed in.
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_section, null);
        }
        LinearLayout sectionLayout = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.park_list_section_layout);
        // Top padding of dp_10 only when the section has rows, so an empty section takes up no
        // space.
        sectionLayout.setPadding(0, getChildrenCount(section) != 0 ?
                context.getResources().getDimensionPixelSize(R.dimen.dp_10) : 0, 0, 0);

        TextView sectionView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_section);
        // Sections 0 and 1 pick a reservable-lots heading only when their first item has isReserve
        // 1; otherwise they keep this general nearby heading. Any later section always gets the
        // more-lots heading.
        String sectionText = "附近停车场信息";
        if (section == 0) {
            if (reservableList.size() != 0) {
                sectionText = reservableList.get(0).getIsReserve() == 1
                        ? "周边可预定停车场" : "附近停车场信息";
            }
        } else if (1 == section) {
            if (moreReservableList.size() != 0) {
                sectionText = moreReservableList.get(0).getIsReserve() == 1
                        ? "更多可预定停车场" : "附近停车场信息";
            }
        } else {
            sectionText = "更多停车场信息";
        }
        sectionView.setText(sectionText);
        sectionView.setVisibility(getChildrenCount(section) == 0 ? View.GONE : View.VISIBLE);
        return convertView;
    }

    @Override
    public int getChildrenCount(int section) {
        List<ReservedParkingAreaInfo> list = null;
        if (section == 0) {
            list = reservableList;
        } else if (1 == section) {
            list = moreReservableList;
        } else {
            list = moreList;
        }
        return list.size();
    }

    @Override
    public int getChildTypeCount() {
        // Always 3, matching the three lists; getChildrenCount maps every section above 1 to
        // moreList.
        return 3;
    }

    @Override
    public Object getChild(int section, int position) {
        // Not used for binding; getChildView and the listeners fetch items from the lists
        // themselves.
        return null;
    }

    @Override
    public long getChildId(int section, int position) {
        return 0;
    }

    @Override
    public View getChildView(final int section, final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_park_list_item, null);
        }

        LinearLayout detailLayout = (LinearLayout) ViewFinder.findViewCached(convertView, R.id.park_list_detail);
        TextView nameView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_name);
        TextView typeView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_type);
        ImageView chargingView = (ImageView) ViewFinder.findViewCached(convertView, R.id.park_list_charge);
        TextView addressView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_addr);
        TextView costView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_cost);
        TextView priceValueView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_price);
        TextView priceUnitView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_priceunit);
        TextView dispriceValueView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_disprice);
        TextView dispriceUnitView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_dispriceunit);
        TextView reserveView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_reserve);
        TextView distanceView = (TextView) ViewFinder.findViewCached(convertView, R.id.park_list_distance);
        ImageButton navigationView = (ImageButton) ViewFinder.findViewCached(convertView, R.id.park_list_navigation);
        double[] location = MapManager.getInstance().getLocationOrDefault();
        // 缓存的location是 纬度在前 经度在后 所以先拿到经度
        ReservedParkingAreaInfo item = (section == 0 ? reservableList
                : 1 == section ? moreReservableList : moreList).get(position);

        String name = item.getParkName();
        nameView.setText(name);
        // Right padding keeps the name clear of the badges drawn beside it. A tag plus a charger
        // gives 70dp, a tag alone 45dp, a charger alone 30dp, and neither 0.
        int padding = 0;
        if (item.getTags() != null && "1".equals(item.getHasCharger())) {
            padding = DensityUtils.dpToPx(70f);
        } else if (item.getTags() != null) {
            padding = DensityUtils.dpToPx(45f);
        } else if ("1".equals(item.getHasCharger())) {
            padding = DensityUtils.dpToPx(30f);
        }
        nameView.setPadding(0, 0, padding, 0);

        // The badge shows for any non-null tag except 1. Tag 1 gets its text set but stays hidden,
        // and values other than 0, 1 and 2 show an empty badge.
        typeView.setVisibility(item.getTags() != null && item.getTags() != 1 ?
                View.VISIBLE : View.GONE);
        String typeText = "";
        if (item.getTags() != null) {
            if (item.getTags() == 0) {
                typeText = "较近";
            } else if (item.getTags() == 1) {
                typeText = "推荐";
            } else if (item.getTags() == 2) {
                typeText = "免费";
            }
        }
        typeView.setText(typeText);

        chargingView.setVisibility("1".equals(item.getHasCharger()) ?
                View.VISIBLE : View.GONE);

        String addr = item.getParkAddress();
        addressView.setText(addr);

        // Reservable lots show a reservation-fee label; other lots show a free-spaces count
        // instead.
        costView.setText(1 == item.getIsReserve() ? "预定费：" : "空车位：");
        // 1：积分支付 0：消费
        String payType = item.getPayType();
        // "0" is checked before "1", so a payType containing both, such as "0,1", counts as type
        // "0". Only type "1" is treated as points.
        String type = "0";
        if (payType.contains("0")) {
            type = "0";
        } else if (payType.contains("1")) {
            type = "1";
        } else {
            type = "2";
        }
        String priceValue;
        // Points are shown as ten times the reserve price, e.g. a price of 5 shows as 50 with the
        // points unit. Other pay types show the price without grouping separators in yuan per
        // visit.
        if (1 == item.getIsReserve()) {
            if (type.equals("1")) {
                priceValue = "" + 10 * item.getReservePrice();
            } else {
                priceValue = "" + NumberFormatUtils.formatNoGrouping(item.getReservePrice());
            }
        } else {
            // Non-reservable lots show free spaces over the total, e.g. "12" then "/40".
            priceValue = "" + item.getVacancyNum();
        }
        priceValueView.setText(priceValue);
        String priceUnit = 1 == item.getIsReserve() ? type.equals("1") ? "积分/次" : "元/次" : "/" + item.getTotalNum();
        priceUnitView.setText(priceUnit);

        dispriceValueView.setText("停车费：");
        // The location is cached latitude first, so location[1] supplies longitude and location[0]
        // latitude, matching the item's lng/lat order.
        String distance = DistanceFormatter.formatDistanceBetween(
                item.getLng(), item.getLat(), location[1], location[0], 0);
        // Colours only the number by dropping the unit suffix: two characters when the text
        // contains "km", otherwise one. For example, "1.2km" colours "1.2" and "350m" colours
        // "350".
        CharSequence distanceText = SpanUtils.colorSpan(distance, 0, distance.length() - (distance.contains("km") ? 2 : 1),
                context.getResources().getColor(R.color.orange_light));

        // priceType null gives "--", 1 gives per first hour, 2 gives per hour, and any other value
        // keeps per visit.
        String unit = "元/次";
        if (item.getPriceType() == null) {
            unit = "--";
        } else if (1 == item.getPriceType()) {
            unit = "元/首小时";
        } else if (2 == item.getPriceType()) {
            unit = "元/小时";
        }
        String price = "--";
        if (item.getPrice() != null) {
            price = DoubleFormatter.formatDouble(item.getPrice()) + unit;
        }
        // The span ends before the unit. For example, a price of 5 with the per-hour unit gives
        // "5元/小时" with only "5" in orange.
        dispriceUnitView.setText(SpanUtils.colorSpan(price, 0, price.length() - unit.length(),
                context.getResources().getColor(R.color.orange_light)));

        reserveView.setVisibility(1 == item.getIsReserve() ? View.VISIBLE : View.GONE);
        // Enabled only when isReserveFull is exactly 1; a null value counts as not full.
        reserveView.setEnabled(1 == item.getIsReserve() && item.getIsReserveFull() != null && 1 == item.getIsReserveFull());
        // Reservable lots show the reserve button, and all other lots show the navigate button in
        // its place.
        navigationView.setVisibility(1 == item.getIsReserve() ? View.GONE : View.VISIBLE);

        distanceView.setText(distanceText);

        // listeners
        detailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail and reserve taps are passed on only when RapidClickChecker does not
                // flag a rapid click.
                if (!RapidClickChecker.isRapidClick()) {
                    // The item is looked up again at tap time from the section and position
                    // captured when the row was bound.
                    listener.onItemClick((section == 0 ? reservableList
                            : 1 == section ? moreReservableList : moreList).get(position));
                }
            }
        });
        reserveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!RapidClickChecker.isRapidClick()) {
                    listener.onReserveClick((section == 0 ? reservableList
                            : 1 == section ? moreReservableList : moreList).get(position));
                }
            }
        });
        navigationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNavigateClick((section == 0 ? reservableList
                        : 1 == section ? moreReservableList : moreList).get(position));
            }
        });
        return convertView;
    }

    public interface ParkListListener {
        /**
         * 点击了列表项
         *
         * @param info
         */
        void onItemClick(ReservedParkingAreaInfo info);

        /**
         * 点击了预订按钮
         *
         * @param info
         */
        void onReserveClick(ReservedParkingAreaInfo info);

        /**
         * 点击了导航按钮
         *
         * @param info
         */
        void onNavigateClick(ReservedParkingAreaInfo info);
    }
}
