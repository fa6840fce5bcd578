package com.alibaba.mobileim.conversation;

/**
 * Message provider the app sets on the conversation store (PresenterStore.setMessageProvider); no
 * present caller calls a member yet.
 */
public interface MessageProvider {
}
