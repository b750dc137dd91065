/*
 * Builds a controller whose SensorTracker runs in BLE mode from the given listener, context, key
 * and bssids, and whose BleScanner's ScanListener refers back to this controller.
 */
package app.sensor;

import android.content.Context;

import unnamed.BleScanner;
import unnamed.ScanListener;

import app.sensor.api.ResultListener;

/**
 * <p>
 * 默认实现
 *
 * </p>
 */
public class DefaultSensorController extends SensorController {

    public DefaultSensorController(ResultListener resultListener,
                                  Context context, String key, String... bssids)
    {
        listener = resultListener;
        sensorTracker = new SensorTracker(true, resultListener, context,
                key, bssids);
        scanner = new BleScanner(context,new ScanListener(this));
    }
}
