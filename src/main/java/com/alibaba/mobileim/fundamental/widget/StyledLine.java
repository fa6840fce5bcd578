package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;

/**
 * A line of a template card: vertical (orientation 1) or horizontal (2), solid (style 4) or
 * dotted (style 3), in its colour, along the middle of the view.
 */
public class StyledLine extends View {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int orientation = 2;

	public StyledLine(Context context) {
		super(context);
		paint.setColor(0xFF999999);
		paint.setStyle(Paint.Style.STROKE);
	}

	public void setOrientation(int orientation) {
		this.orientation = orientation;
		invalidate();
	}

	public void setColor(int color) {
		paint.setColor(color);
		invalidate();
	}

	public void setStyle(int style) {
		paint.setPathEffect(style == 3 ? new DashPathEffect(new float[] { 4, 4 }, 0) : null);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (orientation == 1) {
			paint.setStrokeWidth(getWidth());
			canvas.drawLine(getWidth() / 2f, 0, getWidth() / 2f, getHeight(), paint);
		} else {
			paint.setStrokeWidth(getHeight());
			canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
		}
	}
}
