/*
 * Formats and parses dates with SimpleDateFormat in the device's default locale and time zone, and
 * turns UTC timestamps into local text.
 */
package com.lanverix.commonlib.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class EvDateTimeUtil {
    public static final String FORMAT_YMD = "yyyy-MM-dd";
    public static final String FORMAT_YMDHMS = "yyyy-MM-dd HH:mm:ss";

    public static String date2Str(Date date, String format) {
        // Each call makes a new formatter, since SimpleDateFormat is not thread-safe; a bad
        // pattern throws IllegalArgumentException.
        return new SimpleDateFormat(format, Locale.getDefault()).format(date);
    }

    /**
     * Parses a local "yyyy-MM-dd HH:mm:ss" time; null when it does not fit.
     */
    public static Date parse(String str) {
        try {
            return new SimpleDateFormat(FORMAT_YMDHMS, Locale.getDefault()).parse(str);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Turns a UTC time such as "2026-01-02T03:04:05Z" into local "yyyy-MM-dd HH:mm:ss".
     */
    public static String utc2Local(String utcTime) {
        try {
            // The pattern ends at the seconds and parse(String) ignores trailing text, so a
            // trailing Z is dropped. The zone comes from setTimeZone, so 03:04:05 UTC becomes
            // 11:04:05 on a device at UTC+8.
            SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
            utc.setTimeZone(TimeZone.getTimeZone("UTC"));
            return date2Str(utc.parse(utcTime), FORMAT_YMDHMS);
        } catch (Exception e) {
            // When parsing fails, the input comes back unchanged.
            return utcTime;
        }
    }

    public static String getDateToString(long millis, String format) {
        return date2Str(new Date(millis), format);
    }
}
