/*
 * Lists parking vouchers as radio rows for paying an order. Each row shows the voucher value and
 * expiry, or the "不使用停车券" choice when the value is zero. orderAmount and checkedPosition are set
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
 * 停车券适配器
 */
public class ParkingVoucherAdapter extends GenericListAdapter<AppVoucherInfo> {

    /**
     * A voucher worth more than this amount is shown with the plain, non-selector radio image.
     */
    private double orderAmount;
    /**
     * Stays -1 until setCheckedPosition is called, and while it is -1 bind does not change any
     * radio's checked state.
     */
    private int checkedPosition = -1;

    public ParkingVoucherAdapter(Context context, List<AppVoucherInfo> voucherInfoList) {
        super(context, voucherInfoList, R.layout.dialog_reserve_voucher_item);
    }

    @Override
    public void bindItem(CommonViewHolder holder, AppVoucherInfo voucherInfo, int position) {
        // A zero value marks the "no voucher" row. Any other value, e.g. 15, is formatted without
        // digit grouping into both places in the text.
        holder.setTextString(R.id.reserve_voucher_price, voucherInfo.getAppuserVoucherValues().doubleValue() != 0 ? NumberFormatUtils.formatNoGrouping(voucherInfo.getAppuserVoucherValues().doubleValue()) +
                "元停车券（满" + NumberFormatUtils.formatNoGrouping(voucherInfo.getAppuserVoucherValues().doubleValue()) + "元可用）" : "不使用停车券");
        holder.setTextString(R.id.reserve_voucher_date, voucherInfo.getAppuserVoucherValues().doubleValue() != 0 ? "有效期至" + voucherInfo.getAppuserVoucherEndtimeFmt() : "");
        RadioButton radioButton = (RadioButton) holder.findView(R.id.reserve_voucher_radio);
        // For example, an order of 12 with a voucher of 15 compares below zero and gets the plain
        // image. A 10 voucher gets the checked selector and is checked only at the stored
        // position.
        if (Double.valueOf(orderAmount).compareTo(voucherInfo.getAppuserVoucherValues()) < 0) {
            radioButton.setButtonDrawable(R.mipmap.garage_radio_normal);
        } else {
            radioButton.setButtonDrawable(R.drawable.selector_radio_checked);
            if (checkedPosition != -1) {
                radioButton.setChecked(checkedPosition == position ? true : false);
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
