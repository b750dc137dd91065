// Stand-in for the indoor map SDK's route end point style (com.norbetor.android).
package com.norbetor.android.analysis.navi;

import android.graphics.Bitmap;

public class FMPointOption {

    private Bitmap bitmap;

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
