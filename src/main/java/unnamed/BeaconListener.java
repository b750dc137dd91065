/*
 * Receives batches of beacon sightings collected during a scan period.
 */
package unnamed;

import app.sensor.model.BeaconSighting;

import java.util.List;

public abstract interface BeaconListener
{
  public abstract void onBeaconsFound(List<BeaconSighting> beacons);
}
