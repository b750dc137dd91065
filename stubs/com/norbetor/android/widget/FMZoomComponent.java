// Stand-in for the indoor map SDK's zoom buttons (com.norbetor.android): a real view with "+" and
// "-" buttons reporting to the listener.
package com.norbetor.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FMZoomComponent extends LinearLayout {

    public interface OnFMZoomComponentListener {

        void onZoomIn(View view);

        void onZoomOut(View view);
    }

    private OnFMZoomComponentListener listener;

    public FMZoomComponent(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        int size = (int) (36 * context.getResources().getDisplayMetrics().density);
        TextView zoomIn = newButton(context, "+");
        zoomIn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onZoomIn(v);
                }
            }
        });
        TextView zoomOut = newButton(context, "-");
        zoomOut.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onZoomOut(v);
                }
            }
        });
        addView(zoomIn, new LayoutParams(size, size));
        addView(zoomOut, new LayoutParams(size, size));
    }

    private static TextView newButton(Context context, String label) {
        TextView button = new TextView(context);
        button.setText(label);
        button.setTextSize(20);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(Color.parseColor("#333333"));
        return button;
    }

    public void setOnFMZoomComponentListener(OnFMZoomComponentListener listener) {
        this.listener = listener;
    }
}
