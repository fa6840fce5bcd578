/*
 * Draws a progress ring: a full circle in the rim paint, an arc in the bar paint starting at the
 * top and sweeping clockwise with the progress, and a text line centred in the view. setProgress
 * stores the value, sets the text to its percentage and redraws. The length object and the spin
 * speed are only stored.
 */
package com.alibaba.mobileim.fundamental.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round progress view over a picture being sent or fetched: a rim with a bar for the progress
 * (0..100) and the percentage in the middle. setLength keeps the announced size of the download
 * (getLength gives it back).
 */
public class ProgressWheel extends View {
	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint rimPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF bounds = new RectF();
	private int barLength;
	private int spinSpeed;
	private int progress;
	private String text;
	private Object length;

	public ProgressWheel(Context context) {
		super(context);
		init();
	}

	public ProgressWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Stroke style makes both arcs draw as outlines rather than filled wedges.
	 */
	private void init() {
		barPaint.setStyle(Paint.Style.STROKE);
		rimPaint.setStyle(Paint.Style.STROKE);
	}

	public void setLength(Object length) {
		this.length = length;
	}

	public Object getLength() {
		return length;
	}

	public void setProgress(int progress) {
		this.progress = progress;
		// This replaces any text given to setText, so the centre always shows the latest
		// percentage after a progress update.
		text = progress + "%";
		invalidate();
	}

	public int getProgress() {
		return progress;
	}

	public void setBarColor(int color) {
		barPaint.setColor(color);
	}

	public void setBarLength(int barLength) {
		this.barLength = barLength;
	}

	public void setBarWidth(int width) {
		barPaint.setStrokeWidth(width);
	}

	public void setRimColor(int color) {
		rimPaint.setColor(color);
	}

	public void setRimWidth(int width) {
		rimPaint.setStrokeWidth(width);
	}

	public void setSpinSpeed(int spinSpeed) {
		this.spinSpeed = spinSpeed;
	}

	/**
	 * No invalidate here, so new text appears only at the next redraw.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public void setTextColor(int color) {
		textPaint.setColor(color);
	}

	public void setTextSize(int size) {
		textPaint.setTextSize(size);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Insetting by the wider stroke keeps both strokes, which straddle the oval's edge, inside
		// the view.
		float inset = Math.max(rimPaint.getStrokeWidth(), barPaint.getStrokeWidth());
		bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
		canvas.drawArc(bounds, 0, 360, false, rimPaint);
		// Integer sweep: progress 25 gives 90 degrees and 33 gives 118; barLength sets the
		// smallest sweep, so even progress 0 shows barLength degrees.
		canvas.drawArc(bounds, -90, Math.max(progress * 360 / 100, barLength), false, barPaint);
		if (text != null) {
			float w = textPaint.measureText(text);
			// The text is centred horizontally by its measured width; the baseline sits a third of
			// the text size below the middle, so the text looks vertically centred.
			canvas.drawText(text, (getWidth() - w) / 2, getHeight() / 2 + textPaint.getTextSize() / 3, textPaint);
		}
	}
}
