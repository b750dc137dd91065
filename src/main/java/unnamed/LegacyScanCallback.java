/*
 * Receives legacy LE scan results, parses them with BleScanner.parseBeacon and stores sightings
 * whose UUID appears in BleConstants.uuids in the owner's beacons map, one entry per device
 * address.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import app.sensor.model.BeaconSighting;

final class LegacyScanCallback
  implements BluetoothAdapter.LeScanCallback
{
  private BleScanner owner;

  LegacyScanCallback(BleScanner owner)
  {
    this.owner = owner;
  }

  @Override
  public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
    BeaconSighting sighting = BleScanner.parseBeacon(scanRecord, device, rssi);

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
        // A repeat halves the sum, truncating toward zero: stored -60 and new -71 give -131 / 2 =
        // -65.
        BeaconSighting existing = this.owner.beacons.get(sighting.address);

        // Average the signal strength of repeated sightings of the same device
        if (existing != null) { existing.rssi = ((existing.rssi + sighting.rssi) / 2);
        } else
          this.owner.beacons.put(sighting.address, sighting);
      }
    }
  }
}
