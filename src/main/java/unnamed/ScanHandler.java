/*
 * Runs on the scan thread, reporting the owner's collected sightings to its listener each tick and
 * rescheduling itself after scanPeriod.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.sensor.model.BeaconSighting;

import java.util.ArrayList;
import java.util.List;

final class ScanHandler extends Handler
{
  private boolean clearAfterReport;
  private BleScanner scanner;

  public ScanHandler(BleScanner scanner, Looper looper)
  {
    super(looper);
    this.scanner = scanner;
  }

  @Override
  public final void handleMessage(Message message)
  {
    super.handleMessage(message);
    ArrayList<BeaconSighting> found = new ArrayList<>();
    synchronized (this.scanner.lock)
    {
      // Unpaused, the flag alternates, so the map is kept after one report and cleared after the
      // next; paused, it is cleared every time.
      this.clearAfterReport = ((!this.scanner.paused) && (!this.clearAfterReport));
      try
      {
        found.addAll(this.scanner.beacons.values());
        if (!this.clearAfterReport) {
          this.scanner.beacons.clear();
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }

      if (found.size() > 0) {
        this.scanner.listener.onBeaconsFound(found);
      }
    }
    // Rescheduled even when nothing was found; shutdown ends the loop by clearing the queue and
    // quitting the thread.
    sendMessageDelayed(obtainMessage(), this.scanner.scanPeriod);
  }
}
