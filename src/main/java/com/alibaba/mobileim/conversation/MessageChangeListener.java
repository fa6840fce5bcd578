package com.alibaba.mobileim.conversation;

/**
 * Told when the message list of a conversation changes.
 */
public interface MessageChangeListener {

	/**
	 * A message already in the list changed (state, read status, download).
	 */
	void onMessageUpdated();

	/**
	 * New messages arrived.
	 */
	void onMessageReceived();

	/**
	 * The list changed for the reason the cookie names.
	 */
	void onMessageChanged(byte cookie);
}
