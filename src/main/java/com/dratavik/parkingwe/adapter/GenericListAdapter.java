/*
 * A RecyclerView base adapter that holds one list and one row layout, inflates rows through
 * CommonViewHolder.create and leaves binding to subclasses through bindItem. After each bindItem
 * call it attaches a click handler that reports taps through an AdapterView.OnItemClickListener,
 * if one has been set. Subclasses such as CarBrandChildAdapter supply only the per-row view logic.
 */
package com.dratavik.parkingwe.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dratavik.parkingwe.view.CommonViewHolder;

import java.util.List;

public abstract class GenericListAdapter<T> extends RecyclerView.Adapter<CommonViewHolder> {
    private List<T> items;
    private int layoutResId;
    private Context context;
    /**
     * Visible within the package. While it is null, bound rows get no click handler.
     */
    AdapterView.OnItemClickListener onItemClickListener;

    public GenericListAdapter(Context context, List<T> items, int layoutResId) {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return CommonViewHolder.create(context, parent, layoutResId);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder viewHolder, int position) {
        bindItem(viewHolder, items.get(position), position);
        // Click binding runs after bindItem, so when a listener is set it replaces any click
        // listener a subclass put on the item view.
        bindItemClick(viewHolder, position);
    }

    public abstract void bindItem(CommonViewHolder viewHolder, T item, int position);

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private void bindItemClick(CommonViewHolder viewHolder, final int position) {
        if (onItemClickListener != null) {
            final View itemView = viewHolder.getItemView();
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The AdapterView argument is null and the id is 0, so receivers can rely only
                    // on the view and the position.
                    onItemClickListener.onItemClick(null, itemView, position, 0);
                }
            });
        }
    }

    /**
     * Returns the backing list itself, so changes to it appear only after a notify call.
     */
    public List<T> getItems() {
        return items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
