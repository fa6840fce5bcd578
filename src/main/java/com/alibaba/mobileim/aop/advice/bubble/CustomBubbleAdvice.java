package com.alibaba.mobileim.aop.advice.bubble;

import android.graphics.Bitmap;

/**
 * Crops image thumbnails into the app's own bubble shapes.
 */
public interface CustomBubbleAdvice {

	Bitmap cropLeftBubble(Bitmap bitmap);

	Bitmap cropRightBubble(Bitmap bitmap);
}
