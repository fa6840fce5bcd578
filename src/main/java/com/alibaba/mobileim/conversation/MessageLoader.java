package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.List;

/**
 * Pages through the messages of one conversation and keeps them in sync with storage.
 */
public interface MessageLoader {

	void addMessageListener(MessageChangeListener listener);

	void removeMessageListener(MessageChangeListener listener);

	/**
	 * Returns the list the loader keeps (newest messages, up to count) and fills it further through
	 * the callback.
	 */
	List<YWMessage> loadMessages(int count, CallbackListener callback);

	/**
	 * Loads up to count older messages into the list returned by loadMessages.
	 */
	void loadMoreMessages(int count, CallbackListener callback);

	/**
	 * Saves the changed state of a message.
	 */
	void updateMessage(YWMessage message);

	void deleteMessage(YWMessage message);

	void deleteAllMessages();
}
