/*
 * Generic RecyclerView holder that lets adapters bind any item layout by view id without writing a
 * dedicated holder class. Child views are looked up once and cached in a SparseArray keyed by id.
 * The chained setters all go through that cache and return the holder, so several bindings fit in
 * one statement.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    /**
     * Cache of child views by id, filled lazily by findView.
     */
    private SparseArray<View> views;
    private View itemView;

    public CommonViewHolder(View itemView) {
        super(itemView);
        this.itemView = itemView;
        views = new SparseArray<>();
    }

    /**
     * Inflates with attachToRoot false, so the RecyclerView adds the item view itself while the
     * parent's layout params still apply.
     */
    public static <T extends CommonViewHolder> T create(Context context, ViewGroup parent, int layoutResId) {
        View view = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        return (T) new CommonViewHolder(view);
    }

    public View getItemView() {
        return itemView;
    }

    /**
     * The return type is inferred from the caller through an unchecked cast, so asking for the
     * wrong widget type fails with ClassCastException at the assignment. An id not found in the
     * item stores null, so that lookup repeats on every call.
     */
    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = itemView.findViewById(viewId);
            views.put(viewId, view);
        }
        return (T) view;
    }

    public CommonViewHolder setBackgroundRes(int viewId, int resId) {
        View view = findView(viewId);
        view.setBackgroundResource(resId);
        return this;
    }

    public CommonViewHolder setItemEnabled(int viewId, boolean enabled) {
        View view = findView(viewId);
        view.setEnabled(enabled);
        return this;
    }

    /**
     * viewId must name an ImageView here, and a TextView for the text setters.
     */
    public CommonViewHolder setImageRes(int viewId, int resId) {
        ImageView imageView = findView(viewId);
        imageView.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setText(int viewId, CharSequence text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setTextString(int viewId, String text) {
        TextView textView = findView(viewId);
        textView.setText(text);
        return this;
    }

    public CommonViewHolder setTextColor(int viewId, int color) {
        TextView textView = findView(viewId);
        textView.setTextColor(color);
        return this;
    }

    /**
     * false maps to GONE, so hidden views also give up their layout space.
     */
    public CommonViewHolder setVisible(int viewId, boolean isVisible) {
        findView(viewId).setVisibility(isVisible ? View.VISIBLE : View.GONE);
        return this;
    }

}
