/*
 * Holds the accelerometer and a listener that turns each reading into a tilt angle. Nothing here
 * registers the listener. It only updates info once it is registered with sensorManager for
 * sensor.
 */
package unnamed;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * The accelerometer; info is the tilt of the device in its screen plane, in degrees.
 */
public final class AccelerometerSensor {

    public final SensorManager sensorManager;

    /**
     * Null when there is no manager or the device has no accelerometer.
     */
    public final Sensor sensor;

    /**
     * Volatile because the sensor callback thread writes it and other threads read it.
     */
    public volatile float info;

    public final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // atan2(x, y) in degrees, range -180 to 180. Upright (x 0, y 9.8) gives 0; turned on
            // its side (x 9.8, y 0) gives 90.
            info = (float) Math.toDegrees(Math.atan2(event.values[0], event.values[1]));
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public AccelerometerSensor(SensorManager sensorManager) {
        this.sensorManager = sensorManager;
        this.sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
    }
}
