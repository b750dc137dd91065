/*
 * Receives search progress messages, a chosen coordinate pair, and city names tagged with the
 * level that found them.
 */
package com.dratavik.parkingwe.module.search;

import android.os.Message;

public interface SearchCallback {
    void handleMessage(Message msg);

    void onLocationChanged(double latitude, double longitude);

    void onCityChanged(String cityName, int from);
}
