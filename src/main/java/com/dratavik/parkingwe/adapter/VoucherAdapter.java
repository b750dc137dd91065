/*
 * Lists vouchers with their price and validity period; the type given to the constructor decides
 * how a row reacts to taps. With type 0, each row shows a use button that calls
 * VoucherUseListener.onUseClick with no voucher argument. With any other type, the button is
 * hidden and a tap on the whole row reports its view and position to VoucherItemClickListener.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.VoucherInfo;
import com.dratavik.parkingwe.util.DateUtils2;

import java.util.List;

/**
 * 优惠券适配器
 */
public class VoucherAdapter extends RecyclerView.Adapter<VoucherAdapter.VoucherViewHolder> {

    private List<VoucherInfo> vouchers;
    private VoucherUseListener useListener;
    private VoucherItemClickListener itemClickListener;
    private Context context;
    /**
     * Mode flag set once at construction: 0 means rows offer a use button, any other value means
     * the whole row is clickable.
     */
    private int type;

    public VoucherAdapter(Context context, List<VoucherInfo> vouchers,
                          VoucherUseListener useListener, int type,
                          VoucherItemClickListener itemClickListener) {
        this.context = context;
        this.vouchers = vouchers;
        this.useListener = useListener;
        this.type = type;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public VoucherViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_voucher, parent, false);
        VoucherViewHolder viewHolder = new VoucherViewHolder(view);
        viewHolder.priceView = (TextView)view.findViewById(R.id.voucher_price);
        viewHolder.timeView = (TextView)view.findViewById(R.id.voucher_time);
        viewHolder.useButton = (TextView)view.findViewById(R.id.voucher_use);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final VoucherViewHolder holder, final int position) {
        VoucherInfo info = vouchers.get(position);
        // A null entry skips binding, so the row keeps what a recycled holder showed before.
        if (info != null) {
            holder.priceView.setText(info.getPrice() + "");

            // Both times are passed as milliseconds, formatted as "yyyy.MM.dd HH:mm" and joined
            // with " - ".
            holder.timeView.setText(DateUtils2.formatMillis(info.getStartTime(), "yyyy.MM.dd HH:mm") + " - "
                    + DateUtils2.formatMillis(info.getEndTime(), "yyyy.MM.dd HH:mm"));

            if (type != 0) {
                holder.useButton.setVisibility(View.GONE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reports the position captured at bind time.
                        itemClickListener.onItemClick(holder.itemView, position);
                    }
                });
            } else {
                holder.useButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Carries no voucher or position, so the listener cannot tell which row's
                        // button was tapped.
                        useListener.onUseClick();
                    }
                });
            }
        }
    }

    public static class VoucherViewHolder extends RecyclerView.ViewHolder {

        TextView priceView, timeView, useButton;

        public VoucherViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface VoucherUseListener {
        void onUseClick();
    }

    public interface VoucherItemClickListener {
        void onItemClick(View view, int position);
    }

    @Override
    public int getItemCount() {
        return vouchers.size();
    }
}
