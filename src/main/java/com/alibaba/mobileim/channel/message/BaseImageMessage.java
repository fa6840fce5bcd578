package com.alibaba.mobileim.channel.message;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * An image or gif message: content is the image URL or local path, and the preview URL points at
 * its thumbnail.
 */
public interface BaseImageMessage extends ChatMessage {

	int getWidth();

	int getHeight();

	String getImagePreUrl();

	int getFileSize();

	/**
	 * File suffix such as "jpg" or "gif"; needed to upload the image.
	 */
	String getMimeType();

	YWEnum.SendImageResolutionType getSendImageResolutionType();
}
