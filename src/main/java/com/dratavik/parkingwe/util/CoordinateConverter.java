/*
 * Converts a latitude/longitude pair between coordinate systems: a fixed shift, then small sine
 * and cosine corrections to the point's polar radius and angle.
 */
package com.dratavik.parkingwe.util;

public class CoordinateConverter {
    private static double X_PI = 52.35987755982988;
    public static double[] bd09ToGcj02(double bd_lat, double bd_lon) {
        double x = bd_lon - 0.0065, y = bd_lat - 0.006;
        double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * X_PI);
        double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * X_PI);
        double gg_lng = z * Math.cos(theta);
        double gg_lat = z * Math.sin(theta);
        // Ordered latitude first, as the parameters are.
        return new double[]{gg_lat, gg_lng};
    }
}
