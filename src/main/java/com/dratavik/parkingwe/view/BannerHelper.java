/*
 * Uses reflection to replace a ViewPager's private scroller with a decelerating one whose scrolls
 * always last DURATION milliseconds.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.lidroid.xutils.util.LogUtils;

import java.lang.reflect.Field;

/**
 * Slows down the page change of a banner pager, so automatic paging glides instead of jumping.
 */
public class BannerHelper {

    private static final int DURATION = 800;

    private Context context;

    public BannerHelper(Context context) {
        this.context = context;
    }

    public void attachTo(ViewPager viewPager) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            // Both startScroll overloads drop the requested duration and use 800 ms instead, so
            // this covers smooth setCurrentItem calls and the settle after a user swipe alike.
            field.set(viewPager, new Scroller(context, new DecelerateInterpolator()) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, DURATION);
                }

                @Override
                public void startScroll(int startX, int startY, int dx, int dy) {
                    super.startScroll(startX, startY, dx, dy, DURATION);
                }
            });
        } catch (Exception e) {
            // Any reflection failure, such as the field not existing, is only logged, and the
            // pager keeps its default scroller.
            LogUtils.e("banner scroller not set: " + e);
        }
    }
}
