/*
 * Drops the fraction for whole numbers: 3.0 gives "3" and 3.5 gives "3.5".
 */
package com.dratavik.parkingwe.util;

public class DoubleFormatter {
    public static String formatDouble(Double value) {
        // A null value throws when it is unboxed here.
        if (value.intValue() - value == 0.0d) {
            return String.valueOf(value.intValue());
        }
        return String.valueOf(value.doubleValue());
    }
}
