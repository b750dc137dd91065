/*
 * Lists redeemable goods in a RecyclerView with a thumbnail, name, description and required
 * points, using one of two row layouts fixed at construction. The BitmapUtils comes from the
 * BitmapCache singleton, so this adapter shares image loading with other users of that cache. Row
 * clicks are forwarded with the bound position to OnGoodsClickListener.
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
import com.dratavik.parkingwe.location.BitmapCache;

import java.util.List;

public class GoodsListAdapter extends RecyclerView.Adapter<GoodsListAdapter.GoodsViewHolder> {

    private Context context;

    private List<InteGoods> goods;
    private OnGoodsClickListener listener;
    /**
     * Chosen once by the caller: 0 inflates the list-row layout and any other value inflates the
     * recommendation layout. It is separate from RecyclerView's per-item view type, which this
     * class does not supply because getItemViewType is not overridden.
     */
    private int viewType;
    private BitmapUtils bitmapUtils;

    public GoodsListAdapter(Context context, List<InteGoods> goods, int viewType, OnGoodsClickListener listener) {
        this.context = context;
        this.goods = goods;
        this.viewType = viewType;
        this.listener = listener;
        bitmapUtils = BitmapCache.getInstance(context).getBitmapUtils();
    }

    @Override
    public void onBindViewHolder(final GoodsViewHolder holder, int position) {

        final InteGoods item = goods.get(position);
        if (item != null) {

            bitmapUtils.display(holder.thumbImage, item.getInteGoodsThumbLink());
            holder.nameText.setText(item.getInteGoodsName());
            holder.descText.setText(item.getInteGoodsDescr());
            // Appends the points suffix to the number, so 200 becomes 200 followed by the suffix
            // text.
            holder.pointsText.setText(item.getInteGoodsRequirePoints() + "积分");

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    listener.onItemClick(holder.itemView, position);
                }
            });
        }
    }

    @Override
    public GoodsViewHolder onCreateViewHolder(ViewGroup parent, int i) {

        // Both layouts must contain the four ids looked up below, because the same holder fields
        // are filled either way.
        View view = LayoutInflater.from(context).inflate(viewType == 0 ? R.layout.goods_list_item
                : R.layout.goods_recommend_item, parent, false);
        GoodsViewHolder holder = new GoodsViewHolder(view);

        holder.thumbImage = (ImageView) view.findViewById(R.id.good_list_image);
        holder.nameText = (TextView) view.findViewById(R.id.good_list_name);
        holder.descText = (TextView) view.findViewById(R.id.good_list_cash_coupon);
        holder.pointsText = (TextView) view.findViewById(R.id.good_list_require_points);
        return holder;
    }

    @Override
    public int getItemCount() {

        return goods.size();
    }

    public interface OnGoodsClickListener {

        public void onItemClick(View view, int position);
    }

    public static class GoodsViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbImage;
        TextView nameText;
        TextView descText;
        TextView pointsText;

        public GoodsViewHolder(View itemView) {

            super(itemView);
        }
    }
}
