package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.callback.CallbackListener;

/**
 * Sends the messages of one conversation.
 */
public interface MessageSender {

	/**
	 * Sends the message; timeout is in seconds.
	 */
	void sendMessage(YWMessage message, long timeout, CallbackListener callback);

	void addAuthCheckListener(AuthCheckListener listener);

	void removeAuthCheckListener(AuthCheckListener listener);
}
