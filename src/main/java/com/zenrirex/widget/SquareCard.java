/*
 * Squares the card by measuring it with its width spec in both directions.
 */
package com.zenrirex.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.cardview.widget.CardView;

/**
 * A card as tall as it is wide.
 */
public class SquareCard extends CardView {

    public SquareCard(Context context) {
        super(context);
    }

    public SquareCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Passing the width spec as the height makes the height follow the width, e.g. an exact
        // width of 300 px measures as 300 by 300.
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }
}
