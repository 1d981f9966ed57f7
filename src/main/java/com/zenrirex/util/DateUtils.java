package com.zenrirex.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formats and date display.
 */
public class DateUtils {

    /** ISO-8601 date and time, the format the server sends and dates are stored in. */
    public static final SimpleDateFormat isoFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);

    /** A timestamp that is safe in file names and sorts as text in time order. */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    /** Styles for format: the date and time in the device's words, or the time from now. */
    public static final int DEFAULT_FORMAT = 0;
    public static final int RELATIVE = 1;

    /**
     * Shows a date given in isoFormat or DATE_FORMAT in the given style, e.g. "Jan 8, 2024 6:30 AM"
     * or "3 days ago". Null gives null; text in neither format is returned as it is.
     */
    public static String format(String date, int style) {
        if (date == null)
            return null;
        Date parsed = parse(date, isoFormat);
        if (parsed == null)
            parsed = parse(date, DATE_FORMAT);
        if (parsed == null)
            return date;
        if (style == RELATIVE)
            return android.text.format.DateUtils.getRelativeTimeSpanString(parsed.getTime(), System.currentTimeMillis(),
                    android.text.format.DateUtils.MINUTE_IN_MILLIS).toString();
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(parsed);
    }

    private static Date parse(String date, SimpleDateFormat format) {
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
