package com.zenrirex.util;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DateFormats {

    /** ISO-8601 date and time, the format dates are stored in. */
    public static final SimpleDateFormat DEFAULT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
}
