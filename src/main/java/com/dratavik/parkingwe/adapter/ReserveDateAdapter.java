/*
 * Shows a row of reservable dates where each item is a state code, "1" bookable and "2" not,
 * paired by position with week and day labels from DateUtils. By default the first bookable date
 * is highlighted. Once setSelectedIndex is given a value other than -1, that row is highlighted
 * instead, because its pass runs last and overwrites the colours and background. getDay returns
 * the day label for a position.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.util.DateUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public class ReserveDateAdapter extends GenericListAdapter<String> {
    private Context context;
    /**
     * Same list the superclass shows, kept to find the first bookable state.
     */
    private List<String> states;
    private List<String> days;
    /**
     * -1 means no user pick yet, which leaves the default highlight in force.
     */
    private int selectedIndex = -1;

    public ReserveDateAdapter(Context context, List<String> datas) {
        super(context, datas, R.layout.adapter_vip_reserve_dialog_data);
        this.context = context;
        this.states = datas;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void bindItem(CommonViewHolder holder, String item, int position) {
        // Labels are fetched on every bind and must have at least as many entries as the state
        // list; days is kept for getDay.
        days = DateUtils.getMonthDayLabels();
        List<String> sequence = DateUtils.getDateLabels();
        holder.setTextString(R.id.dialog_data_week, sequence.get(position));
        holder.setTextString(R.id.dialog_data_day, days.get(position));
        // Codes other than "1" and "2" leave the state text and enabled flag as the recycled row
        // had them.
        if ("1".equals(item)) {
            holder.setTextString(R.id.dialog_data_state, "可定");
            holder.setTextColor(R.id.dialog_data_state,context.getResources().getColor(R.color.orange_light));
            holder.getItemView().setEnabled(true);
        } else if ("2".equals(item)) {
            holder.setTextString(R.id.dialog_data_state, "不可定");
            holder.setTextColor(R.id.dialog_data_state,context.getResources().getColor(R.color.gray_medium));
            holder.getItemView().setEnabled(false);
        }

        // Example: states [2, 1, 1] with no pick highlight row 1 and gray rows 0 and 2,
        // overwriting row 2's orange state colour. After setSelectedIndex(2), the second pass
        // highlights row 2 and grays row 1.
        int index = states.indexOf("1");
        if (index != -1) {
            if (index == position) {
                holder.getItemView().setBackground(context.getResources().getDrawable(R.drawable.shape_button_state_normal));
                holder.setTextColor(R.id.dialog_data_state,Color.WHITE);
                holder.setTextColor(R.id.dialog_data_day,Color.WHITE);
                holder.setTextColor(R.id.dialog_data_week,Color.WHITE);
            } else {
                holder.getItemView().setBackground(context.getResources().getDrawable(R.drawable.shape_reserve_dialog_date_bg));
                holder.setTextColor(R.id.dialog_data_state,context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.dialog_data_day,context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.dialog_data_week,context.getResources().getColor(R.color.gray_medium));
            }
        }

        if (selectedIndex != -1) {
            if (selectedIndex == position) {
                holder.getItemView().setBackground(context.getResources().getDrawable(R.drawable.shape_button_state_normal));
                holder.setTextColor(R.id.dialog_data_state,Color.WHITE);
                holder.setTextColor(R.id.dialog_data_day,Color.WHITE);
                holder.setTextColor(R.id.dialog_data_week,Color.WHITE);
            } else {
                holder.getItemView().setBackground(context.getResources().getDrawable(R.drawable.shape_reserve_dialog_date_bg));
                holder.setTextColor(R.id.dialog_data_state,context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.dialog_data_day,context.getResources().getColor(R.color.gray_medium));
                holder.setTextColor(R.id.dialog_data_week,context.getResources().getColor(R.color.gray_medium));
            }
        }
    }

    /**
     * Only valid after at least one row has been bound, since days is filled in bindItem.
     */
    public String getDay(int position) {
        return days.get(position);
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
    }

}
