/*
 * Draws a scrolling waveform as one vertical line per pixel column, centred on the view's midline.
 * onSizeChanged builds the line array, addSample shifts every column left and writes the newest
 * sample into the rightmost one, and onDraw paints the array, so onSizeChanged must run before
 * addSample.
 */
package org.caltetor.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class VisualizerView extends View {

    private Paint paint = new Paint();
    private int color = 0xffff0000;
    private float[] points;
    private int width;
    private int height;

    public VisualizerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(color);
        paint.setStrokeWidth(1f);
    }

    // Moves every line one column to the left, dropping the oldest sample.
    private void shiftPoints() {
        // Only the y values move; each column keeps its own x position.
        for (int i = 0; i < width - 1; i++) {
            points[4 * i + 1] = points[4 * i + 5];
            points[4 * i + 3] = points[4 * i + 7];
        }
    }

    public void addSample(int value) {
        invalidate();
        // Half-height of the line: value 16384 with height 101 gives about 25, so the line spans y
        // 25 to 75 around middle 50.
        float sampledValue = value / (float) Short.MAX_VALUE * (height - 1) / 2f;
        float middle = height / 2;
        int i = width - 1;
        shiftPoints();
        points[4 * i + 1] = middle - sampledValue;
        points[4 * i + 3] = middle + sampledValue;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawLines(points, paint);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        // Four floats per column, x0 y0 x1 y1, as drawLines expects.
        points = new float[4 * width];
        for (int i = 0; i < width; i++) {
            points[i * 4] = i;
            points[i * 4 + 1] = height / 2 - 1;
            points[i * 4 + 2] = i;
            points[i * 4 + 3] = height / 2 + 1;
        }
    }

    public void setColor(int color) {
        this.color = color;
        paint.setColor(color);
    }
}
