/*
 * Keeps a line array of four floats per view column, rebuilt on each size change, draws it with
 * one paint, and recolours both paints together.
 */
package org.caltetor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerViewBak extends View {


    private Paint paint = new Paint();
    private float[] points;
    private int color = 0xff00ff00;
    private int width;
    private Paint strokePaint;

    public VisualizerViewBak(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(color);
        paint.setStrokeWidth(1f);
        strokePaint = new Paint();
        strokePaint.setColor(color);
        strokePaint.setStrokeWidth(1f);
    }


    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLines(points, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        float[] sampleBuffer = new float[2 * w];
        // Each column holds one segment's start and end point in drawLines order; a resize
        // discards earlier contents.
        points = new float[2 * 2 * w];
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
        // Both paints are kept in the same colour.
        strokePaint.setColor(color);
    }

}
