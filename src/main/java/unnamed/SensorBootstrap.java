/*
 * Both setup entry points fill the fingerprint map from bundled assets. The BLE path also warns
 * when the device lacks Bluetooth LE, but still loads. The caller's map is changed in place, so it
 * must be mutable.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import app.sensor.api.ResultListener;
import app.sensor.model.AnchorBeacon;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Fills the tracker's fingerprint library: for each building id the anchor beacons listed in the
 * asset beacons/&lt;id&gt;.csv, one "major,minor,floor,x,y[,calibration]" per line. A building without
 * such a file gets no anchors.
 */
public final class SensorBootstrap {

    private static final String TAG = "SensorBootstrap";

    private SensorBootstrap() {
    }

    public static void setupBle(ResultListener listener, Context context, String key,
                                Map<String, List<AnchorBeacon>> fingerprints, String[] buildingIds) {
        // Only logs; the anchors load either way.
        if (!context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
            Log.w(TAG, "this device has no Bluetooth LE");
        }
        loadAnchors(context, fingerprints, buildingIds);
    }

    public static void setupFallback(ResultListener listener, Context context, String key,
                                     Map<String, List<AnchorBeacon>> fingerprints, String[] buildingIds) {
        loadAnchors(context, fingerprints, buildingIds);
    }

    private static void loadAnchors(Context context, Map<String, List<AnchorBeacon>> fingerprints, String[] buildingIds) {
        // Null ids load nothing and leave the map as it was.
        if (buildingIds == null) {
            return;
        }
        for (String buildingId : buildingIds) {
            // A fresh list per building, so one building's rows never leak into another's.
            List<AnchorBeacon> anchors = new ArrayList<AnchorBeacon>();
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        context.getAssets().open("beacons/" + buildingId + ".csv"), "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    // Blank lines and lines starting with # are skipped.
                    if (line.length() == 0 || line.startsWith("#")) {
                        continue;
                    }
                    String[] parts = line.split(",");
                    AnchorBeacon anchor = new AnchorBeacon();
                    // Example: "12,7,2,3.5,10.0" gives major 12, minor 7, floor 2, x 3.5 and y
                    // 10.0. Calibration keeps its default.
                    anchor.major = Integer.parseInt(parts[0].trim());
                    anchor.minor = Integer.parseInt(parts[1].trim());
                    anchor.floor = Integer.parseInt(parts[2].trim());
                    anchor.x = Double.parseDouble(parts[3].trim());
                    anchor.y = Double.parseDouble(parts[4].trim());
                    if (parts.length > 5) {
                        anchor.calibration = Integer.parseInt(parts[5].trim());
                    }
                    anchors.add(anchor);
                }
            } catch (IOException e) {
                // A missing asset is logged and the building gets no entry.
                Log.w(TAG, "no beacon list for " + buildingId);
            } catch (RuntimeException e) {
                Log.w(TAG, "bad beacon list for " + buildingId + ": " + e);
                // A bad number or a line with fewer than five fields discards the whole building's
                // list, not just that line.
                anchors.clear();
            } finally {
                if (reader != null) {
                    try {
                        // A close failure is ignored; the rows read so far are kept.
                        reader.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // A building with no anchors leaves any existing entry for that id untouched.
            if (!anchors.isEmpty()) {
                fingerprints.put(buildingId, anchors);
            }
        }
    }
}
