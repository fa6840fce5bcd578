package com.alibaba.mobileim.channel.config;

import android.content.Context;

/**
 * The size of a picture in the chat: a third of the screen's shorter side, square.
 */
public class ChatImageConfig {
	private final int size;

	public ChatImageConfig(Context context) {
		android.util.DisplayMetrics dm = context.getResources().getDisplayMetrics();
		size = Math.min(dm.widthPixels, dm.heightPixels) / 3;
	}

	public int getImageWidth() {
		return size;
	}

	public int getImageHeight() {
		return size;
	}
}
