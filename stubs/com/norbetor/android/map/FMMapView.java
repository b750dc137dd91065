// Stand-in for the indoor map SDK's map view (com.norbetor.android): a real FrameLayout holding the
// FMMap, a compass button and the components the app adds at pixel positions.
package com.norbetor.android.map;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norbetor.android.widget.FMObserver;

public class FMMapView extends FrameLayout {

    private final FMMap map = new FMMap();

    public FMMapView(Context context) {
        super(context);
        init(context);
    }

    public FMMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.parseColor("#ECEFF1"));
        TextView compass = new TextView(context);
        compass.setText("N");
        compass.setGravity(Gravity.CENTER);
        compass.setTextColor(Color.RED);
        compass.setBackgroundColor(Color.WHITE);
        compass.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                map.onCompassClick();
            }
        });
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        LayoutParams params = new LayoutParams(size, size, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = size / 3;
        params.topMargin = size / 3;
        addView(compass, params);
    }

    public FMMap getFMMap() {
        return map;
    }

    /** Places the component with its top left corner at (x, y) pixels. */
    public void addComponent(View component, int x, int y) {
        ViewGroup.LayoutParams old = component.getLayoutParams();
        LayoutParams params = new LayoutParams(old != null ? old.width : LayoutParams.WRAP_CONTENT,
                old != null ? old.height : LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.LEFT);
        params.leftMargin = x;
        params.topMargin = y;
        addView(component, params);
        if (component instanceof FMObserver) {
            map.addObserver((FMObserver) component);
        }
    }
}
