package org.caltetor.app;

import java.text.DecimalFormat;

public final class Constants {
    public static long SIZE_64 = 64;
    public static long SIZE_32 = 32;
    public static long SIZE_16 = 16;
    /**
     * Derived sizes are computed once at class load, so reassigning SIZE_16 later leaves SIZE_16K
     * at 16384.
     */
    public static long SIZE_16K = SIZE_16 * 1024;
    public static long SIZE_8 = 8;
    public static long SIZE_4 = 4;
    public static long SIZE_2 = 2;
    public static long SIZE_1 = 1;
    public static long SIZE_256K = SIZE_1 * 256 * 1024;
    public static long SIZE_512 = SIZE_2 * 256;
    public static long SIZE_1M = SIZE_1 * 1024 * 1024;
    public static long SIZE_1_PLACEHOLDER = SIZE_16K;

    /**
     * 'x' is a literal suffix, so 1.8 formats as "1.8x". TWO_DIGIT_FORMAT pads to at least two
     * digits, so 5 gives "05".
     */
    public static final DecimalFormat SPEED_FORMAT = new DecimalFormat("0.0x");
    public static final DecimalFormat TWO_DIGIT_FORMAT = new DecimalFormat("00");
}
