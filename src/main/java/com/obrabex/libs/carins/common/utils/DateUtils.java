/*
 * Formats and parses the module's day-only dates with one fixed pattern. Each call builds its own
 * SimpleDateFormat, so no instance is shared between threads. The remaining methods are aliases
 * that forward to formatDate(Date) and parse.
 */
package com.obrabex.libs.carins.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates travel and show as yyyy-MM-dd, e.g. 2016-03-01.
 */
public class DateUtils {

    private static final String PATTERN = "yyyy-MM-dd";

    public static String formatDate(Date date) {
        // The time of day is dropped, so 2016-03-01 23:59 gives 2016-03-01. The default time zone
        // decides which day a Date falls on.
        return new SimpleDateFormat(PATTERN, Locale.CHINA).format(date);
    }

    public static String formatDate(long millis) {
        return formatDate(new Date(millis));
    }

    /**
     * Gives the same result as formatDate(long).
     */
    public static String formatMillis(long millis) {
        return formatDate(new Date(millis));
    }

    /**
     * Not lenient: 2016-13-01 is a ParseException, not 2017-01-01.
     */
    public static Date parse(String text) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.CHINA);
        format.setLenient(false);
        return format.parse(text);
    }

    public static Date parseDate(String text) throws ParseException {
        return parse(text);
    }
}
