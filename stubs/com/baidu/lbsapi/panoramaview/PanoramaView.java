/*
 * Stand-in for the Baidu panorama SDK (com.baidu.lbsapi.panoramaview): a plain FrameLayout (from XML or code) that
 * shows no imagery, so topology links and image level change nothing. setPanorama reports the load begin and end
 * (a small JSON of the point) to the listener on the main looper.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class PanoramaView extends FrameLayout {

    public enum ImageDefinition {
        ImageDefinitionLow, ImageDefinitionMiddle, ImageDefinitionHigh
    }

    private PanoramaViewListener listener;
    private boolean destroyed;

    public PanoramaView(Context context) {
        super(context);
        setBackgroundColor(0xFF9FB8C8);
    }

    public PanoramaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(0xFF9FB8C8);
    }

    public void setShowTopoLink(boolean show) {
    }

    public void setPanoramaViewListener(PanoramaViewListener listener) {
        this.listener = listener;
    }

    public void setPanoramaImageLevel(ImageDefinition level) {
    }

    public void setPanorama(final double lng, final double lat) {
        post(new Runnable() {
            @Override
            public void run() {
                if (listener == null || destroyed) {
                    return;
                }
                listener.onLoadPanoramaBegin();
                listener.onLoadPanoramaEnd("{\"x\":" + lng + ",\"y\":" + lat + "}");
            }
        });
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void destroy() {
        destroyed = true;
        listener = null;
    }
}
