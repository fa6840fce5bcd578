package com.alibaba.mobileim.conversation;

/**
 * An entry the conversation store keeps besides the regular conversations (custom and custom-view
 * conversations).
 */
public interface ConversationEntry {

	String getConversationId();
}
