// Stand-in for the indoor map SDK's route line style (com.norbetor.android).
package com.norbetor.android.analysis.navi;

public class FMLineOption {

    private float lineWidth = 10;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public float getLineWidth() {
        return lineWidth;
    }
}
