package com.alibaba.mobileim.appmonitor.tiptool;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;

/**
 * The tip tool's shared pieces for its animations: the icon size and backing bitmap, and the
 * follow-up steps an ended animation posts. A step goes out as the app-internal broadcast
 * {@link #ACTION_TIP_STEP} with the step number ({@link #EXTRA_STEP}) and its data bundle
 * ({@link #EXTRA_DATA}, e.g. "data": the end point), for the tip screen to go on.
 */
public class TipManager {

	public static final String ACTION_TIP_STEP = "com.alibaba.mobileim.appmonitor.tiptool.TIP_STEP";
	public static final String EXTRA_STEP = "step";
	public static final String EXTRA_DATA = "data";

	/** Side of the tip icon, in dp. */
	private static final float ICON_SIZE_DP = 60.0F;

	private static final TipManager INSTANCE = new TipManager();

	public static TipManager getInstance() {
		return INSTANCE;
	}

	/** The icon's side in pixels of the display. */
	public int getDefaultIconSize() {
		return (int) (ICON_SIZE_DP * Resources.getSystem().getDisplayMetrics().density + 0.5f);
	}

	/** The white square an icon is blended onto, width by height pixels. */
	public Bitmap createBitmap(int width, int height) {
		Bitmap bitmap = Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.WHITE);
		return bitmap;
	}

	/** Posts step (with data, may be null) to the app's tip screen. */
	public void post(Context context, int step, Bundle data) {
		Intent intent = new Intent(ACTION_TIP_STEP);
		intent.setPackage(context.getPackageName());
		intent.putExtra(EXTRA_STEP, step);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		context.sendBroadcast(intent);
	}
}
