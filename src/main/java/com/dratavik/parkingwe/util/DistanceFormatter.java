/*
 * Formats distances as meters or as kilometers with one decimal. The input is either a given meter
 * value or two longitude/latitude points measured with the haversine formula. languageType 0
 * selects the units km and m; any other value selects the Chinese unit words.
 */
package com.dratavik.parkingwe.util;

import java.text.DecimalFormat;

public class DistanceFormatter {
    public static String formatDistanceBetween(double lon1, double lat1, double lon2, double lat2, int languageType) {
        double radLat1 = Math.toRadians(lat1);
        double radLat2 = Math.toRadians(lat2);
        double latDifference = radLat1 - radLat2;
        double lngDifference = Math.toRadians(lon1) - Math.toRadians(lon2);
        // Haversine great-circle distance with an Earth radius of 6378137 m. Math.round gives a
        // long, and dividing it by the int 10000 is integer division, so the result is whole
        // meters: 1234.56789 m becomes 12345679 / 10000 = 1234.
        double distance = Math.round(Math.asin(Math.sqrt(Math.pow(Math.sin(latDifference / 2.0d), 2.0d) + ((Math.cos(radLat1) * Math.cos(radLat2)) * Math.pow(Math.sin(lngDifference / 2.0d), 2.0d)))) * 6378137.0d * 2.0d * 10000.0d) / 10000;
        // Exactly 1000 stays in meters as "1000m", while 1234 becomes "1.2km".
        if (distance > 1000.0d) {
            return String.format("%.1f", distance / 1000.0d) + (languageType == 0 ? "km" : "千米");
        }
        return ((int) distance) + (languageType == 0 ? "m" : "米");
    }

    public static String formatDistanceMeters(double distance, int languageType) {
        if (distance > 1000.0d) {
            return new DecimalFormat("#0.0").format(distance / 1000.0d) + (languageType == 0 ? "km" : "千米");
        }
        return ((int) distance) + (languageType == 0 ? "m" : "米");
    }
}
