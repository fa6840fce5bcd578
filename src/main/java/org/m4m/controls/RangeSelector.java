/*
 * Draws a fixed-width selection window over a horizontal track, places it by a percentage of the
 * view width, and greys out the track on both sides of it. While playback is reported through
 * setPlayPosition, it also draws a narrow play bitmap inside the window. Dragging moves the
 * window's start percentage and reports down, move and up events to a RangeListener. The window's
 * width in percent comes from setMoveIconWidth, and its pixel width is recomputed from that value
 * on layout. selectRect is created in onSizeChanged, so onDraw needs a size pass to have run
 * first.
 */
package org.m4m.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSelector extends View {
    /**
     * Both markers are created in init, but only markers[0] is ever made active, so every position
     * getter and setter works on it.
     */
    private Marker[] markers;
    private Marker activeMarker;

    private int viewWidth;
    private int viewHeight;

    private Paint grayPaint;
    private Paint shadowPaint;

    private Paint fillPaint;

    private Paint strokePaint;

    private Paint overlayPaint;

    Bitmap selectBitmap;
    Bitmap playBitmap;
    /**
     * Window width as a percentage of the track (0 to 100); getEndPosition adds it to the start
     * percentage.
     */
    int moveIconWidth;
    Rect selectRect;
    RectF tmpRectF;
    RectF playIconRect;
    Rect leftRect;
    Rect rightRect;
    Context context;
    /**
     * Play position in percent, drawn only while playing; when not playing, onDraw resets it to
     * the window start.
     */
    int position;
    /**
     * Window width in pixels. It starts as the select bitmap's width and becomes moveIconWidth *
     * (viewWidth / 100) once a width is known; with integer division, viewWidth 1080 and width 20%
     * give 20 * 10 = 200 px.
     */
    int handleWidth;
    RangeListener listener;
    boolean playing = false;

    public RangeSelector(Context context) {
        super(context);
        init(context, null, 0);
    }

    public void setEventsListener(RangeListener listener) {
        this.listener = listener;
    }

    public int getStartPosition() {
        return activeMarker.getStart();
    }

    public void setStartPosition(int position) {
        activeMarker.setStart(position);
        invalidate();
    }

    /**
     * End is derived rather than stored; for example, start 30 with window width 20 gives 50.
     */
    public int getEndPosition() {
        return activeMarker.getStart() + moveIconWidth;
    }

    public void setEndPosition(int position) {

    }

    public RangeSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public RangeSelector(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    private void init(Context context, AttributeSet attrs, int defStyle) {
        setFocusable(true);

        grayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        grayPaint.setColor(Color.GRAY);

        // The select bitmap is used only to seed handleWidth with its pixel width until layout
        // replaces it.
        selectBitmap = BitmapFactory.decodeResource(context.getResources(), org.m4m.android.R.drawable.video_cut_select);
        handleWidth = selectBitmap.getWidth();

        playBitmap = BitmapFactory.decodeResource(context.getResources(), org.m4m.android.R.drawable.video_cut_play);
        shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint.setColor(Color.BLACK);
        shadowPaint.setAlpha(80);

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setColor(0xFF8285E2);

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setColor(0xFF0A7EE3);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(3);

        overlayPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        overlayPaint.setColor(Color.GRAY);
        overlayPaint.setStyle(Paint.Style.FILL);
        overlayPaint.setAlpha(180);

        markers = new Marker[2];
        markers[0] = new Marker();
        markers[0].setEnd(0);
        markers[0].setStart(0);

        markers[1] = new Marker();
        markers[1].setEnd(1);
        markers[1].setStart(100);

        activeMarker = markers[0];
    }


    @Override
    protected void onDraw(Canvas canvas) {
        // The outline spans handleWidth pixels from the start pixel, over the full height.
        selectRect.left = toPixel(activeMarker.getStart());
        selectRect.top = 0;
        selectRect.right = toPixel(activeMarker.getStart()) + handleWidth;
        selectRect.bottom = viewHeight;

        canvas.drawRect(selectRect, strokePaint);

        // Translucent grey overlays cover the track to the left and right of the window, up to
        // viewWidth.
        leftRect = new Rect(0, 0, selectRect.left, selectRect.bottom);
        canvas.drawRect(leftRect, overlayPaint);

        rightRect = new Rect(selectRect.right, 0, viewWidth, selectRect.bottom);
        canvas.drawRect(rightRect, overlayPaint);

        selectRect.left = toPixel(activeMarker.getStart());
        selectRect.top = 0;
        selectRect.right = toPixel(activeMarker.getStart()) + handleWidth;
        selectRect.bottom = viewHeight;
        // The play strip is 9 px wide and is drawn only while its left edge is more than 9 px
        // before the window's right edge; with a start of 100 px and handleWidth 200, it shows
        // while the play pixel is below 291.
        if (playing) {
            playIconRect = new RectF(toPixel(position), 0, toPixel(position) + 9, viewHeight);

            if (toPixel(position) < toPixel(activeMarker.getStart()) + handleWidth - 9)
                canvas.drawBitmap(playBitmap, null, playIconRect, strokePaint);
        } else
            position = getStartPosition();

    }

    /**
     * Playing state and position are stored even when p is at or past the end, but then no redraw
     * is requested, so the indicator keeps its last drawn place.
     */
    public void setPlayPosition(boolean playing, int p) {
        this.playing = playing;
        position = p;
        if (p >= getEndPosition())
            return;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w - moveIconWidth / 4;
        viewHeight = h;
        // selectRect is allocated here and then only mutated in onDraw.
        selectRect = new Rect();
        selectRect.left = 0;
        selectRect.top = 0;
        selectRect.right = handleWidth;
        selectRect.bottom = viewHeight;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Takes the width from the laid-out bounds and rescales handleWidth to match it.
        viewWidth = Math.abs(right - left);
        handleWidth = moveIconWidth * (viewWidth / 100);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                playing = false;
                if (listener != null)
                    listener.onTouchDown(activeMarker.getStart());
                break;

            case MotionEvent.ACTION_MOVE:
                playing = false;
                if (activeMarker != null) {
                    // Centres the window on the finger and converts to percent. With viewWidth
                    // 1000, handleWidth 200 and x 500, t is 400 and v is 40.
                    int t = x - handleWidth / 2;
                    int v = t * 100 * (1000000 / 1000000) / viewWidth;

                    DebugLog.verbose(viewWidth + "-----" + v + "----" + handleWidth + "----" + moveIconWidth);
                    // A new start is accepted only if v > 0 and the window still ends at or before
                    // 100%; otherwise the marker stays where it was and no listener call is made.
                    if ((v + moveIconWidth) <= 100 && v > 0) {
                        activeMarker.setStart(v);
                        if (listener != null)
                            listener.onPositionChanged(v);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                playing = true;
                if (listener != null)
                    listener.onTouchUp(activeMarker.getStart());
                break;
        }

        // Every event redraws. Returning true keeps the rest of the gesture coming to this view
        // after ACTION_DOWN.
        invalidate();

        return true;
    }

    // Converts a percentage of the view width into pixels.
    private int toPixel(int percent) {
        // Multiplying before dividing keeps precision: 25% of 800 px is 25 * 800 / 100 = 200.
        return percent * viewWidth / 100;
    }


    /**
     * Edges are excluded, so a point exactly on a border counts as outside.
     */
    private boolean isInside(int left, int right, int top, int bottom, int x, int y) {
        return (x > left) && (x < right) && (y > top) && (y < bottom);
    }

    /**
     * Inverse of toPixel with truncation; viewWidth must be non-zero.
     */
    private int toPercent(int pixel) {
        return pixel * 100 / viewWidth;
    }


    /**
     * Until layout gives a width, only the percentage is stored, and onLayout derives the pixel
     * width later.
     */
    public void setMoveIconWidth(int width) {
        DebugLog.verbose(width + "----" + handleWidth + "---" + viewWidth);
        moveIconWidth = width;
        if (viewWidth != 0)
            handleWidth = moveIconWidth * (viewWidth / 100);
        invalidate();
    }

    private class Marker {
        int start;
        int end;

        public void setEnd(int end) {
            this.end = end;
        }

        public int getEnd() {
            return end;
        }

        public void setStart(int start) {
            this.start = start;
        }

        public int getStart() {
            return start;
        }
    }

    /**
     * Each callback receives a start percentage: the current start on down, each accepted new
     * start on move, and the start at release on up.
     */
    public interface RangeListener {

        public void onPositionChanged(int position);

        public void onTouchDown(int position);

        public void onTouchUp(int position);
    }
}
