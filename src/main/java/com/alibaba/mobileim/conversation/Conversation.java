package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.channel.callback.CallbackListener;

import java.util.List;

/**
 * A conversation (P2P, tribe, shop or custom) as the UI sees it: its identity, its messages and the
 * sender that posts new ones.
 */
public interface Conversation {

	String getConversationId();

	YWConversationType getConversationType();

	/**
	 * Type specific part: a P2PConversation, TribeConversationBody or CustomConversationBody.
	 */
	ConversationBody getConversationBody();

	/**
	 * Newest message, or null when the conversation has none.
	 */
	YWMessage getLastMessage();

	/**
	 * Time of the newest message or draft, used to sort the conversation list.
	 */
	long getLastTime();

	boolean hasDraft();

	int getMessageCount();

	MessageLoader getMessageLoader();

	MessageSender getMessageSender();

	/**
	 * Loads the @-messages the user sent in the given conversation; count 0 loads all.
	 */
	List<YWMessage> loadMessages(String conversationId, int count);

	/**
	 * Loads the newest @-messages the user received in the given conversation.
	 */
	List<YWMessage> loadRecentMessages(String conversationId, int count);

	/**
	 * Marks the messages read locally and reports them to the server; the callback gets Boolean
	 * true when any message changed.
	 */
	void markMessagesRead(List<YWMessage> messages, CallbackListener callback);

	/**
	 * Refreshes the read/unread counts of messages the user sent.
	 */
	void updateMessagesReadStatus(List<YWMessage> messages, CallbackListener callback);

	/**
	 * Tells the sender of an @-message that the user has read it.
	 */
	void sendAtMessageReadAck(YWMessage message, CallbackListener callback);
}
