package com.alibaba.mobileim.fundamental.gif;

import android.graphics.Bitmap;

/**
 * One frame of an animated image: its bitmap and how long it shows (ms).
 */
public class GifFrame {
	private final Bitmap bitmap;
	private int delay;

	public GifFrame(Bitmap bitmap, int delay) {
		this.bitmap = bitmap;
		this.delay = delay;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public int getDelay() {
		return delay;
	}

	public void setDelay(int delay) {
		this.delay = delay;
	}
}
