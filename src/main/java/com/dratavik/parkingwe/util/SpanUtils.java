/*
 * Builds SpannableStrings that style one character range, or two in some methods, with size,
 * colour or click spans. Every method uses the same convention: end 0 means the end of the text.
 * Empty text, a range outside the text, or a start not below the end returns the text unstyled
 * instead of throwing. Spans are exclusive at both ends, so text inserted at a boundary is not
 * styled.
 */
package com.dratavik.parkingwe.util;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

/**
 * <p>
 * 富文本工具类
 * </p>
 */
public class SpanUtils {

    /**
     * 给字符串设置大小
     */
    public static SpannableString sizeSpan(String content, int start, int end, int size) {
        // Example: content "剩余 05:00" (8 chars), start 2 and end 0 style indices 2 to 8, space
        // included; size is in pixels.
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }

        SpannableString sp = new SpannableString(content);
        sp.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 给字符串设置点击事件
     */
    public static SpannableString clickSpan(String content, final int start, int end, ClickableSpan mClickSpan) {
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }
        SpannableString sp = new SpannableString(content);
        if (mClickSpan != null) {
            sp.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            // With no span supplied, a click span that does nothing is attached, so the range
            // still gets ClickableSpan's default link colour and underline.
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }
    /**
     * 给字符串设置点击事件和颜色
     */
    public static SpannableString clickSpanWithColor(String content, final int start, int end, int startColor, int endColor, ClickableSpan mClickSpan) {
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }
        SpannableString sp = new SpannableString(content);
        if (mClickSpan != null) {
            sp.setSpan(mClickSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            sp.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // startColor and endColor are not checked like start and end; a range outside the text
        // makes setSpan throw IndexOutOfBoundsException.
        sp.setSpan(new ForegroundColorSpan(0xFFFFA726), startColor, endColor, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return sp;
    }

    /**
     * 给字符串设置颜色
     */
    public static SpannableString colorSpan(String content, int start, int end, int color) {
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }

        SpannableString sp = new SpannableString(content);
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }

    /**
     * 给字符串设置颜色和大小
     */
    public static SpannableString sizeAndColorSpan(String content, int start, int end, int size, int color) {
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }

        SpannableString sp = new SpannableString(content);
        sp.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
    /**
     * 给字符串两处分别设置颜色和大小
     */
    public static SpannableString sizeAndColorSpanRanges(String content, int start, int end, int start2, int end2, int size, int color) {
        if (end == 0) {
            end = content.length();
        }
        if (TextUtils.isEmpty(content) || start < 0 || end > content.length() || start >= end) {
            return new SpannableString(content);
        }

        // Only the first range is validated and gets the end 0 convention; start2 and end2 are
        // applied as given and must lie inside the text.
        SpannableString sp = new SpannableString(content);
        sp.setSpan(new AbsoluteSizeSpan(size), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new AbsoluteSizeSpan(size), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sp.setSpan(new ForegroundColorSpan(color), start2, end2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sp;
    }
}
