// Stand-in for the indoor map SDK's compass listener (com.norbetor.android).
package com.norbetor.android.map.event;

public interface OnFMCompassListener {

    void onCompassClick();
}
