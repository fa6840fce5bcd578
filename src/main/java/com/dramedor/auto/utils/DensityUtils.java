/*
 * Converts between pixels and density-independent pixels using the display's dpi measured against
 * the 160-dpi baseline.
 */
package com.dramedor.auto.utils;

import android.content.Context;

/**
 * 密度辅助类
 *
 */
public class DensityUtils {

	/**
	 * 根据手机的分辨率从 px(像素) 的单位转成为 dp
	 */
	public static int pxToDp(Context context, int pxValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		// At 480 dpi, 300 px gives 300*160/480 = 100; the added 0.5 rounds positive values to
		// nearest before the int cast truncates.
		return (int) (pxValue * 160f / scale + 0.5f);
	}

	/**
	 * 根据手机的分辨率从 dp 的单位转成为 px(像素)
	 */
	public static int dpToPx(Context context, int dpValue) {
		final float scale = context.getResources().getDisplayMetrics().densityDpi;
		return (int) (dpValue * (scale / 160) + 0.5f);
	}

}
