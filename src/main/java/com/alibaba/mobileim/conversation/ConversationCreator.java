package com.alibaba.mobileim.conversation;

import com.alibaba.mobileim.contact.ContactInfo;

/**
 * Makes a conversation that is not in the list yet; it joins the list with its first message.
 */
public interface ConversationCreator {

	Conversation createConversationByContact(ContactInfo contact);

	Conversation createConversationByUserId(String userId);

	Conversation createTribeConversation(long tribeId);

	Conversation createConversation(String conversationId, YWConversationType type);
}
