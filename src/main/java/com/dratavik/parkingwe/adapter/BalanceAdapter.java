/*
 * Shows balance entries as selectable cards, with at most one card selected at a time.
 * onCreateViewHolder inflates each row and attaches a tap handler that runs onItemClick.
 * onItemClick updates the selection through setSelection, reports the new state to
 * onSelectionChanged and rebinds every row. onBindViewHolder then fills in the amount and the
 * coupon texts. For the row that matches the selection, it draws the selected background and
 * passes the amount with two decimals to onBalanceSelected. The selection lives only in
 * selectedPosition and isSelected, which click handling and binding both read.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.BalanceInfoBean;
import com.dratavik.parkingwe.util.CommonDialog;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.List;

public class BalanceAdapter extends RecyclerView.Adapter<BalanceAdapter.BalanceViewHolder> {

    private List<BalanceInfoBean> balances;
    private BalanceSelectListener selectListener;
    private Context context;
    /**
     * Meaningful only while isSelected is true; both start as 0/false, so no row is highlighted
     * until the first tap.
     */
    private int selectedPosition;
    private boolean isSelected;

    public BalanceAdapter(Context context, List<BalanceInfoBean> balances, BalanceSelectListener selectListener) {
        this.context = context;
        this.balances = balances;
        this.selectListener = selectListener;
    }

    @Override
    public BalanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row to the parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_balance_item, parent, false);
        BalanceViewHolder viewHolder = new BalanceViewHolder(view);
        viewHolder.layout = (LinearLayout) view.findViewById(R.id.balance_layout);
        viewHolder.balanceView = (TextView) view.findViewById(R.id.balance_value);
        viewHolder.reserveCouponView = (TextView) view.findViewById(R.id.reserve_coupon);
        viewHolder.parkCouponView = (TextView) view.findViewById(R.id.park_coupon);
        viewHolder.parkUserView = (TextView) view.findViewById(R.id.park_user);
        TextView rechargeView = (TextView) view.findViewById(R.id.immediately_recharge);
        // Bound once per holder; the handler reads getAdapterPosition() at tap time, so it stays
        // correct after the holder is recycled for another row.
        bindClickListener(viewHolder);
        return viewHolder;
    }

    private void bindClickListener(final BalanceViewHolder holder) {
        holder.itemView.setOnClickListener(view -> onItemClick(holder, view));
    }

    /**
     * Builds a one-button dialog with no title that names the park where the coupon applies;
     * tapping outside it cancels it.
     */
    private void showCouponDialog(String parkName) {
        CommonDialog dialog = new CommonDialog(context, R.style.CommonDialog, new CommonDialog.ItemClickListener() {

            @Override
            public void onItemClick(int itemIndex) {

            }
        });
        dialog.hideTitle();
        dialog.setBodyText("该券在" + parkName + "可使用。", R.color.color_333333);
        dialog.setBodyLineSpacing(0);
        dialog.setBodyPadding(30, 80, 30, 80);
        dialog.addBottomButtons(new String[]{"确认"}, new int[]{R.color.orange_light});
        dialog.setCancelOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Tapping with nothing selected selects the tapped row. Tapping the selected row again clears
     * the selection, and tapping another row moves it. Example: row 2 selected, tap row 2 gives
     * isSelected false; tap row 4 gives selectedPosition 4 and isSelected true.
     * notifyDataSetChanged is needed so the old row loses its highlight.
     */
    private void onItemClick(BalanceViewHolder holder, View v) {
        if (!isSelected) {
            setSelection(holder.getAdapterPosition(), true);
        } else {
            setSelection(holder.getAdapterPosition(), getSelectedPosition() != holder.getAdapterPosition());
        }
        selectListener.onSelectionChanged(isSelected);
        notifyDataSetChanged();
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public static class BalanceViewHolder extends RecyclerView.ViewHolder {

        LinearLayout layout;
        TextView balanceView;
        TextView reserveCouponView;
        TextView parkCouponView;
        TextView parkUserView;

        public BalanceViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return balances.size();
    }

    @Override
    public void onBindViewHolder(BalanceViewHolder holder, @SuppressLint("RecyclerView") int position) {
        final BalanceInfoBean balance = balances.get(position);
        // A null entry skips binding, so the row keeps whatever a recycled holder showed before.
        if (balance != null) {
            // The coupon text is split at its first comma. "A,B,C" shows "A" in the reserve view
            // and "B,C" in the park view. "A" shows only the reserve view, and an empty string
            // hides both.
            String coupons = balance.getText();
            holder.balanceView.setText(NumberFormatUtils.formatNoGrouping(balance.getMoney()));
            holder.reserveCouponView.setVisibility(coupons.length() > 0 ? View.VISIBLE : View.GONE);
            holder.reserveCouponView.setText(coupons.contains(",") ? coupons.substring(0, coupons.indexOf(",")) : coupons);

            if (coupons.contains(",")) {
                holder.parkCouponView.setText(coupons.substring(coupons.indexOf(",") + 1));
            }
            holder.parkCouponView.setVisibility(coupons.contains(",") ? View.VISIBLE : View.GONE);
            // Rebound on every bind so the dialog names this row's park, not the one the holder
            // showed before.
            holder.parkUserView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCouponDialog(balance.getParkName());
                }
            });
            // Runs during binding, so onBalanceSelected fires again each time the selected row is
            // rebound, not only on taps.
            if (getSelectedPosition() == position && isSelected()) {
                holder.layout.setBackgroundResource(R.mipmap.recharge_item_bg_s);
                selectListener.onBalanceSelected(NumberFormatUtils.formatTwoDecimals(balance.getMoney()));
            } else {
                holder.layout.setBackgroundResource(R.mipmap.recharge_item_bg_n);
            }
        }
    }

    /**
     * Only stores the values; callers must notify the adapter for the rows to redraw.
     */
    public void setSelection(int pos, boolean isSelected) {
        this.selectedPosition = pos;
        this.isSelected = isSelected;
    }

    public interface BalanceSelectListener {
        void onBalanceSelected(String balance);

        void onSelectionChanged(boolean selected);
    }
}
