/*
 * Turns rotation vector sensor events into a compass heading for the listener. start registers
 * this object with the sensor manager and stop unregisters it. Between the two calls, each event
 * becomes a rotation matrix, then orientation angles, and the azimuth is normalised to the 0–360
 * range. The two arrays are reused for every event.
 */
package com.dratavik.parkingwe.view;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Reports the device heading (azimuth, 0–360 degrees) from the rotation vector sensor between
 * start() and stop().
 */
public class OrientationSensor implements SensorEventListener {

    private final SensorManager sensorManager;
    private final float[] rotation = new float[9];
    private final float[] orientation = new float[3];
    private OrientationListener listener;

    public OrientationSensor(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setOrientationListener(OrientationListener listener) {
        this.listener = listener;
    }

    public void start() {
        // Without a sensor manager or a rotation vector sensor, start does nothing and no headings
        // arrive.
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
        }
    }

    public void stop() {
        if (sensorManager != null) {
            // Unregisters this listener from every sensor it was registered for.
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        SensorManager.getRotationMatrixFromVector(rotation, event.values);
        SensorManager.getOrientation(rotation, orientation);
        // orientation[0] is the azimuth in radians, from -π to π.
        float degrees = (float) Math.toDegrees(orientation[0]);
        if (listener != null) {
            // Negative angles wrap around, so -90 becomes 270 and 0 stays 0.
            listener.onOrientationChanged(degrees < 0 ? degrees + 360 : degrees);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface OrientationListener {
        void onOrientationChanged(float x);
    }
}
