/*
 * Lazily created shared instance that tells whether the device has a connected active network.
 */
package com.dratavik.parkingwe.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkStatusUtils {

    private static NetworkStatusUtils instance;

    public static NetworkStatusUtils getInstance() {
        if (instance == null) {
            instance = new NetworkStatusUtils();
        }
        return instance;
    }

    public boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Returns false when the connectivity service is missing, when no network is active, or
        // when the active network is not connected.
        return info != null && info.isConnected();
    }
}
