/*
 * Sets the underline flag once, at construction, through the paint flags.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.google.android.material.button.MaterialButton;

/**
 * A button whose text is underlined, like a link.
 */
public class MaterialButtonUnderline extends MaterialButton {

    public MaterialButtonUnderline(Context context) {
        this(context, null);
    }

    public MaterialButtonUnderline(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing keeps the paint flags already set and only adds the underline.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
