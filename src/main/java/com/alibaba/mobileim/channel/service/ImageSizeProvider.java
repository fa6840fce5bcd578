package com.alibaba.mobileim.channel.service;

import android.graphics.Rect;

/**
 * Gives the sizes the channel uses for message images: the default thumbnail rect, a rect fitted
 * into the thumbnail bounds, and the image type thumbnails are requested in.
 */
public interface ImageSizeProvider {

	Rect getDefaultRect();

	/** The given image size scaled to fit the thumbnail bounds. */
	Rect getFitRect(Rect rect);

	/** File type of thumbnails, e.g. "jpg". */
	String getImageType();
}
