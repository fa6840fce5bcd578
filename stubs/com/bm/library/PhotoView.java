package com.bm.library;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library (com.bm.library): an ImageView that, once enable() is called,
 * zooms with a pinch (1x to 4x of the fitted picture), moves a zoomed picture with a drag and
 * toggles 2x / fitted with a double tap.
 */
public class PhotoView extends ImageView {
    /**
     * A fixed cap, where the library's PhotoView lets the maximum be set with setMaxScale.
     */
    private static final float MAX_SCALE = 4f;

    private boolean enabled;
    private ScaleType fitType;
    private final Matrix matrix = new Matrix();
    private float scale = 1f;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    reset();
                } else {
                    // Jumps to 2x at once, where the library animates the zoom.
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }

            // Drags stop with no fling and no limit at the picture's edges, both of which the
            // library has.
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                if (scale > 1f) {
                    matrix.postTranslate(-dx, -dy);
                    setImageMatrix(matrix);
                }
                return true;
            }
        });
    }

    /** Turns the zoom gestures on. */
    public void enable() {
        enabled = true;
    }

    /** Turns them off and shows the picture fitted again. */
    public void disable() {
        enabled = false;
        reset();
    }

    public float getScale() {
        return scale;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        if (getDrawable() == null) {
            return;
        }
        if (getScaleType() != ScaleType.MATRIX) {
            fitType = getScaleType();
            matrix.set(getImageMatrix());
            setScaleType(ScaleType.MATRIX);
        }
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        float applied = target / scale;
        scale = target;
        matrix.postScale(applied, applied, focusX, focusY);
        setImageMatrix(matrix);
    }

    private void reset() {
        scale = 1f;
        if (fitType != null) {
            setScaleType(fitType);
            fitType = null;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enabled) {
            return super.onTouchEvent(event);
        }
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
