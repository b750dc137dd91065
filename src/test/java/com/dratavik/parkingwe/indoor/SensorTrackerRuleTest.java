package com.dratavik.parkingwe.indoor;

import com.dratavik.parkingwe.AppTestBase;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.sensor.SensorTracker;
import app.sensor.api.ResultListener;
import app.sensor.model.AnchorBeacon;
import app.sensor.model.BeaconSighting;
import app.sensor.model.Position2;

import static org.junit.Assert.assertEquals;

/** The tracker's rules: weighted smoothing on one floor, a floor change only after five fixes in a row. */
public class SensorTrackerRuleTest extends AppTestBase {

    private final List<double[]> results = new ArrayList<>();
    private SensorTracker tracker;

    @Before
    public void tracker() {
        tracker = new SensorTracker(true, new ResultListener() {
            @Override
            public void onResult(Position2 p, float angle, int code) {
                results.add(new double[]{code, p.floor, p.x, p.y});
            }
        }, RuntimeEnvironment.getApplication(), "key", "P1");
    }

    private static AnchorBeacon anchor(int minor, int floor, double x, double y) {
        AnchorBeacon a = new AnchorBeacon();
        a.major = 7;
        a.minor = minor;
        a.floor = floor;
        a.x = x;
        a.y = y;
        return a;
    }

    private double[] see(int minor) {
        BeaconSighting s = new BeaconSighting();
        s.major = 7;
        s.minor = minor;
        s.rssi = -59;
        tracker.onSamples(new ArrayList<>(Arrays.asList(s)));
        return results.get(results.size() - 1);
    }

    @Test
    public void fixesAreSmoothedAndFloorChangesDamped() {
        // Nothing seen, or no fingerprints: code 4.
        tracker.onSamples(new ArrayList<BeaconSighting>());
        assertEquals(4, (int) results.get(0)[0]);
        assertEquals(4, (int) see(1)[0]);

        tracker.fingerprints.put("P1", new ArrayList<>(Arrays.asList(anchor(1, 1, 10, 10), anchor(2, 1, 20, 10),
                anchor(3, 2, 30, 30), anchor(9, 1, 0, 5))));
        // A first fix on a zero coordinate is refused.
        assertEquals(1, (int) see(9)[0]);
        double[] first = see(1);
        assertEquals(0, (int) first[0]);
        assertEquals(10, first[2], 1e-9);

        // Default weights {0.5, 0.5} while the magnetometer is not ready: 10 then 20 gives 15.
        double[] smoothed = see(2);
        assertEquals(1, (int) smoothed[1]);
        assertEquals(15, smoothed[2], 1e-9);
        assertEquals(10, smoothed[3], 1e-9);

        // Weights {0, 1} take each fix as it is.
        tracker.setAccelWeights(new float[]{0f, 1f});
        tracker.setAccelWeights(new float[]{0.3f});
        assertEquals(20, see(2)[2], 1e-9);

        // Another floor must be seen five times in a row before the reading changes floor.
        for (int i = 0; i < 4; i++) {
            assertEquals(1, (int) see(3)[1]);
        }
        double[] moved = see(3);
        assertEquals(2, (int) moved[1]);
        assertEquals(30, moved[2], 1e-9);
        assertEquals(30, moved[3], 1e-9);
    }
}
