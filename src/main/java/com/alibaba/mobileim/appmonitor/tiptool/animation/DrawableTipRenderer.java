/*
 * Animates a drawable tip icon, looked up by resource name, moving in a straight line from
 * startPoint to endPoint on a SurfaceHolder over duration milliseconds. On dismiss, it posts a
 * follow-up message chosen by type. prepare must run before drawFrame, since icon is only assigned
 * there. drawFrame blocks its thread in a lock, clear, draw and post loop. The draw filter, icon
 * and bounds are protected so FrameTipRenderer can reuse them.
 */
package com.alibaba.mobileim.appmonitor.tiptool.animation;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.SurfaceHolder;

import com.alibaba.mobileim.utility.ResourceUtil;
import com.alibaba.mobileim.appmonitor.tiptool.TipManager;

public class DrawableTipRenderer implements TipRenderer {
    public Context context;
    public int type;
    public int duration = 350;
    protected PaintFlagsDrawFilter drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG|Paint.FILTER_BITMAP_FLAG);//去除锯齿
    /**
     * Assigned in prepare and null until then.
     */
    protected Drawable icon;
    /**
     * One Rect reused for every frame instead of a new one each time.
     */
    protected Rect bounds = new Rect();
    public int startPoint[];
    public int endPoint[];

    public DrawableTipRenderer(Context context, int[] startPoint, int[] endPoint, int type, int duration) {
        this.context = context;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
        this.type = type;
        this.duration = duration;
    }

    @Override
    public void prepare() {
        icon = context.getResources().getDrawable(ResourceUtil.getIdentifier(context, "drawable", "aliwx_tooltip_icon_nf"));
        // Sets the icon to twice its intrinsic size, but drawFrame replaces these bounds each
        // frame with intrinsic-size bounds centred on the current point.
        bounds.set(0, 0, icon.getIntrinsicWidth() * 2, icon.getIntrinsicHeight() * 2);
        icon.setBounds(bounds);
    }

    @Override
    public void drawFrame(SurfaceHolder surfaceHolder) {
        // Differences from end to start; subtracting elapsed-scaled fractions of them from
        // startPoint moves the icon toward endPoint.
        int dx = startPoint[0] - endPoint[0];
        int dy = startPoint[1] - endPoint[1];
        long startTime = System.currentTimeMillis();
        Canvas canvas = null;
        while (true) {
            long elapsedTime = System.currentTimeMillis() - startTime;
            // Zero or negative duration stops before drawing, which also keeps the division below
            // from dividing by zero.
            if (elapsedTime >= duration) {
                break;
            }
            try {
                canvas = surfaceHolder.lockCanvas(null);

                if (canvas != null) {
                    // For start 0,0, end 350,70 and duration 350, dx is -350 and dy is -70, so at
                    // 100 ms the icon is at 100, 20.
                    int x = startPoint[0] - (int) (((float) dx * elapsedTime) / (float) duration);
                    int y = startPoint[1] - (int) (((float) dy * elapsedTime) / (float) duration);

                    // Wipes the previous frame to transparent.
                    canvas.drawColor(0, android.graphics.PorterDuff.Mode.CLEAR);
                    canvas.setDrawFilter(drawFilter);
                    // Centres the icon on x, y; halving with integer division drops one pixel from
                    // an odd width or height.
                    bounds.set(x - icon.getIntrinsicWidth() / 2, y - icon.getIntrinsicHeight() / 2, x + icon.getIntrinsicWidth() / 2, y + icon.getIntrinsicHeight() / 2);
                    icon.setBounds(bounds);
                    icon.draw(canvas);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (canvas != null) {
                    // Releases the lock taken above even when drawing threw.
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
        // post the follow-up message for the finished animation type
        if (type == 6) {
        	TipManager.getInstance().post(context, 7, null);
        } else if (type == 8) {
        	Bundle data = new Bundle();
        	// Types 8 and 12 pass the end point to the receiver in the bundle under key data; the
        	// other types send no data.
        	data.putIntArray("data", endPoint);
        	TipManager.getInstance().post(context, 9, data);
        } else if (type == 10) {
        	TipManager.getInstance().post(context, 2, null);
        } else if(type == 12) {
        	Bundle data = new Bundle();
        	data.putIntArray("data", endPoint);
        	TipManager.getInstance().post(context, 13, data);
        } else if (type == 18) {
        	TipManager.getInstance().post(context, 19, null);
        }
    }

}
