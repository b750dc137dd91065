package app.sensor.model;

import java.util.LinkedList;

/**
 * A beacon of the fingerprint library at a known place. record keeps the last RSSI values
 * (0 = not seen) and distance estimates metres from their average.
 */
public class AnchorBeacon {

    private static final double TX_POWER = -59.0d;

    public int major;

    public int minor;

    public int floor;

    public double x;

    public double y;

    public int calibration;

    private final LinkedList<Integer> samples = new LinkedList<Integer>();

    public void record(int rssi, int windowSize) {
        samples.add(rssi);
        while (samples.size() > Math.max(1, windowSize)) {
            samples.removeFirst();
        }
    }

    /**
     * 0 when the beacon was not seen in the window.
     */
    public double distance() {
        int sum = 0;
        int count = 0;
        for (Integer rssi : samples) {
            if (rssi != 0) {
                sum += rssi;
                count++;
            }
        }
        if (count == 0) {
            return 0.0d;
        }
        double ratio = ((double) sum / count) / TX_POWER;
        if (ratio < 1.0d) {
            return Math.pow(ratio, 10);
        }
        return 0.89976d * Math.pow(ratio, 7.7095d) + 0.111d;
    }
}
