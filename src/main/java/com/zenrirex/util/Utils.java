package com.zenrirex.util;

import android.content.Context;

public class Utils {

    /** Density-independent pixels to whole pixels on this device. */
    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
