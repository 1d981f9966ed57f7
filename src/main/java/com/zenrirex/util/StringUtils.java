package com.zenrirex.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

public class StringUtils {

    public static String join(Collection<String> parts, String separator) {
        return TextUtils.join(separator, parts);
    }

    /** Joins the parts that are neither null nor empty, e.g. {null, "Ann", "Lee"} gives "Ann Lee". */
    public static String joinArray(String[] parts, String separator) {
        ArrayList<String> present = new ArrayList<>();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part))
                present.add(part);
        }
        return join(present, separator);
    }

    /** Whether value equals expected, ignoring case; a null value matches nothing. */
    public static boolean matches(String value, String expected) {
        return value != null && value.equalsIgnoreCase(expected);
    }
}
