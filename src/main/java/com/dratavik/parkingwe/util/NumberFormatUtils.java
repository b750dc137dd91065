/*
 * Formats doubles for display through shared static formatters and clamps negatives to zero.
 */
package com.dratavik.parkingwe.util;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class NumberFormatUtils  {
    /**
     * Always two decimals and at least one integer digit: 5 gives "5.00", 0.5 gives "0.50".
     */
    private static DecimalFormat decimalFormat = new DecimalFormat("#0.00");
    private static NumberFormat numberFormat = NumberFormat.getInstance();

    public static String formatTwoDecimals(double number){
       return decimalFormat.format(number);
    }
    public static String formatNoGrouping(double number){
        numberFormat.setGroupingUsed(false);
        return numberFormat.format(number);
    }
    public static Double clampNonNegative(double num){
        // NaN also gives 0, since NaN > 0 is false.
        return num > 0 ? num : 0D;
    }
}
