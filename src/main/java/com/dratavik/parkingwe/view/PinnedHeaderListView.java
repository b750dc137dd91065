package com.dratavik.parkingwe.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView that keeps the header of the topmost group drawn at its top edge while the group's
 * rows scroll under it. The next group's header pushes it up. Needs a SectionListAdapter.
 */
public class PinnedHeaderListView extends ListView {

    private SectionListAdapter sectionAdapter;
    private View pinnedHeader;
    private int pinnedGroup = -1;

    public PinnedHeaderListView(Context context) {
        super(context);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        sectionAdapter = adapter instanceof SectionListAdapter ? (SectionListAdapter) adapter : null;
        pinnedHeader = null;
        pinnedGroup = -1;
        super.setAdapter(adapter);
    }

    @Override
    protected void handleDataChanged() {
        super.handleDataChanged();
        pinnedGroup = -1;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (sectionAdapter == null || getChildCount() == 0) {
            return;
        }
        int position = getFirstVisiblePosition() - getHeaderViewsCount();
        if (position < 0 || position >= sectionAdapter.getCount()) {
            return;
        }
        // The first row is its own header when it sits exactly at the top.
        if (sectionAdapter.isGroupHeader(position) && getChildAt(0).getTop() >= 0) {
            return;
        }
        int group = sectionAdapter.getGroupForPosition(position);
        if (pinnedHeader == null || group != pinnedGroup) {
            pinnedHeader = sectionAdapter.getGroupView(group, pinnedHeader, this);
            pinnedGroup = group;
        }
        // Views from getGroupView may change on every call, so they are measured each frame.
        pinnedHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        pinnedHeader.layout(0, 0, pinnedHeader.getMeasuredWidth(), pinnedHeader.getMeasuredHeight());
        int offset = 0;
        for (int i = 1; i < getChildCount(); i++) {
            int rowPosition = position + i;
            if (rowPosition < sectionAdapter.getCount() && sectionAdapter.isGroupHeader(rowPosition)) {
                int top = getChildAt(i).getTop();
                if (top < pinnedHeader.getMeasuredHeight()) {
                    offset = top - pinnedHeader.getMeasuredHeight();
                }
                break;
            }
        }
        canvas.save();
        canvas.translate(0, offset);
        pinnedHeader.draw(canvas);
        canvas.restore();
    }
}
