/*
 * Sorts sightings strongest first: -50 against -70 gives -20, placing -50 ahead.
 */
package unnamed;

import app.sensor.SensorTracker;
import app.sensor.model.BeaconSighting;

import java.util.Comparator;

public final class RssiComparator
  implements Comparator<BeaconSighting>
{
  public RssiComparator(SensorTracker tracker)
  {
  }

  @Override
  public final int compare(BeaconSighting first, BeaconSighting second)
  {
    return second.rssi - first.rssi;
  }
}
