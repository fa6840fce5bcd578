package com.alibaba.mobileim.conversation;

/**
 * Conversation listener registered with PresenterStore.addConversationListener; no present caller
 * calls a member yet.
 */
public interface ConversationListener2 {
}
