package com.alibaba.mobileim;

/**
 * Registered on the conversation store (PresenterStore) to follow changes of the conversation
 * list; no present caller calls a member yet.
 */
public interface ConversationChangeListener {
}
