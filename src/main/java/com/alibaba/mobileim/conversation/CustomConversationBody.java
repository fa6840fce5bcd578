package com.alibaba.mobileim.conversation;

/**
 * Body of a custom conversation created by the app.
 */
public interface CustomConversationBody extends ConversationBody {

	/**
	 * Identity the app gave the conversation (its id without the custom prefix).
	 */
	String getIdentity();

	/**
	 * Extra data the app stored with the conversation.
	 */
	String getExtraData();
}
