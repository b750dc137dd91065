/*
 * Shows redeemable goods in a RecyclerView, each card with a thumbnail, name, description and the
 * points it needs. onCreateViewHolder inflates a card and stores its child views in the holder
 * once. onBindViewHolder then fills those views from the goods list and forwards card taps to the
 * OnItemClickListener given at construction.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.bean.InteGoods;

import java.util.List;

public class GoodsAdapter extends RecyclerView.Adapter<GoodsAdapter.GoodsViewHolder> {

    private Context context;
    private List<InteGoods> goods;
    private OnItemClickListener listener;
    /**
     * Supplied by the caller so that image loading can share one loader, which MallParkAdapter
     * takes from BitmapCache.
     */
    private BitmapUtils bitmapUtils;

    public GoodsAdapter(Context context, List<InteGoods> goods, BitmapUtils bitmapUtils, OnItemClickListener listener) {
        this.context = context;
        this.goods = goods;
        this.bitmapUtils = bitmapUtils;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, final int position) {
        final InteGoods inteGoods = goods.get(position);
        // A null entry is skipped and the recycled card keeps whatever it showed before, including
        // its old click handler.
        if (inteGoods != null) {
            String imageUrl = inteGoods.getInteGoodsThumbLink();
            bitmapUtils.display(holder.imageView, imageUrl);

            holder.nameView.setText(inteGoods.getInteGoodsName());
            holder.cashCouponView.setText(inteGoods.getInteGoodsDescr());
            // For example, 200 required points shows as "200积分".
            holder.pointsView.setText(inteGoods.getInteGoodsRequirePoints() + "积分");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured at bind time, not one looked up when the tap
                    // happens.
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_business_preferential_item, parent, false);
        final GoodsViewHolder holder = new GoodsViewHolder(view);
        holder.imageView = (ImageView) view.findViewById(R.id.park_detail_business_image);
        holder.nameView = (TextView) view.findViewById(R.id.park_detail_business_name);
        holder.cashCouponView= (TextView) view.findViewById(R.id.park_detail_business_cash_coupon);
        holder.pointsView= (TextView) view.findViewById(R.id.park_detail_business_require_points);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes straight from the list passed in, so any change to that list needs a
        // notify call on this adapter before it shows.
        return goods.size();
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        TextView nameView, cashCouponView, pointsView;

        public GoodsViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
