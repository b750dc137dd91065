package unnamed;

import app.sensor.SensorController;
import app.sensor.model.BeaconSighting;

import java.util.List;

/**
 * Hands each batch of sightings from the scanner to the controller's tracker.
 */
public final class ScanListener implements BeaconListener {

    private final SensorController controller;

    public ScanListener(SensorController controller) {
        this.controller = controller;
    }

    @Override
    public void onBeaconsFound(List<BeaconSighting> beacons) {
        // The null check and the call share controller.lock, so code changing sensorTracker under
        // that lock cannot slip in between. Batches that arrive with no tracker are dropped.
        synchronized (controller.lock) {
            if (controller.sensorTracker != null) {
                controller.sensorTracker.onSamples(beacons);
            }
        }
    }
}
