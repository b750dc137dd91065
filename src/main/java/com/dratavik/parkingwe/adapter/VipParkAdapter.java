/*
 * Fills each row of a list of reservable parking lots from a ReservedParkingAreaInfo: name,
 * distance, address, booking fee with its unit, and up to two idle time slots. GenericListAdapter
 * inflates the row layout and calls bindItem for each position. A row whose IsReserveFull is 2 is
 * greyed out with the full marker and no time slots; any other row gets normal colours.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.ReservedParkingAreaInfo;
import com.dratavik.parkingwe.util.DistanceFormatter;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class VipParkAdapter extends GenericListAdapter<ReservedParkingAreaInfo>{
    private Context context;

    public VipParkAdapter(Context context, List<ReservedParkingAreaInfo> mList) {
        super(context, mList, R.layout.adapter_vip_shape);
        this.context = context;
    }

    @Override
    public void bindItem(CommonViewHolder holder, ReservedParkingAreaInfo model, int position) {
        if (model != null) {
            holder.setTextString(R.id.vip_rv_park_name, model.getParkName());

            // Distance comes from the model's own distance value, not from the current location.
            holder.setTextString(R.id.vip_rv_distance, DistanceFormatter
                    .formatDistanceMeters(model.getDistance(), 0));
            holder.setTextString(R.id.vip_rv_address, model.getParkAddress());

            /**0现金 1积分**/
            String paytype;
            String pay = model.getPayType();
            // Pay type is 0 whenever the text contains 0, 1 if it has 1 but no 0, and 2 otherwise;
            // only 1 switches the fee to points.
            if (!pay.contains("0")) {
                if (pay.contains("1")) {                               //包含 1是积分
                    paytype = "1";
                } else {
                    paytype = "2";
                }
            } else {
                paytype = "0";                                         //0是现金
            }
            // The price keeps its fraction, so a price of 2.5 shows as 25 points or 2.5 yuan.
            holder.setTextString(R.id.vip_rv_money, (paytype.equals("1") ? NumberFormatUtils.formatNoGrouping(model.getReservePrice() * 10) : NumberFormatUtils.formatNoGrouping(model.getReservePrice())));
            holder.setTextString(R.id.vip_rv_price, paytype.equals("1") ? context.getString(R.string.integral) : context.getString(R.string.reserve_price_unit));
            // Both slot texts are cleared first, so a row with fewer than two slots never shows
            // text from an earlier bind.
            holder.setTextString(R.id.vip_rv_time1, "");
            holder.setTextString(R.id.vip_rv_time2, "");
            List<String> list = model.getIdleTime();
            if (list != null) {
                if (list.size() > 0) {
                    String idleSlot = list.get(0);
                    // Each slot reads start~end; the row shows the two characters at indexes 8 and
                    // 9 of the start plus 号, then the start and end each from index 11 onward, so
                    // both ends must be at least that long.
                    String[] slotEnds = idleSlot.split("~");
                    String str = slotEnds[0].substring(8, 10) + "号 " + slotEnds[0].substring(11, slotEnds[0].length()) + "~" + slotEnds[1].substring(11, slotEnds[1].length());
                    holder.setTextString(R.id.vip_rv_time1, str);

                    // Only the first two slots are shown, the second after a leading comma.
                    if (list.size() > 1) {
                        String idleSlot2 = list.get(1);
                        String[] slotEnds2 = idleSlot2.split("~");
                        String str2 = slotEnds2[0].substring(8, 10) + "号 " + slotEnds2[0].substring(11, slotEnds2[0].length()) + "~" + slotEnds2[1].substring(11, slotEnds2[1].length());
                        holder.setTextString(R.id.vip_rv_time2, ", " + str2);
                    }
                }
            }
            // Both branches set every colour and visibility, so the row never keeps the state of
            // an earlier bind.
            if (2 == model.getIsReserveFull().intValue()) {  //车位已满
                holder.setVisible(R.id.vip_rv_park_over, true);
                holder.setVisible(R.id.vip_rv_img, false);
                holder.setVisible(R.id.vip_rv_time1, false);
                holder.setVisible(R.id.vip_rv_time2, false);
                holder.setTextColor(R.id.vip_rv_money, context.getResources().getColor(R.color.vip_park_over));
                holder.setTextColor(R.id.vip_rv_price, context.getResources().getColor(R.color.vip_park_over));
                holder.setTextColor(R.id.vip_rv_address, context.getResources().getColor(R.color.vip_park_over));
                holder.setTextColor(R.id.vip_rv_distance, context.getResources().getColor(R.color.vip_park_over));
                holder.setTextColor(R.id.vip_rv_park_name, context.getResources().getColor(R.color.vip_park_over));
            } else {
                holder.setVisible(R.id.vip_rv_park_over, false);
                holder.setVisible(R.id.vip_rv_img, true);
                holder.setVisible(R.id.vip_rv_time1, true);
                holder.setVisible(R.id.vip_rv_time2, true);
                holder.setTextColor(R.id.vip_rv_money, context.getResources().getColor(R.color.orange_light));
                holder.setTextColor(R.id.vip_rv_price, context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.vip_rv_address, context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.vip_rv_distance, context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.vip_rv_park_name, context.getResources().getColor(R.color.gray_dark));
            }
        }
    }
}
