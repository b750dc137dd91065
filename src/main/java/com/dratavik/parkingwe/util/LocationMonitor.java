/*
 * Listens for the system broadcast sent when location providers change and tells the listener
 * whether GPS or network location is now on. The constructor registers the receiver on the given
 * context at once, so each monitor needs a matching unregisterReceiver call, which also clears the
 * context.
 */
package com.dratavik.parkingwe.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;

/**
 * 手机系统GPS开关监听
 */
public class LocationMonitor {
    private String providersChangedAction = "android.location.PROVIDERS_CHANGED";
    private ProvidersChangedReceiver receiver;
    private Context context;
    private LocationStateListener listener;

    public LocationMonitor(Context context, LocationStateListener listener) {
        this.context = context;
        this.listener = listener;
        registerReceiver();
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(providersChangedAction);
        receiver = new ProvidersChangedReceiver();
        context.registerReceiver(receiver, filter);
    }

    /**
     * On when either provider is enabled; the service is fetched through the application context.
     */
    public boolean isLocationEnabled(Context ctx) {
        LocationManager locationManager = (LocationManager) ctx.getApplicationContext().getSystemService(
                Context.LOCATION_SERVICE);//获取地理位置管理器
        boolean gpsProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkProvider = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        return gpsProvider || networkProvider;
    }


    public interface LocationStateListener {
        void onLocationStateChanged(boolean enabled);
    }

    class ProvidersChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The state is recomputed on each broadcast rather than read from it, so repeated
            // broadcasts can report the same value.
            if (intent.getAction().matches(providersChangedAction)) {
                if (null != listener) {
                    listener.onLocationStateChanged(isLocationEnabled(context));
                }
            }
        }
    }

    /**
     * Call once when done; the receiver stays registered until this runs.
     */
    public void unregisterReceiver(){
        if(null != receiver){
            context.unregisterReceiver(receiver);
        }
        if(null != context){
            context=null;
        }
    }
}
