/*
 * Lists gift vouchers as radio rows for paying an order. Each row shows the voucher value and
 * expiry, or the "不使用抵扣礼券" choice when the value is zero. orderAmount and checkedPosition are set
 * from outside and read on every bind to decide which rows look selectable and which one is
 * checked.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.widget.RadioButton;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.AppVoucherInfo;
import com.dratavik.parkingwe.util.NumberFormatUtils;
import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

/**
 * 礼品券
 */
public class GiftVoucherAdapter extends GenericListAdapter<AppVoucherInfo> {

    /**
     * Compared with each voucher's value. A voucher worth more than this amount gets the plain
     * radio image.
     */
    private double orderAmount;
    /**
     * -1 means no checked position has been set, and then bind leaves each radio's checked state
     * alone.
     */
    private int checkedPosition = -1;

    public GiftVoucherAdapter(Context context, List<AppVoucherInfo> voucherInfos) {
        super(context, voucherInfos, R.layout.dialog_reserve_voucher_item);
    }

    @Override
    public void bindItem(CommonViewHolder holder, AppVoucherInfo voucherInfo, int position) {
        holder.setTextString(R.id.reserve_voucher_price, voucherInfo.getAppuserVoucherValues().doubleValue() != 0 ?
                NumberFormatUtils.formatNoGrouping(voucherInfo.getAppuserVoucherValues().doubleValue()) + "元抵扣礼券（满" +
                NumberFormatUtils.formatNoGrouping(voucherInfo.getAppuserVoucherValues().doubleValue()) + "元可用）" : "不使用抵扣礼券");
        holder.setTextString(R.id.reserve_voucher_date, voucherInfo.getAppuserVoucherValues().doubleValue() != 0 ? "有效期至" + voucherInfo.getAppuserVoucherEndtimeFmt() : "");
        RadioButton radioButton = (RadioButton) holder.findView(R.id.reserve_voucher_radio);
        // For example, with an order of 8 and a voucher of 10, compareTo gives a negative result
        // and the plain drawable is used. With a voucher of 5 the row gets the checkable selector
        // and is checked only if it is the stored position.
        if (Double.valueOf(orderAmount).compareTo(voucherInfo.getAppuserVoucherValues()) < 0) {
            radioButton.setButtonDrawable(R.mipmap.garage_radio_normal);
        } else {
            radioButton.setButtonDrawable(R.drawable.selector_radio_checked);
            if (checkedPosition != -1) {
                radioButton.setChecked(position == checkedPosition ? true : false);
            }
        }
    }

    public void setCheckedPosition(int pos) {
        this.checkedPosition = pos;
    }

    public void setOrderAmount(double parkingAmount) {
        this.orderAmount = parkingAmount;
    }
}
