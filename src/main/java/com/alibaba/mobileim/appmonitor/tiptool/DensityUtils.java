package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;

/** Unit conversion of the tip tool. */
public class DensityUtils {

	/** dp in pixels of the context's display, rounded. */
	public static int dpToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
