/*
 * Formats and compares dates through SimpleDateFormat patterns. Most helpers end in formatDate,
 * which uses the device's default locale and time zone, while formatUtc fixes the zone to GMT.
 * Each call builds its own formatter, so nothing is shared between calls.
 */
package com.dratavik.parkingwe.util;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtils2 {


    public static String formatMillis(String timeInMillis, String pattern) {
        // Input is epoch milliseconds as text; a non-numeric or empty string throws
        // NumberFormatException.
        long time = Long.parseLong(timeInMillis);
        Date date = new Date(time);
        return formatDate(date, pattern);
    }
    public static String formatUtc(Long time, String pattern) {
        Date date = new Date(time);
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        // With the zone fixed, 0 and "HH:mm" give "00:00" on any device.
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(date);
    }

    /**
     * Returns tal minutes before and after cTime's hour and minute as "start-end"; min is not
     * read. With cTime 10:00, tal 15 and "HH:mm" the result is "09:45-10:15".
     */
    @SuppressLint("SimpleDateFormat")
    public static String formatTimeRange(Date cTime, String format, int min, int tal) {
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        Calendar gcaCalendar = Calendar.getInstance();
        gcaCalendar.set(cTime.getYear() + 1900, cTime.getMonth(), cTime.getDate(),
                cTime.getHours(), cTime.getMinutes());
        gcaCalendar.add(Calendar.MINUTE, -tal);
        String s1 = sdf.format(gcaCalendar.getTime());
        // Adding tal twice moves from the start, past cTime, to tal minutes after it.
        gcaCalendar.add(Calendar.MINUTE, tal + tal);
        String s2 = sdf.format(gcaCalendar.getTime());
        return s1 + "-" + s2;
    }

    public static String formatNow(String pattern) {
        return formatDate(new Date(System.currentTimeMillis()), pattern);
    }
    /**
     * Returns true only when c1 parses to a strictly earlier time than c2; equal, later or
     * unparsable input gives false, and each outcome is printed.
     */
    @SuppressLint("SimpleDateFormat")
    public static boolean isBefore(String timeFormat, String c1, String c2) {


        DateFormat df = new SimpleDateFormat(timeFormat);
        Calendar calendarStart = Calendar.getInstance();
        Calendar calendarEnd = Calendar.getInstance();
        try {
            calendarStart.setTime(df.parse(c1));
            calendarEnd.setTime(df.parse(c2));
        } catch (ParseException e) {
            System.err.println("格式不正确");
            return  false;
        }
        int result = calendarStart.compareTo(calendarEnd);
        if (result == 0) {
            System.out.println("c1相等c2");
            return false;
        } else if (result < 0) {
            System.out.println("c1小于c2");
            return true;
        } else {
            System.out.println("c1大于c2");
            return false;
        }
    }

    /**
     * Parses with informat and prints with outformat, e.g. "09:05" from "HH:mm" to "HHmm" gives
     * "0905".
     */
    public static String reformat(String datetime, String informat, String outformat) {


        SimpleDateFormat sdf = new SimpleDateFormat(informat, Locale.getDefault());
        Date date = null;
        try {
            date = sdf.parse(datetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return formatDate(date, outformat);
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
