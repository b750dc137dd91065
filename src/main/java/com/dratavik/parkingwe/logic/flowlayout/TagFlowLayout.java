/*
 * Turns the adapter's items into child views, one per item, and lays them out as a flow. Setting
 * an adapter or calling notifyDataChanged drops every existing tag and rebuilds the tags from
 * scratch. Taps are forwarded with the tag's index.
 */
package com.dratavik.parkingwe.logic.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * FlowLayout filled from a FlowLayoutAdapter, one tag per item, with a listener for tag taps.
 */
public class TagFlowLayout extends FlowLayout {

    private FlowLayoutAdapter adapter;
    private OnTagClickListener tagClickListener;

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FlowLayoutAdapter adapter) {
        this.adapter = adapter;
        notifyDataChanged();
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.tagClickListener = listener;
    }

    /** Rebuilds the tags from the adapter's current items. */
    @SuppressWarnings("unchecked")
    public void notifyDataChanged() {
        // Removing the views first means a null adapter leaves the layout empty.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        // Five dp in pixels; for example, at density 2.0 this is 10 px.
        int margin = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            View tag = adapter.getView(this, i, adapter.getItem(i));
            MarginLayoutParams lp = tag.getLayoutParams() instanceof MarginLayoutParams
                    ? (MarginLayoutParams) tag.getLayoutParams()
                    : new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // This replaces any margins the adapter's view already had.
            lp.setMargins(margin, margin, margin, margin);
            // Each tag captures its own index; the indices stay valid only until the next rebuild.
            final int position = i;
            tag.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so a listener set after the tags were
                    // built still receives taps.
                    if (tagClickListener != null) {
                        tagClickListener.onTagClick(v, position, TagFlowLayout.this);
                    }
                }
            });
            addView(tag, lp);
        }
    }

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }
}
