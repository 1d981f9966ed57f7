package com.zenrirex.util;

import android.text.SpannableStringBuilder;
import android.text.Spanned;

/**
 * Builds styled text piece by piece; it is itself the CharSequence to show.
 */
public class SpannableBuilder extends SpannableStringBuilder {

    public SpannableBuilder appendText(String text) {
        append(text);
        return this;
    }

    /** Appends the text with the span (e.g. a RelativeSizeSpan) over just that text. */
    public SpannableBuilder appendSpanned(String text, Object span) {
        append(text, span, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }
}
