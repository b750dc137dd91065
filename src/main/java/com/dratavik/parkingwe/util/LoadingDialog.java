/*
 * Loading dialog on the ProgressDialog style with loading_layout as its content. It can be shown
 * as is, lifted near the bottom of the screen, or with a custom message.
 */
package com.dratavik.parkingwe.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dratavik.parkingwe.R;

public class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.ProgressDialog);
        setContentView(R.layout.loading_layout);
    }

    public void showAtBottom() {
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        // With bottom gravity, y is the offset in pixels up from the bottom edge.
        lp.y = 200;
        window.setAttributes(lp);
        show();
    }

    public void showWithText(String text) {
        ((TextView) findViewById(R.id.loading_text)).setText(text);
        show();
    }
}
