package org.caltetor.app;

import java.text.DecimalFormat;

public final class Constants {
    /**
     * Media commands of the app's own, sent on the same bus as PlaybackStateCompat's ACTION_
     * values: skip to the next item after clearing the current one, and stop, clearing the current
     * item.
     */
    public static long COMMAND_CLEAR_AND_SKIP_TO_NEXT = 256 * 1024;
    public static long COMMAND_STOP_AND_CLEAR = 1024 * 1024;

    /**
     * 'x' is a literal suffix, so 1.8 formats as "1.8x". TWO_DIGIT_FORMAT pads to at least two
     * digits, so 5 gives "05".
     */
    public static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.0x");
    public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
}
