/*
 * Manages the parent's touch interception for each gesture: it claims the gesture on touch down,
 * hands it back once a move is more vertical than horizontal, and releases it when the gesture
 * ends.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * Banner pager that keeps a horizontal drag to itself while it sits inside a vertically
 * scrolling parent.
 */
public class BannerViewPager extends ViewPager {

    private float mDownX;
    private float mDownY;

    public BannerViewPager(Context context) {
        super(context);
    }

    public BannerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = ev.getX();
            mDownY = ev.getY();
            // Claiming at down time keeps a vertical parent from taking the first horizontal
            // moves.
            getParent().requestDisallowInterceptTouchEvent(true);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.abs(ev.getY() - mDownY) > Math.abs(ev.getX() - mDownX)) {
            getParent().requestDisallowInterceptTouchEvent(false);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            getParent().requestDisallowInterceptTouchEvent(false);
        }
        return super.dispatchTouchEvent(ev);
    }
}
