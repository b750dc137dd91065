/*
 * Collects beacon sightings from Bluetooth LE scans and turns anchor signal readings into floor
 * positions. The constructor picks the Lollipop ScanCallback or the legacy LeScanCallback by SDK
 * level; either one passes raw records to parseBeacon and keeps sightings with a UUID from
 * BleConstants.uuids in the shared beacons map, keyed by device address. startMonitoring starts a
 * HandlerThread whose ScanHandler hands that map to the listener once per scanPeriod under lock,
 * and registers StateReceiver, which stops or restarts scanning when Bluetooth or location state
 * changes. The static updatePosition and calculatePosition compute inverse-square weighted
 * centroids from AnchorBeacon distances.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;

import app.sensor.model.AnchorBeacon;
import app.sensor.model.BeaconSighting;
import app.sensor.model.Position2;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class BleScanner
{
  /**
   * Written by the scan callbacks and drained by ScanHandler on the scan thread; a repeated
   * sighting of one address updates the stored entry instead of adding another.
   */
  final ConcurrentHashMap<String, BeaconSighting> beacons = new ConcurrentHashMap<>();

  /**
   * Called on the scan thread with each non-empty batch, while ScanHandler holds lock.
   */
  final BeaconListener listener;

  /**
   * Its looper runs the ScanHandler ticks and delayed StartScanTask runs; startMonitoring replaces
   * it once it has been started.
   */
  private HandlerThread scanThread = new HandlerThread("BLE");

  /**
   * ScanHandler holds this while it copies, clears and reports the map.
   */
  final Object lock = new Object();

  /**
   * Milliseconds between ScanHandler reports; startMonitoring overwrites it.
   */
  public long scanPeriod = 1000L;

  /**
   * When true, ScanHandler clears the map after every report; when false, only after every second
   * report.
   */
  public boolean paused = false;

  /**
   * Last GPS provider state seen, compared by StateReceiver to spot a switch from off to on.
   */
  boolean gpsEnabled;

  private Handler handler;

  /**
   * Null on a device without Bluetooth, in which case startScan does nothing.
   */
  final BluetoothAdapter adapter;
  /**
   * Only one of the two callbacks is set, chosen in the constructor by SDK level.
   */
  private ScanCallback scanCallback;
  private BluetoothAdapter.LeScanCallback leCallback;
  /**
   * True from a startScan that reached the adapter until the next stopScan; a startScan while true
   * restarts instead.
   */
  private boolean active = false;
  /**
   * True while the scan thread and its report loop are running.
   */
  private boolean scanning;
  private BluetoothLeScanner leScanner;
  private final StateReceiver stateReceiver;
  private final Context context;
  /**
   * Used by parseBeacon to print UUID bytes as uppercase hex.
   */
  private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

  public BleScanner(Context context, BeaconListener listener)
  {
    this.context = context;
    this.listener = listener;

    // Captured now so StateReceiver can later tell when GPS turns on.
    this.gpsEnabled = isGpsEnabled();

    this.adapter = BluetoothAdapter.getDefaultAdapter();
    // Created here but registered only in startMonitoring and unregistered in shutdown.
    this.stateReceiver = new StateReceiver(this);

    if (isLollipopOrLater())
    {
      scanCallback = new LollipopScanCallback(this);
      return;
    }

    leCallback = new LegacyScanCallback(this);
  }

  /**
   * Returns the first anchor whose major and minor both equal the sighting's, ignoring the UUID,
   * or null when none does.
   */
  private static AnchorBeacon findMatch(BeaconSighting sighting, List<AnchorBeacon> anchors)
  {
    for (int i = 0; i < anchors.size(); i++)
    {
      if ((sighting.minor == anchors.get(i).minor) && (sighting.major == anchors.get(i).major)) {
        return anchors.get(i);
      }
    }
    return null;
  }

  /**
   * Keeps only anchors on the given floor, averages their positions, then weighs the result
   * against the last position; id and floor are copied into the result unchanged.
   */
  public static Position2 calculatePosition(String id, double lastX, double lastY, int floor, List<AnchorBeacon> anchors)
  {
    Position2 position = new Position2();
    position.id = id;

    ArrayList<AnchorBeacon> floorAnchors = new ArrayList<>();
    for (int i = 0; i < anchors.size(); i++) {
      if (anchors.get(i).floor == floor) {
        floorAnchors.add(anchors.get(i));
      }
    }
    double sumX = 0.0D;
    double sumY = 0.0D;
    double weightSum = 0.0D;

    // Starts at 99, so accuracy stays 99 when no anchor on the floor has a non-zero distance.
    double minDistance = 99.0D;
    // Centroid of the anchors on this floor, weighted by the inverse square of their distance
    for (int j = 0; j < floorAnchors.size(); j++)
    {
      double distance = floorAnchors.get(j).distance();
      if (distance != 0.0D)
      {
        // Example: A at (0,0) with distance 1 and B at (4,0) with distance 2 get weights 1 and
        // 0.25, so x = (0 + 4/4) / 1.25 = 0.8.
        sumX += floorAnchors.get(j).x / (distance * distance);
        sumY += floorAnchors.get(j).y / (distance * distance);
        weightSum += 1.0D / (distance * distance);

        if (floorAnchors.get(j).distance() < minDistance) {
          minDistance = distance;
        }
      }
    }
    if (weightSum != 0.0D)
    {
      sumX /= weightSum;
      sumY /= weightSum;

      // A last position of exactly (0,0) counts as none; otherwise a centroid at (0.8,0) against a
      // last (0.5,0) differs by 0.3, so (0.5,0) is kept.
      double dx = sumX - lastX;
      double dy = sumY - lastY;
      // Keep the previous position unless it moved by more than one unit or there was none
      if ((Math.sqrt(dx * dx + dy * dy) > 1.0D) || ((lastX == 0.0D) && (lastY == 0.0D)))
      {
        position.x = sumX;
        position.y = sumY;
      } else {
        position.x = lastX;
        position.y = lastY;
      }
    } else {
      // With no weighted anchor the last position is returned, with accuracy 99.
      position.x = lastX;
      position.y = lastY;
    }
    position.floor = floor;
    position.accuracy = minDistance;

    return position;
  }

  /**
   * With nearestOnly, the result is just the strongest matched anchor; otherwise every anchor
   * records a value into its last windowSize values and the result is their centroid.
   */
  public static Position2 updatePosition(String id, Position2 previous, List<AnchorBeacon> anchors, List<BeaconSighting> sightings, boolean nearestOnly, int windowSize, int maxSightings, int rssiThreshold, boolean limitJumps)
  {
    // A cap of 0 or less, or one at or above the list size, means no cap; sightings count toward
    // it only once they match an anchor.
    if ((maxSightings <= 0) || (sightings.size() <= maxSightings)) {
      maxSightings = sightings.size();
    }
    List<BeaconSighting> matched = new ArrayList<>();
    Position2 result = new Position2();
    result.id = id;

    // Floor 1 is used when no matched sighting reaches the threshold.
    int floor = 1;
    // Raised to the raw RSSI of each winner, so a later anchor needs a calibrated value at least
    // that high; ties go to the later sighting.
    int bestRssi = rssiThreshold;
    for (int m = 0; m < sightings.size(); m++)
    {
      int rssi = sightings.get(m).rssi;
      AnchorBeacon anchor = findMatch(sightings.get(m), anchors);
      if (anchor != null)
      {
        // The anchor's calibration offset is added, but a positive sum falls back to the raw
        // value: rssi -70 with calibration 10 gives -60, with calibration 80 gives 10, so -70 is
        // used.
        int calibrated = rssi + anchor.calibration;
        if (calibrated > 0) calibrated = rssi;
        if (calibrated >= bestRssi)
        {
          floor = anchor.floor;

          result.x = anchor.x;
          result.y = anchor.y;
          result.floor = floor;

          // Example: rssi -59 gives ratio 1; 59 cubed is 205379, mod 10 is 9, so factor is 0.96 +
          // 9/150 = 1.02 and the second branch gives 0.89978 * 1.02 + 0.103, about 1.02. In
          // centroid mode this value is later replaced by the smallest anchor distance.
          double ratio = rssi / -59.0D;
          double factor = 0.96D + Math.pow(Math.abs(rssi), 3.0D) % 10.0D / 150.0D;

          if (ratio < 1.0D) {
            result.accuracy = Math.pow(ratio, 9.98D) * factor;
          } else {
            result.accuracy = 0.89978D * Math.pow(ratio, 9.0D) * factor + 0.103D;
          }
          bestRssi = rssi;
        }
        // Every matched sighting is kept for the recording pass, whether or not it reached the
        // threshold; the loop stops once the cap is reached.
        matched.add(sightings.get(m));
        if (matched.size() >= maxSightings) {
          break;
        }
      }
    }
    if (!nearestOnly)
    {
      // Anchors on other floors, unseen ones and rejected jumps record 0.
      for (int m = 0; m < anchors.size(); m++) {
        if (anchors.get(m).floor != floor)
        {
          anchors.get(m).record(0, windowSize);
        }
        else {
          // Only a sighting with RSSI strictly above the threshold and below 0 is recorded.
          BeaconSighting sighting = findMatchingDevice(anchors.get(m), matched, rssiThreshold);
          if (sighting != null)
          {
            // With limitJumps a reading counts only on the previous floor, and if the previous fix
            // is at most 3000 ms old, only for an anchor within 10 units of it; an older fix
            // accepts any anchor on that floor.
            if (!limitJumps) {
              anchors.get(m).record(sighting.rssi, windowSize);
            }
            else if (anchors.get(m).floor == previous.floor) {
              // previous.timestamp is compared with System.currentTimeMillis(), so it is expected
              // in epoch milliseconds.
              if (System.currentTimeMillis() - previous.timestamp <= 3000L)
              {
                double dx = anchors.get(m).x - previous.x;
                double dy = anchors.get(m).y - previous.y;
                boolean near = Math.sqrt(dx * dx + dy * dy) < 10.0D;
                if (near) {
                  anchors.get(m).record(sighting.rssi, windowSize);
                } else {
                  anchors.get(m).record(0, windowSize);
                }
              }
              else
              {
                anchors.get(m).record(sighting.rssi, windowSize);
              }
            } else {
              anchors.get(m).record(0, windowSize);
            }
          }
          else {
            anchors.get(m).record(0, windowSize);
          }
        }
      }
      double sumY = 0.0D;
      double sumX = 0.0D;
      double weightSum = 0.0D;
      double minDistance = 99.0D;
      // Same inverse-square weighting as calculatePosition, applied to the anchors on the chosen
      // floor.
      for (int i1 = 0; i1 < anchors.size(); i1++) {
        if (anchors.get(i1).floor == floor)
        {
          double distance = anchors.get(i1).distance();
          if (distance != 0.0D)
          {
            sumX += anchors.get(i1).x / (distance * distance);
            sumY += anchors.get(i1).y / (distance * distance);
            weightSum += 1.0D / (distance * distance);

            if (distance < minDistance) {
              minDistance = distance;
            }
          }
        }
      }
      if (weightSum != 0.0D)
      {
        sumX /= weightSum;
        sumY /= weightSum;

        // A move of more than one unit is taken; a smaller one keeps the previous position unless
        // that was exactly (0,0), which counts as no previous position.
        if (Math.sqrt((sumX - previous.x) * (sumX - previous.x) + (sumY - previous.y) * (sumY - previous.y)) > 1.0D)
        {
          result.x = sumX;
          result.y = sumY;
        }
        else if ((previous.x != 0.0D) || (previous.y != 0.0D))
        {
          result.x = previous.x;
          result.y = previous.y;
        }
        else
        {
          result.x = sumX;
          result.y = sumY;
        }
        result.floor = floor;
      }
      else
      {
        // No anchor on the floor had a non-zero distance, so the previous position and floor are
        // kept, with accuracy 99.
        result.x = previous.x;
        result.y = previous.y;

        result.floor = previous.floor;
      }
      result.accuracy = minDistance;
    }
    return result;
  }

  /**
   * Returns the first sighting with the anchor's major and minor whose RSSI lies strictly between
   * rssiThreshold and 0, or null; an exception while searching is logged and also gives null.
   */
  private static BeaconSighting findMatchingDevice(AnchorBeacon anchor, List<BeaconSighting> sightings, int rssiThreshold)
  {
    try
    {
      for (int i = 0; i < sightings.size(); i++) {
        if ((anchor.minor == sightings.get(i).minor) && (anchor.major == sightings.get(i).major) && (sightings.get(i).rssi > rssiThreshold) && (sightings.get(i).rssi < 0)) {
          return sightings.get(i);
        }
      }
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Returns null unless rssi is negative, data is present, the two-byte indicator is found and
   * enough bytes follow it.
   */
  public static BeaconSighting parseBeacon(byte[] data, BluetoothDevice device, int rssi)
  {
    if ((rssi < 0) && (data != null))
    {
      boolean found = false;
      // i runs from 2 to 5, so the indicator pair is looked for at offsets 4 through 7; i + 3 <
      // length keeps both reads in range.
      int i = 2;
      // Look for the 0x02 0x15 beacon indicator near the start of the record
      for (; (i <= 5) && (i + 3 < data.length); i++) {
        if (((data[(i + 2)] & 0xFF) == 2) && ((data[(i + 3)] & 0xFF) == 21))
        {
          found = true;
          break;
        }
      }
      // The last field read is at i + 24, so the length must exceed that.
      if (found && (data.length > i + 24))
      {
        byte[] uuidBytes = new byte[16];
        // The 16 UUID bytes start right after the indicator pair.
        System.arraycopy(data, i + 4, uuidBytes, 0, 16);
        char[] hexChars = new char[32];
        for (int j = 0; j < 16; j++)
        {
          int value = uuidBytes[j] & 0xFF;
          hexChars[(j << 1)] = HEX_DIGITS[(value >>> 4)];
          hexChars[((j << 1) + 1)] = HEX_DIGITS[(value & 0xF)];
        }
        String hex = new String(hexChars);
        // Split 8-4-4-4-12 into the usual UUID form, in uppercase, which the callbacks compare
        // case-insensitively.
        String uuid = hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-" + hex.substring(16, 20) + "-" + hex.substring(20, 32);
        // Major and minor are big-endian: bytes 0x01 0x02 give 1 * 256 + 2 = 258.
        int major = (data[(i + 20)] & 0xFF) * 256 + (data[(i + 21)] & 0xFF);
        int minor = (data[(i + 22)] & 0xFF) * 256 + (data[(i + 23)] & 0xFF);
        // Kept signed, so byte 0xC5 reads as -59.
        int txPower = data[(i + 24)];

        BeaconSighting sighting = new BeaconSighting();
        sighting.uuid = uuid;

        device.getName();
        // The address later keys the scanner's beacons map.
        sighting.address = device.getAddress();
        sighting.major = major;
        sighting.minor = minor;
        sighting.rssi = rssi;

        // The transmit power is derived here but not stored
        if ((txPower <= -76) && (txPower >= -86))
        {
          txPower = Math.abs(txPower);
        }
        else if (((txPower > 10) || (txPower < 0)) && (data.length > i + 49))
        {
          txPower = (int)(((data[(i + 48)] & 0xFF) + (data[(i + 49)] & 0xFF) * 256) / 1.35F);
        }

        return sighting;
      }
    }
    return null;
  }

  /**
   * Decodes the text with ByteDecoder, then decrypts it with AES in CBC mode with PKCS5 padding,
   * using a key and IV built from literal strings with every "Android" removed; returns the UTF-8
   * text, or null if any step throws.
   */
  protected static String decrypt(String encoded) {
    String result = null;
    try
    {
      byte[] cipherBytes = ByteDecoder.decode(encoded);

      byte[] keyBytes = removeAndroidMarker("AndroidKEYPLACEAndroidHOLDER16").getBytes();
      SecretKeySpec keySpec = new SecretKeySpec(keyBytes, "AES");

      byte[] ivBytes = removeAndroidMarker("AndroidIVPLACEAndroidHOLDER016").getBytes();
      IvParameterSpec ivSpec = new IvParameterSpec(ivBytes);

      Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
      // Mode 2 is Cipher.DECRYPT_MODE.
      cipher.init(2, keySpec, ivSpec);

      byte[] plainBytes = cipher.doFinal(cipherBytes);

      result = new String(plainBytes, StandardCharsets.UTF_8);
    } catch (Exception e) {
    }
    return result;
  }

  /**
   * Returns false when the location service is unavailable.
   */
  final boolean isGpsEnabled() {
    boolean enabled = false;

    LocationManager locationManager = (LocationManager)this.context.getSystemService("location");
    if (locationManager != null) {
      enabled = locationManager.isProviderEnabled("gps");
    }
    return enabled;
  }

  /**
   * Strictly greater: start 1000, now 4000 and timeout 3000 give false; one millisecond later
   * gives true.
   */
  public static boolean isExpired(long start, long now, long timeout)
  {
    return now - start > timeout;
  }

  private static String removeAndroidMarker(String value)
  {
    return value.replace("Android", "");
  }

  private static boolean isLollipopOrLater()
  {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
  }

  /**
   * Unregisters the receiver that startMonitoring registered, so it must follow that call; then
   * stops the scan, quits the thread and drops queued ticks and restart tasks.
   */
  public final void shutdown()
  {
    this.context.unregisterReceiver(this.stateReceiver);
    try
    {
      stopScan();

      if (this.scanning) {
        this.scanning = false;
        // quitSafely lets messages already due run before the looper ends.
        this.scanThread.quitSafely();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    this.scanning = false;

    try
    {
      // Removes pending report ticks and delayed StartScanTask runs.
      if (this.handler != null) this.handler.removeCallbacksAndMessages(null);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Sets the report period and, unless already running, starts a fresh scan thread whose first
   * report comes one period later.
   */
  public final void startMonitoring(long period)
  {
    this.scanPeriod = period;
    if (!this.scanning)
    {
      this.scanning = true;

      // A thread that was already started is replaced, since a thread can be started only once.
      if (this.scanThread.getState() != Thread.State.NEW) {
        this.scanThread = new HandlerThread("BLE");
      }
      this.scanThread.start();

      // getLooper waits until the started thread has made its looper, so start must come first.
      this.handler = new ScanHandler(this, this.scanThread.getLooper());
      // ScanHandler ignores the message code and reschedules itself after each report.
      this.handler.sendMessageDelayed(this.handler.obtainMessage(9), this.scanPeriod);
    }

    IntentFilter filter = new IntentFilter();
    filter.addAction("android.bluetooth.adapter.action.STATE_CHANGED");
    filter.addAction("android.location.PROVIDERS_CHANGED");
    this.context.registerReceiver(this.stateReceiver, filter);
  }

  /**
   * A started scan is restarted instead; with no adapter or Bluetooth off nothing happens and
   * active stays false.
   */
  public final void startScan()
  {
    if (this.active) {
      restartScan();
      return;
    }
    if ((this.adapter == null) || (!this.adapter.isEnabled())) {
      return;
    }
    this.active = true;
    if (isLollipopOrLater()) {
      this.leScanner = this.adapter.getBluetoothLeScanner();
      // The single empty filter matches every advertisement.
      ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
      // If no LE scanner is returned, active is still true, so the next startScan goes through
      // restartScan.
      if (this.leScanner != null) {
        ScanFilter filter = new ScanFilter.Builder().build();
        ArrayList<ScanFilter> filters = new ArrayList<ScanFilter>();
        filters.add(filter);

        this.leScanner.startScan(filters, settings, this.scanCallback);
      }
    } else {
      // Older devices use the adapter's legacy LE scan.
      this.adapter.startLeScan(this.leCallback);
    }
  }

  /**
   * Stops now and starts again 5000 ms later on the scan thread; handler exists only after
   * startMonitoring, so this needs that call first.
   */
  public final void restartScan()
  {
    stopScan();
    this.handler.postDelayed(new StartScanTask(this), 5000L);
  }

  public final void stopScan()
  {
    // Cleared first so a later startScan starts a scan instead of restarting; errors from the
    // stack are logged and ignored.
    this.active = false;
    try
    {
      if (isLollipopOrLater())
      {
        if (this.leScanner != null) {
          this.leScanner.stopScan(this.scanCallback);
        }
      }
      else if (this.adapter != null) {
        this.adapter.stopLeScan(this.leCallback);
      }
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

}
