package com.alibaba.mobileim.kit.chat.view;

/**
 * What the chat presenter tells its screen.
 */
public interface ChatViewCallback {

	/** Loading the messages failed. */
	void onLoadFailed();

	/** An image is about to be shown full screen. */
	void onPreviewImage();

	/** A message needs the user to answer a check code before it is sent. */
	void onNeedAuthCheck(long msgId, String sessionId, String authKey);
}
