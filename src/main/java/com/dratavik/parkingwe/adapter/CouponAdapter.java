/*
 * Shows a user's coupons as RecyclerView cards, deriving icons, backgrounds and labels from each
 * coupon's use time, status code and type code. A coupon counts as active when its use time is
 * empty and its status is not "3". Active cards get type-coloured backgrounds, and the rest get
 * grey ones. A card can be expanded to show its remark, and the ids of expanded coupons are kept
 * in selectedCouponIds so the state survives view recycling.
 */
package com.dratavik.parkingwe.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.UserCouponBean;
import com.dratavik.parkingwe.util.NumberFormatUtils;

import java.util.ArrayList;
import java.util.List;

public class CouponAdapter extends RecyclerView.Adapter<CouponAdapter.CouponViewHolder> {

    private Context context;
    private List<UserCouponBean> coupons;
    /**
     * Ids of coupons whose remark is expanded; only user taps on the explain checkbox change it,
     * and every bind reads it.
     */
    private List<Long> selectedCouponIds;

    public CouponAdapter(Context context, List<UserCouponBean> coupons) {
        this.selectedCouponIds = new ArrayList<>();
        this.context = context;
        this.coupons = coupons;
    }

    @SuppressLint({"ResourceAsColor", "SetTextI18n"})
    @Override
    public void onBindViewHolder(CouponViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        UserCouponBean coupon = coupons.get(position);
        // A null entry binds nothing. For a non-null entry, status and type must be non-null,
        // since equals is called on them.
        if (coupon != null) {

            // The expire icon appears only for unused coupons with status "0" or "1", using
            // coupon_weikaishi for "0" and coupon_jjgq otherwise.
            holder.expireIcon.setVisibility(TextUtils.isEmpty(coupon.getCouponUseTime()) && (coupon.getCouponStatus().equals("0") || coupon.getCouponStatus().equals("1")) ? View.VISIBLE : View.GONE);
            holder.expireIcon.setImageResource(coupon.getCouponStatus().equals("0") ? R.mipmap.coupon_weikaishi : R.mipmap.coupon_jjgq);
            // The used icon is the inverse of the active test: it is shown when a use time exists
            // or the status is "3". It uses coupon_yishiyong if used, and coupon_yiguoqi for
            // status "3" without a use time.
            holder.usedIcon.setVisibility(TextUtils.isEmpty(coupon.getCouponUseTime()) && !coupon.getCouponStatus().equals("3") ? View.GONE : View.VISIBLE);
            holder.usedIcon.setImageResource(!TextUtils.isEmpty(coupon.getCouponUseTime()) ? R.mipmap.coupon_yishiyong : R.mipmap.coupon_yiguoqi);

            holder.priceLayout.setBackgroundResource(TextUtils.isEmpty(coupon.getCouponUseTime()) && !coupon.getCouponStatus().equals("3") ? (coupon.getCouponType().equals("1") ? R.mipmap.coupon_ydbg : R.mipmap.coupon_tcbg) : R.mipmap.coupon_ysyygq);
            holder.priceText.setText(coupon.getCouponMoney() != null ? NumberFormatUtils.formatNoGrouping(coupon.getCouponMoney()) : "");
            // A missing or zero minimum spend gives the no-threshold label. Any other value, such
            // as 20.0, is formatted without grouping and wrapped in the minimum-spend text.
            holder.requireText.setText(coupon.getCouponValidMoney() == null || 0d == coupon.getCouponValidMoney() ? "无门槛使用" : ("满" + NumberFormatUtils.formatNoGrouping(coupon.getCouponValidMoney()) + "元可用"));
            holder.tipText.setText(coupon.getCouponType().equals("1") ? "预定车位券" : "停车券");
            holder.tipText.setBackgroundResource(TextUtils.isEmpty(coupon.getCouponUseTime()) && !coupon.getCouponStatus().equals("3") ? (coupon.getCouponType().equals("1") ? R.drawable.shape_corners44px_ffa726 : R.drawable.shape_corners44px_2b77e9) : R.drawable.shape_corners44px_c8c8c8);
            holder.nameText.setText(coupon.getCouponName());
            holder.timeText.setText(coupon.getCouponValidTime());
            holder.remarkText.setText(coupon.getCouponRemak());
            // Expansion comes from the selected set, not from whatever a recycled holder showed
            // before.
            holder.remarkLayout.setVisibility(selectedCouponIds.contains(coupon.getCouponId()) ? View.VISIBLE : View.GONE);
            holder.explainCheckBox.setChecked(selectedCouponIds.contains(coupon.getCouponId()));
            holder.explainCheckBox.setText(coupon.getCouponRegion());
            // The checkbox is checked above before this listener is replaced, so a recycled
            // holder's old listener fires for that change. The isPressed guard ignores such
            // programmatic changes, so only user taps edit the set.
            holder.explainCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!buttonView.isPressed()) {
                        return ;
                    }

                    if (isChecked) {
                        // Adding and removing by id keeps the set in step with the remark layout
                        // shown right after.
                        selectedCouponIds.add(coupons.get(position).getCouponId());
                    } else {
                        selectedCouponIds.remove(coupons.get(position).getCouponId());
                    }
                    holder.remarkLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                }
            });
        }
    }

    @Override
    public CouponViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent but not attached, so the RecyclerView can add it itself.
        View layout = LayoutInflater.from(context).inflate(R.layout.adapter_card_coupon, parent, false);
        CouponViewHolder holder = new CouponViewHolder(layout);
        holder.priceLayout = (RelativeLayout) layout.findViewById(R.id.park_coupon_price_layout);
        holder.remarkLayout = (LinearLayout) layout.findViewById(R.id.park_coupon_remark_layout);
        holder.priceText = (TextView) layout.findViewById(R.id.park_coupon_price);
        holder.requireText = (TextView) layout.findViewById(R.id.park_coupon_require);
        holder.tipText = (TextView) layout.findViewById(R.id.park_coupon_tip);
        holder.nameText = (TextView) layout.findViewById(R.id.park_coupon_name);
        holder.explainCheckBox = (CheckBox) layout.findViewById(R.id.park_coupon_explain);
        holder.timeText = (TextView) layout.findViewById(R.id.park_coupon_time);
        CheckBox useCheckBox = (CheckBox) layout.findViewById(R.id.park_coupon_check);
        holder.expireIcon = (ImageView) layout.findViewById(R.id.park_coupon_expire);
        holder.remarkText = (TextView) layout.findViewById(R.id.park_coupon_remark);
        holder.usedIcon = (ImageView) layout.findViewById(R.id.park_coupon_used);
        return holder;
    }

    @Override
    public int getItemCount() {
        return coupons.size();
    }

    /**
     * A plain field holder, filled once in onCreateViewHolder so that binding avoids repeated view
     * lookups.
     */
    public static class CouponViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout priceLayout;
        LinearLayout remarkLayout;
        TextView priceText, requireText, tipText, nameText;
        CheckBox explainCheckBox;
        TextView timeText;
        ImageView expireIcon;
        TextView remarkText;
        ImageView usedIcon;

        public CouponViewHolder(View itemView) {
            super(itemView);
        }
    }
}
