package com.dratavik.parkingwe.util;

import java.math.BigDecimal;

public class PreciseMath {
    public static double add(double v1, double v2) {
        // Going through the decimal string avoids binary error: add(0.1, 0.2) gives 0.3, not
        // 0.30000000000000004.
        return new BigDecimal(String.valueOf(v1)).add(new BigDecimal(String.valueOf(v2))).doubleValue();
    }

    public static double subtract(double v1, double v2) {
        return new BigDecimal(String.valueOf(v1)).subtract(new BigDecimal(String.valueOf(v2))).doubleValue();
    }
}
