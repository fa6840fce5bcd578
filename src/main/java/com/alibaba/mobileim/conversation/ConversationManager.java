package com.alibaba.mobileim.conversation;

/**
 * The conversations of the logged-in user as the screens use them: found by id, user or tribe,
 * made by the creator when there is none yet, marked read and removed.
 */
public interface ConversationManager {

	Conversation getConversationById(String conversationId);

	/** The P2P conversation with userId of the app appKey. */
	Conversation getConversationByAppUser(String userId, String appKey);

	/** The P2P conversation with userId of the user's own app. */
	Conversation getConversationByUserId(String userId);

	Conversation getTribeConversation(long tribeId);

	ConversationCreator getConversationCreator();

	/** The conversation leaves the list (its messages stay). */
	void deleteConversation(Conversation conversation);

	/** The conversation and its messages go. */
	void removeConversation(Conversation conversation);

	/** Clears the unread count of the conversation. */
	void markAsRead(Conversation conversation);
}
