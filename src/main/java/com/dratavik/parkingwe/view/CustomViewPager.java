/*
 * ViewPager that can ignore touch entirely. It keeps at most one listener set through its own
 * setter, alongside any listeners added directly.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swiping can be switched off; pages then change only through setCurrentItem.
 */
public class CustomViewPager extends ViewPager {

    private boolean canScroll = true;
    private PageChangeListener pageChangeListener;

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Replaces the listener set by an earlier call; listeners added with addOnPageChangeListener
     * stay.
     */
    public void setOnPageChangeListener(PageChangeListener listener) {
        // Passing null only removes the previous listener.
        if (pageChangeListener != null) {
            removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = listener;
        if (listener != null) {
            addOnPageChangeListener(listener);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is off, both methods return false without calling the superclass. The
        // pager then neither intercepts nor consumes touches, which pass on to its children or
        // parents, and setCurrentItem still works.
        return canScroll && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return canScroll && super.onTouchEvent(ev);
    }

    /**
     * A separate type, so this class's setter overloads, rather than overrides, the superclass's
     * setOnPageChangeListener.
     */
    public interface PageChangeListener extends ViewPager.OnPageChangeListener {
    }
}
