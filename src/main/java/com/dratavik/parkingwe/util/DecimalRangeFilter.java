/*
 * Restricts a text field to a number between the two bounds with at most two decimal places. Each
 * edit is applied to a copy of the text; returning null keeps the edit, and "" drops it when the
 * result won't parse or falls out of range.
 */
package com.dratavik.parkingwe.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * 输入框过滤器(输入的数字范围和精度)
 */
public class DecimalRangeFilter implements InputFilter {
    /**
     * The bounds may be given in either order; isInRange sorts them out.
     */
    private double min;
    private double max;

    public DecimalRangeFilter(double min, double max) {
        this.min = min;
        this.max = max;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            //判断首字符是小数点  输入范围0-最大值=0-1
            if (source.equals(".") && dest.toString().length() == 0) {
                return "0.";// 输入框也会变成0.
            }
            //包含小数点的原始输入框
            if (dest.toString().contains(".")) {
                int index = dest.toString().indexOf(".");
                // Counts the dot plus the digits after it, so 3 means two decimals already; only
                // typing after the dot is blocked, so digits can still go before it.
                int lengthAfter = dest.toString().substring(index).length();
                //小数点后只保留两位(1小数点+2位小数)
                if (lengthAfter == 3 && dstart > index) {
                    return "";
                }
            }
            // The candidate is the text that would result from this edit. Input that does not
            // parse, such as "-", throws and is rejected by the catch.
            String value = dest.subSequence(0, dstart).toString()
                    + source.subSequence(start, end).toString()
                    + dest.subSequence(dend, dest.length()).toString();
            if (isInRange(min, max, Double.valueOf(value))) {
                return null;
            }
        } catch (Exception e) {
        }
        return "";
    }

    private boolean isInRange(double min, double max, double value) {
        return (max > min) ? (value >= min && value <= max) :
                (value >= max && value <= min);
    }
}
