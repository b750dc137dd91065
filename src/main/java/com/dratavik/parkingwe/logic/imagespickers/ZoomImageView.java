/*
 * Adds a listener for a plain single tap on top of PhotoView's pinch and double-tap zoom.
 */
package com.dratavik.parkingwe.logic.imagespickers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Image that zooms with pinch and double tap; a single tap is reported to the listener.
 */
public class ZoomImageView extends PhotoView {

    public ZoomImageView(Context context) {
        super(context);
    }

    public ZoomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Wraps the listener in a view-tap listener, which replaces any tap listener set earlier. The
     * tap coordinates are dropped, and the listener is called without a null check.
     */
    public void setOnIsSingleListener(final OnSingleTapListener listener) {
        setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                listener.onSingleTap();
            }
        });
    }

    public interface OnSingleTapListener {
        void onSingleTap();
    }
}
