/*
 * A SwitchCompat with the two usual view constructors and no behaviour of its own beyond them.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.SwitchCompat;

public class LockableSwitch extends SwitchCompat {

    public LockableSwitch(Context context) {
        super(context);
    }

    public LockableSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
