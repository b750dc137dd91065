/*
 * Does the same for Lollipop and later scan results: the raw record bytes, device and RSSI of each
 * ScanResult go through BleScanner.parseBeacon, and sightings with a listed UUID land in the
 * owner's beacons map.
 */
package unnamed;

import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import app.sensor.model.BeaconSighting;

final class LollipopScanCallback extends ScanCallback
{
  private BleScanner owner;

  LollipopScanCallback(BleScanner owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onScanResult(int callbackType, ScanResult result)
  {
    super.onScanResult(callbackType, result);
    // A result without a scan record can't be parsed, so it is dropped.
    if ((result != null) && (result.getScanRecord() != null))
    {
      BeaconSighting sighting = BleScanner.parseBeacon(result.getScanRecord().getBytes(), result.getDevice(), result.getRssi());
      boolean known = false;
      if (sighting != null)
      {
        int count = BleConstants.uuids.length; for (int j = 0; j < count; j++)
        {
          String uuid = BleConstants.uuids[j];
          if (uuid.equalsIgnoreCase(sighting.uuid))
          {
            known = true;
            break;
          }
        }
        if (known)
        {
          // Each repeat makes the stored value the integer mean of old and new, so older readings
          // fade by half each time.
          BeaconSighting existing = this.owner.beacons.get(sighting.address);

          // Average the signal strength of repeated sightings of the same device
          if (existing != null) { existing.rssi = ((existing.rssi + sighting.rssi) / 2);
          } else
            this.owner.beacons.put(sighting.address, sighting);
        }
      }
    }
  }
}
