package com.alibaba.mobileim.appmonitor.tiptool.animation;

import android.view.SurfaceHolder;

/** One tip animation drawn on a surface: prepared once, drawn frame by frame, then dismissed. */
public interface TipRenderer {

	/** Loads what the frames draw. */
	void prepare();

	/** Draws the whole animation on the surface (on the drawing thread). */
	void drawFrame(SurfaceHolder surfaceHolder);

	/** The animation ended: posts its follow-up step. */
	void dismiss();
}
