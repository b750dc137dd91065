/*
 * Builds the points mall page as a list of parks, each row holding the park name, an "all goods"
 * link and a nested two-column grid of that park's goods. Binding a row creates a GoodsAdapter
 * over the park's goods list. Taps on the link open GoodsListActivity with the name and the whole
 * list, and taps on a grid item open GoodsDetailActivity for that item's id.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dratavik.parkingwe.R;
import com.dratavik.parkingwe.activity.GoodsDetailActivity;
import com.dratavik.parkingwe.activity.GoodsListActivity;
import com.dratavik.parkingwe.bean.MallSellerGoods;
import com.dratavik.parkingwe.location.BitmapCache;

import java.io.Serializable;
import java.util.List;

public class MallParkAdapter extends RecyclerView.Adapter<MallParkAdapter.MallParkViewHolder> {

    private Context context;
    private List<MallSellerGoods> sellerGoods;

    public MallParkAdapter(Context context, List<MallSellerGoods> sellerGoods) {
        this.context = context;
        this.sellerGoods = sellerGoods;
    }

    @Override
    public void onBindViewHolder(MallParkViewHolder holder, int position) {
        final MallSellerGoods seller = sellerGoods.get(position);
        // A null park is skipped, and the recycled row keeps its previous contents and handlers.
        if (seller != null) {
            holder.parkNameView.setText(seller.getPlaceInfoName());

            holder.allGoodsButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, GoodsListActivity.class);
                    intent.putExtra("ParkName", seller.getPlaceInfoName());
                    // The cast is checked at run time, so the goods list of each park must be a
                    // Serializable list or the tap throws ClassCastException.
                    intent.putExtra("GoodsList", (Serializable) seller.getInteGoods());
                    context.startActivity(intent);
                }
            });

            // A new layout manager and a new GoodsAdapter are made on every bind, replacing the
            // ones from the row's previous park.
            holder.goodsRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            GoodsAdapter goodsAdapter = new GoodsAdapter(context, seller.getInteGoods(),
                    BitmapCache.getInstance(context).getBitmapUtils(), new GoodsAdapter.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            Intent intent = new Intent(context, GoodsDetailActivity.class);
                            // Looks the goods up again from the park's list by grid position and
                            // sends its id as a string, e.g. 42 becomes "42".
                            intent.putExtra("GoodsId", "" + seller.getInteGoods().get(position).getInteGoodsId());
                            context.startActivity(intent);
                        }
                    });
            holder.goodsRecyclerView.setAdapter(goodsAdapter);
        }
    }

    @Override
    public MallParkViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.integral_mall_goods, parent, false);
        final MallParkViewHolder holder = new MallParkViewHolder(view);
        holder.parkNameView = (TextView) view.findViewById(R.id.integral_mall_park);
        holder.allGoodsButton = (TextView) view.findViewById(R.id.integral_goods_all);
        holder.goodsRecyclerView = (RecyclerView) view.findViewById(R.id.integral_goods_recyclerView);
        return holder;
    }

    @Override
    public int getItemCount() {
        // The count comes from the list given at construction; changes to it need a notify call
        // before they show.
        return sellerGoods.size();
    }

    public static class MallParkViewHolder extends RecyclerView.ViewHolder {
        TextView parkNameView, allGoodsButton;
        RecyclerView goodsRecyclerView;

        public MallParkViewHolder(View itemView) {
            super(itemView);
        }
    }
}
