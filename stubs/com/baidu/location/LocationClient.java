/*
 * Stand-in for the Baidu location SDK (com.baidu.location): the device position is the system property
 * parkingwe.location ("lat,lng,city,adcode", default "39.9087,116.3975,北京市,110101"). start() and
 * requestLocation() on a started client report one fix to every registered listener on the main looper; stop()
 * drops fixes not yet delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = currentFix();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(report);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(report);
    }

    public void restart() {
        stop();
        start();
    }

    public boolean isStarted() {
        return started;
    }

    /** Asks a started client for a fix: 0 when one is on its way, 1 when the client is not started. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        handler.post(report);
        return 0;
    }

    private static BDLocation currentFix() {
        BDLocation location = new BDLocation();
        try {
            String[] device = Places.device();
            location.setLatitude(Double.parseDouble(device[0]));
            location.setLongitude(Double.parseDouble(device[1]));
            location.setRadius(30);
            location.setCity(device[2]);
            location.setAdCode(device[3]);
            location.setLocType(BDLocation.TypeGpsLocation);
        } catch (NumberFormatException e) {
            location.setLocType(BDLocation.TypeServerError);
        }
        return location;
    }
}
