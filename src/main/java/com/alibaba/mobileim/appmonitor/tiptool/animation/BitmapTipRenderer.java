/*
 * Animates one bitmap tip icon moving in a straight line from startPoint to endPoint on a
 * SurfaceHolder over duration milliseconds, and dismiss then posts a message through TipManager.
 * prepare must run before drawFrame, because it creates the square iconBitmap, sized from 60 dp,
 * that each frame draws beneath the supplied bitmap. drawFrame blocks its thread in a loop that
 * locks, clears, draws and posts until the time runs out or no canvas is available.
 */
package com.alibaba.mobileim.appmonitor.tiptool.animation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.alibaba.mobileim.appmonitor.tiptool.DensityUtils;
import com.alibaba.mobileim.appmonitor.tiptool.TipManager;

public class BitmapTipRenderer implements TipRenderer {
    public Context context;
    public int type;
    public int duration = 350;
    private PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);//去除锯齿
    public int startPoint[];
    public int endPoint[];
    private int iconSize;
    private Rect iconRect = new Rect();
    private Bitmap iconBitmap = null;
    /**
     * Kept on the shared paint only for the second draw of each frame, so the supplied bitmap is
     * multiplied onto iconBitmap.
     */
    private PorterDuffXfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY);
    private Paint paint = new Paint();
    private Bitmap bitmap;

    public BitmapTipRenderer(Context context, Bitmap bitmap, int[] startPoint, int[] endPoint, int type, int duration) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setAntiAlias(true);
        this.context = context;
        this.bitmap = bitmap;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.type = type;
        this.duration = duration;
    }

    @Override
    public void prepare() {
        iconSize = DensityUtils.dpToPx(context, 60.0F);
        iconBitmap = TipManager.getInstance().createBitmap(iconSize,iconSize);
    }

    @Override
    public void drawFrame(SurfaceHolder surfaceHolder) {
        // These offsets run from end to start, so subtracting a growing fraction of them from
        // startPoint walks toward endPoint.
        int dx = startPoint[0] - endPoint[0];
        int dy = startPoint[1] - endPoint[1];
        long startTime = System.currentTimeMillis();
        Canvas canvas = null;
        while (true) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            // A duration of zero or less ends the loop before any frame is drawn, so the division
            // below never divides by zero.
            if (elapsedTime >= duration) {
                break;
            }
            try {
                canvas = surfaceHolder.lockCanvas(null);

                if (canvas != null) {
                    // Linear interpolation: with start x 100, end x 300 and duration 350, dx is
                    // -200 and at 175 ms x is 100 + 100 = 200.
                    int x = startPoint[0] - (int) (((float) dx * elapsedTime) / (float) duration);
                    int y = startPoint[1] - (int) (((float) dy * elapsedTime) / (float) duration);
                    // Clears the whole surface to transparent so the previous frame's icon does
                    // not linger.
                    canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
                    canvas.setDrawFilter(drawFilter);
                    // iconSize / 2 uses integer division, so an odd iconSize gives a rect one
                    // pixel smaller, still centred on x, y.
                    iconRect.set(x - iconSize / 2, y - iconSize / 2, x + iconSize / 2, y + iconSize / 2);
                    canvas.save();
                    canvas.drawBitmap(iconBitmap, null,iconRect, paint);
                    // The xfermode is set only around this draw and cleared after it, so the next
                    // frame's iconBitmap draw uses normal blending.
                    paint.setXfermode(xfermode);
                    canvas.drawBitmap(this.bitmap, null, iconRect, paint);
                    paint.setXfermode(null);
                    canvas.restore();
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Runs even when drawing threw, so a locked canvas is always released and
                    // posted.
                    surfaceHolder.unlockCanvasAndPost(canvas);
                } else {
                    // no surface to draw on: stop the animation
                    break;
                }
            }
        }
    }

    @Override
    public void dismiss() {
    	// Posts message 19 with no data whatever type holds.
    	TipManager.getInstance().post(context, 19, null);
    }

}
