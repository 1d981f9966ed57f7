/*
 * Combines two matrices: fitMatrix scales and centres the drawable in the view, and zoomMatrix
 * holds the user's scale and pan in view coordinates. applyMatrix multiplies them into drawMatrix
 * for the ImageView. A size change or a new drawable resets both. Every touch goes to the scale
 * detector, and touches outside a pinch also go to the pan detector. After each change the image
 * is pulled back so it is centred when smaller than the view and leaves no gap at an edge when
 * larger.
 */
package com.zenrirex.gesture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView that shows its image fitted to the view and lets the user zoom it with two fingers
 * (up to MAX_ZOOM times the fitted size) and move the zoomed image with one.
 */
public class GestureImageView extends AppCompatImageView {

    /**
     * Upper bound for zoomMatrix's own scale relative to the fitted image; the lower bound in
     * onScale is 1, the fitted size.
     */
    private static final float MAX_ZOOM = 5f;

    private final Matrix fitMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector panDetector;

    public GestureImageView(Context context) {
        this(context, null);
    }

    public GestureImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = currentZoom();
                // Clamps the new total zoom to 1..MAX_ZOOM and turns it into a step relative to
                // the current zoom, e.g. at zoom 4 a gesture factor of 1.5 gives min(5, 6) = 5, so
                // the step is 5/4 = 1.25.
                float factor = Math.max(1f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        panDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY run from the new finger position back to the old one, so
                // they are negated to make the image follow the finger.
                zoomMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }
        });
    }

    private float currentZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        // Only scales and translations are ever applied to zoomMatrix, so MSCALE_X is the zoom
        // factor.
        return values[Matrix.MSCALE_X];
    }

    /** Fits the image into the view, centred, and forgets any zoom. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        zoomMatrix.reset();
        fitMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            fitMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        applyMatrix();
    }

    /** Keeps the zoomed image covering the view where it can: no panning past its edges. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            drawMatrix.set(fitMatrix);
            drawMatrix.postConcat(zoomMatrix);
            RectF bounds = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            // The shift is added to zoomMatrix, and the matrix is then composed again below so
            // that the drawn image includes it.
            zoomMatrix.postTranslate(correction(bounds.left, bounds.right, getWidth()), correction(bounds.top, bounds.bottom, getHeight()));
        }
        drawMatrix.set(fitMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float correction(float start, float end, int size) {
        // An axis that fits is centred: start 10, end 60, size 100 gives (100 - 60 - 10) / 2 = 15,
        // moving the image to 25..75; otherwise a gap at the start (start > 0) or at the end (end
        // < size) is closed.
        if (end - start <= size)
            return (size - end - start) / 2f;
        if (start > 0)
            return -start;
        if (end < size)
            return size - end;
        return 0;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // The matrices are null while the ImageView constructor sets a drawable from the layout.
        if (zoomMatrix != null)
            resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Panning is skipped during a pinch, so a two-finger gesture only zooms.
        if (!scaleDetector.isInProgress())
            panDetector.onTouchEvent(event);
        // Returning true claims the gesture, so later move and up events keep reaching this view.
        return true;
    }
}
