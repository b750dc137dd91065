package app.sensor.api;

import app.sensor.model.Position2;

/**
 * Receives each positioning result. resultCode 0 is a position, 1 no usable fix, 4 no sightings
 * or no fingerprints; angle is the accelerometer reading.
 */
public interface ResultListener {

    void onResult(Position2 position, float angle, int resultCode);
}
