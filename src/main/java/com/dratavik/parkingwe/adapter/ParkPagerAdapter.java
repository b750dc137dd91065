/*
 * Shows one info card per parking lot or charging pile in a ViewPager. When there is more than one
 * page, a copy of the last card sits before the first and a copy of the first sits after the last,
 * so the pager can wrap around. All card views are inflated up front by initViews and kept in the
 * views list. instantiateItem attaches the view for a position, then bindItemView fills it from
 * the ChargingMarkers or ReservedMarkers singleton at the index getRealPosition gives. The card
 * buttons lead to ParkNavigator for details, routes and booking.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.LoginActivity;
import com.dratavik.parkingwe.action.ParkNavigator;
import com.dratavik.parkingwe.action.ChargingMarkers;
import com.dratavik.parkingwe.action.ReservedMarkers;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.bean.UserChangingPileInfo;
import com.dratavik.parkingwe.location.MapManager;
import com.dratavik.parkingwe.location.PrefsUtils;
import com.dratavik.parkingwe.util.AppPrefs;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.DoubleFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.util.RapidClickChecker;
import com.dratavik.parkingwe.util.SpanUtils;

import java.util.ArrayList;

public class ParkPagerAdapter extends PagerAdapter {

    private Context context;
    private Integer pageCount;
    /**
     * Card views indexed by pager position, including the two wrap-around copies; getCount and
     * every pager callback read this list directly.
     */
    private ArrayList<View> views = null;

    public ParkPagerAdapter(Context context, Integer pageCount) {

        this.context = context;
        this.pageCount = pageCount;
        initViews();
    }

    @SuppressLint("InflateParams")
    private void addInfoView() {
        // Inflated with no parent because instantiateItem attaches the view to the pager container
        // itself.
        View infoView = LayoutInflater.from(context).inflate(
                R.layout.adapter_bottom_info, null);
        views.add(infoView);
    }

    // Maps a pager position (with the extra first and last pages used for looping) to the data index
    private int getRealPosition(int position) {
        int count = views.size();

        if (count == 1) {
            return 0;
        }

        // With pageCount 3 there are 5 views, so positions 0 to 4 map to data indexes 2, 0, 1, 2,
        // 0: the first page copies the last item and the last page copies the first.
        if (position == 0) {
            return count - 3;
        }

        if ((count - 1) == position) {
            return 0;
        }

        return position - 1;
    }

    private void initViews() {
        if (views == null) {
            views = new ArrayList<>();
        } else {
            views.clear();
        }

        // One page gets one view and no copies, more than one gets pageCount plus two, and zero or
        // less leaves the list empty so the pager shows nothing.
        if (1 == pageCount) {
            addInfoView();
        } else if (1 < pageCount) {
            for (int i = 0; i < (pageCount + 2); i++) {
                addInfoView();
            }
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        // The view stays in the list so instantiateItem can reattach and rebind it when the
        // position comes back.
        container.removeView(views.get(position));
    }

    @Override
    public int getCount() {

        return views.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        View view = views.get(position);
        container.addView(view);
        // Rebinding on every attach picks up the current marker lists and isCharging flag.
        bindItemView(position);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }

    @SuppressLint("SetTextI18n")
    private void bindItemView(final int position) {
        View view = views.get(position);
        final LinearLayout park_detail = (LinearLayout) view
                .findViewById(R.id.park_detail);
        TextView park_navigation = (TextView) view
                .findViewById(R.id.park_navigation);
        ImageView park_reserve = (ImageView) view
                .findViewById(R.id.park_reserve);

        TextView park_name = (TextView) view.findViewById(R.id.park_name);
        TextView park_type = (TextView) view.findViewById(R.id.park_type);
        ImageView park_charge = (ImageView) view.findViewById(R.id.park_charge);
        TextView park_count = (TextView) view.findViewById(R.id.park_count);
        TextView park_price = (TextView) view.findViewById(R.id.park_price);
        TextView park_distance = (TextView) view
                .findViewById(R.id.park_distance);
        TextView park_addr = (TextView) view.findViewById(R.id.park_addr);
        LinearLayout park_layout2 = (LinearLayout) view
                .findViewById(R.id.park_layout2);
        int realPosition = getRealPosition(position);

        // Charging piles are shown only while isCharging is set and the index exists in
        // ChargingMarkers; otherwise the card reads ReservedMarkers, and if neither list has the
        // index nothing on the view is changed.
        if (PrefsUtils.getBoolean("isCharging", false) && (realPosition < ChargingMarkers.getInstance().getSize())) {
            final UserChangingPileInfo pileInfo = ChargingMarkers.getInstance().getItem(realPosition);
            park_name.setText(pileInfo.getChangingName());
            park_addr.setText(pileInfo.getChangingAddress());
            park_addr.setLines(2);
            {
                if (MapManager.getInstance().getLocationOrDefault() == null) {
                } else {
                    // The location is passed index 1 then index 0, matching the
                    // longitude-then-latitude order of the pile's own coordinates; no distance is
                    // written when either side is missing.
                    double[] location = MapManager.getInstance().getLocationOrDefault();
                    if (pileInfo.getChangingLng() == null || pileInfo.getChangingLat() == null) {
                    } else {
                        String myDistance = DistanceFormatter
                                .formatDistanceBetween(pileInfo.getChangingLng(),
                                        pileInfo.getChangingLat(), location[1], location[0], 0);
                        park_distance.setText(myDistance);
                    }
                }
            }

            // Charging cards keep the count and price row's space but hide it, drop the detail
            // click and navigation button, and make the reserve icon a plain route button. These
            // are reset here because the same view may earlier have been bound as a parking card.
            park_layout2.setVisibility(View.INVISIBLE);
            park_detail.setOnClickListener(null);
            park_navigation.setVisibility(View.GONE);
            park_reserve.setImageResource(R.mipmap.map_nav_icon);
            park_reserve.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new ParkNavigator(context).openDriveRouteTo(pileInfo.getChangingLat(), pileInfo.getChangingLng());
                }
            });
        } else if (realPosition < ReservedMarkers.getInstance().getSize()) {
            ReservedParkingAreaInfo info = ReservedMarkers.getInstance().getItem(realPosition);
            park_name.setText(info.getParkName());
            park_layout2.setVisibility(View.VISIBLE);
            /** 0现金 1积分 **/
            String paytype;
            // Pay type is 0 whenever the text contains 0, even alongside 1; 1 only when 1 appears
            // without 0; 2 otherwise.
            String pay = info.getPayType();
            if (!pay.contains("0")) {
                if (pay.contains("1")) {                        //包含 1是积分
                    paytype = "1";
                } else {
                    paytype = "2";
                }
            } else {
                paytype = "0";                                 //0是现金
            }
            String count;
            // Reservable lots show the booking fee, in points at ten per yuan when pay type is 1
            // (a price of 2.5 gives 25.0积分/次); other lots show vacant over total spaces.
            if (1 == info.getIsReserve()) {                //开启预定
                if (info.getReservePrice() == null) {
                    count = "";
                } else
                    count = "预定费：" + (paytype.equals("1") ? (info.getReservePrice() * 10.0) + "积分/次" : NumberFormatUtils.formatNoGrouping(info.getReservePrice()) + "元/次");
            } else {
                count = "空车位：" + info.getVacancyNum() + "/" + info.getTotalNum();
            }
            // The orange span starts after the four-character label and ends before the unit: for
            // 空车位：5/20 it covers indexes 4 to 5, the 5; for a yuan fee it stops one character
            // before the slash to leave out 元, and for points two characters before to leave out
            // 积分.
            park_count.setText(SpanUtils.colorSpan(count, 4, count.indexOf("/") - ((1 == info.getIsReserve()) ? (paytype.equals("1") ? 2 : 1) : 0), context.getResources().getColor(R.color.orange_light)));

            // The unit stays per time when the price type is neither 1 nor 2, and becomes a bare 元
            // when it is null.
            String pricetype = "元/次";              //1包含首小时 2不含首小时
            if (info.getPriceType() == null) {
                pricetype = "元";

            } else {
                if (1 == info.getPriceType()) {            //包含首小时
                    pricetype = "元/首小时";

                } else if (2 == info.getPriceType()) {
                    pricetype = "元/小时";          //不包含首小时

                }
            }
            String price = info.getPrice() == null ? "" : "停车费：" + DoubleFormatter.formatDouble(info.getPrice()) + pricetype;
            // The span runs from after the four-character 停车费： label to where the unit begins, so
            // only the number is coloured.
            park_price.setText(SpanUtils.colorSpan(price, 4, price.length() - pricetype.length(), context.getResources().getColor(R.color.orange_light)));

            if (MapManager.getInstance().getLocationOrDefault() == null) {

            } else {
                double[] location = MapManager.getInstance().getLocationOrDefault();
                if (info.getLng() == null || info.getLat() == null) {
                } else {
                    String myDistance = DistanceFormatter
                            .formatDistanceBetween(info.getLng(), info.getLat(),
                                    location[1], location[0], 0);
                    park_distance.setText(myDistance);
                }
            }

            park_addr.setText(info.getParkAddress());
            // The separate navigation button appears only on reservable lots, whose reserve icon
            // is used for booking rather than routing.
            park_navigation
                    .setVisibility(1 == info.getIsReserve() ? View.VISIBLE
                            : View.GONE);

            park_detail.setOnClickListener(new ParkClickListener(info));
            park_navigation.setOnClickListener(new ParkClickListener(info));
            park_reserve.setOnClickListener(new ParkClickListener(info));
            // IsReserveFull of 1 gets the booking icon and any other value the unable-booking
            // icon, matching ParkClickListener, which books only for 1.
            if (1 == info.getIsReserve()) {
                if (1 == info.getIsReserveFull()) {
                    park_reserve.setImageResource(R.mipmap.map_booking_icon);
                } else {
                    park_reserve
                            .setImageResource(R.mipmap.map_unablebooking_icon);
                }
            } else {
                park_reserve.setImageResource(R.mipmap.map_nav_icon);
            }

            // Binding a card stores the coordinates of a lot tagged 0 or 1 in AppPrefs, so the
            // last bound card with each tag decides the saved value.
            if (info.getTags() != null && info.getLat() != null && info.getLng() != null) {
                if (info.getTags() == 0) {
                    AppPrefs.saveCurrentRecentLatLng(info.getLat().toString(), info.getLng().toString());
                }
                if (info.getTags() == 1) {
                    AppPrefs.saveCurrentRecommendLatLng(info.getLat().toString(), info.getLng().toString());
                }
            }

            // The label is hidden for no tag and for tag 1, although the text 推荐 is still set for
            // tag 1.
            if (info.getTags() == null || info.getTags() == 1) {
                park_type.setVisibility(View.GONE);
            } else {
                park_type.setVisibility(View.VISIBLE);
            }
            String lableStr = info.getTags() == null ? "" : (info.getTags() == 0 ? "较近"
                    : (info.getTags() == 1 ? "推荐" :
                    (info.getTags() == 2 ? "免费" : "")));
            park_type.setText(lableStr);
            // The charger icon shows only for the exact string 1.
            park_charge.setVisibility("1".equals(info.getHasCharger()) ? View.VISIBLE : View.GONE);
        }

    }

    /**
     * Keeps the lot a card was bound with and handles taps on that card's detail area, navigation
     * button and reserve icon, telling them apart by view id.
     */
    private class ParkClickListener implements View.OnClickListener {
        private ReservedParkingAreaInfo parkInfo;

        private ParkClickListener(ReservedParkingAreaInfo parkAreaInfo) {
            this.parkInfo = parkAreaInfo;
        }

        @Override
        public void onClick(View v) {
            ParkNavigator navigator = new ParkNavigator(context, parkInfo);
            switch (v.getId()) {
                case R.id.park_detail:
                    // Detail and reserve taps are dropped when RapidClickChecker reports a rapid
                    // repeat; the navigation button has no such check.
                    if (!RapidClickChecker.isRapidClick()) {
                        navigator.fetchReservedDetails();
                    }
                    break;

                case R.id.park_navigation:
                    navigator.openDriveRouteToPark();
                    break;

                case R.id.park_reserve:

                    if (!RapidClickChecker.isRapidClick()) {
                        // Reservable lots book only when IsReserveFull is 1, sending logged-out
                        // users to the login screen instead; any other IsReserveFull makes the tap
                        // do nothing. Lots without reservation route to the lot.
                        if (1 == parkInfo.getIsReserve()) {
                            if (1 == parkInfo.getIsReserveFull()) {
                                if (!AppPrefs.isLoggedIn()) {
                                    context.startActivity(new Intent(context,
                                            LoginActivity.class));
                                } else {
                                    navigator.openReserveParking();
                                }
                            }
                        } else {
                            navigator.openDriveRouteToPark();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

}
