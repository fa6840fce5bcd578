/*
 * Extends the drawable tip animation with a trail of bitmap frames. Each frame bitmap is
 * multiplied onto a blank icon bitmap and travels the same line from startPoint to endPoint, frame
 * i taking duration plus (i + 1) * 75 ms. The inherited icon finishes in duration ms and is drawn
 * on top. prepare must run first, because it loads the inherited icon and creates iconBitmap at
 * TipManager's default icon size. dismiss is inherited, so the follow-up message still depends on
 * type.
 */
package com.alibaba.mobileim.appmonitor.tiptool.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.alibaba.mobileim.appmonitor.tiptool.TipManager;

public class FrameTipRenderer extends DrawableTipRenderer {
    private Rect bounds2 = new Rect();
    private int iconSize;
    private Bitmap iconBitmap = null;
    /**
     * Must hold at least one bitmap, since drawFrame indexes the last entry of the durations built
     * from it.
     */
    private Bitmap frames[];
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private Paint paint = new Paint();
    public FrameTipRenderer(Context context,int[] startPoint, int[] endPoint, int type, int duration, Bitmap[] frames) {
        super(context,startPoint,endPoint,type,duration);
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        this.frames = frames;
    }

    @Override
    public void prepare() {
        super.prepare();
        iconSize = TipManager.getInstance().getDefaultIconSize();
        iconBitmap = TipManager.getInstance().createBitmap(iconSize, iconSize);
    }

    @Override
    public void drawFrame(SurfaceHolder surfaceHolder) {
        int dx = startPoint[0] - endPoint[0];
        int dy = startPoint[1] - endPoint[1];
        long frameDurations[] = new long[frames.length];
        for (int i = 0; i < frameDurations.length; i++) {
            // With duration 350 and three frames this gives 425, 500 and 575 ms, so later frames
            // move slower and lag behind.
            frameDurations[i] = duration + (i + 1) * 75;
        }
        long startTime = System.currentTimeMillis();
        Canvas canvas = null;
        while (true) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            // The last frame has the longest duration, so the animation lasts until it has nearly
            // reached endPoint.
            if (elapsedTime >= frameDurations[frameDurations.length - 1]) {
                break;
            }
            try {
                canvas = surfaceHolder.lockCanvas(null);
                // If lockCanvas returns null, this call throws; the exception is printed and the
                // finally block ends the loop.
                canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
                canvas.setDrawFilter(drawFilter);
                for (int i = 0; i < frames.length; i++) {
                    long frameTime = elapsedTime;
                    // Clamping parks a frame at endPoint once its own duration has passed, while
                    // slower frames keep moving.
                    if (frameTime > frameDurations[i]) {
                        frameTime = frameDurations[i];
                    }
                    int x = startPoint[0] - (int) (((float) dx * frameTime) / (float) frameDurations[i]);
                    int y = startPoint[1] - (int) (((float) dy * frameTime) / (float) frameDurations[i]);

                    bounds2.set(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
                    canvas.save();
                    // Each frame draws iconBitmap, then the frame bitmap with MULTIPLY, and clears
                    // the xfermode so the next iconBitmap draw blends normally.
                    canvas.drawBitmap(iconBitmap, null,bounds2, paint);
                    paint.setXfermode(xfermode);
                    canvas.drawBitmap(this.frames[i], null, bounds2, paint);
                    paint.setXfermode(null);
                    canvas.restore();
                }

                // The inherited icon uses the base duration and stays at endPoint after it; it is
                // drawn last, so it sits above all frames.
                if (elapsedTime > duration) {
                    elapsedTime = duration;
                }

                int x = startPoint[0] - (int) (((float) dx * elapsedTime) / (float) duration);
                int y = startPoint[1] - (int) (((float) dy * elapsedTime) / (float) duration);

                bounds.set(x - icon.getIntrinsicWidth() / 2, y - icon.getIntrinsicHeight() / 2, x + icon.getIntrinsicWidth() / 2, y + icon.getIntrinsicHeight() / 2);
                icon.setBounds(bounds);
                icon.draw(canvas);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Posts every frame, including one where drawing threw after the lock
                    // succeeded.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } else {
                    // no surface to draw on: stop the animation
                    break;
                }
            }
        }
    }
}
