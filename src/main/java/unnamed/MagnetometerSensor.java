/*
 * Holds the magnetometer and a listener that sets a readiness latch. Nothing here registers the
 * listener, so ready changes only after it is registered with sensorManager for sensor.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The magnetometer; it is ready once it has delivered a reading while enabled.
 */
public final class MagnetometerSensor {

    public final SensorManager sensorManager;

    /**
     * Null when there is no manager or the device has no magnetometer.
     */
    public final Sensor sensor;

    /**
     * Once true, nothing here sets it back, even if enabled later turns false.
     */
    public volatile boolean ready = false;

    /**
     * Readings that arrive while this is false are ignored.
     */
    public volatile boolean enabled = true;

    public final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (enabled) {
                ready = true;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public MagnetometerSensor(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        this.sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) : null;
    }

    public boolean isReady() {
        return ready;
    }
}
