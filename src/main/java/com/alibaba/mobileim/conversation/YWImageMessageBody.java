package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.YWEnum;

/**
 * Body of an image (or gif) message.
 */
public interface YWImageMessageBody extends YWFileMessageBody {

	/**
	 * URL of the original image; getContent() is the image shown in the chat.
	 */
	String getOriContent();

	/**
	 * URL of the image in the given resolution (thumbnail, big image or original).
	 */
	String getContent(YWEnum.ShowImageResolutionType resolutionType);

	int getWidth();

	int getHeight();
}
