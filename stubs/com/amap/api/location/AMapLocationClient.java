/*
 * Stand-in for the AMap location SDK (com.amap.api.location): the device position is the system property
 * parkingwe.location ("lat,lng,city,adcode", default "39.9087,116.3975,北京市,110101"); startLocation reports it
 * to the listener on the main looper, once or every interval as the option says, until stopLocation.
 */
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.Places;

public class AMapLocationClient {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private boolean started;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            if (option.isOnceLocation()) {
                started = false;
            } else {
                handler.postDelayed(this, option.getInterval());
            }
            if (listener != null) {
                listener.onLocationChanged(currentFix());
            }
        }
    };

    /**
     * This stub never throws; the SDK's constructor throws when privacy consent has not been
     * given.
     */
    public AMapLocationClient(Context context) throws Exception {
    }

    /** Privacy consent calls: the stand-in keeps no consent record and locates either way. */
    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void unRegisterLocationListener(AMapLocationListener listener) {
        if (this.listener == listener) {
            this.listener = null;
        }
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option == null ? new AMapLocationClientOption() : option;
    }

    public void startLocation() {
        handler.removeCallbacks(report);
        started = true;
        handler.post(report);
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacks(report);
    }

    public boolean isStarted() {
        return started;
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation currentFix() {
        AMapLocation location = new AMapLocation("gps");
        try {
            String[] device = Places.device();
            location.setLatitude(Double.parseDouble(device[0]));
            location.setLongitude(Double.parseDouble(device[1]));
            location.setAccuracy(30);
            location.setTime(System.currentTimeMillis());
            location.setCity(device[2]);
            location.setAdCode(device[3]);
        } catch (NumberFormatException e) {
            location.setErrorCode(AMapLocation.ERROR_CODE_INVALID_PARAMETER);
            location.setErrorInfo("bad " + Places.LOCATION_PROPERTY + ": " + e.getMessage());
        }
        return location;
    }
}
