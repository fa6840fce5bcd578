package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Mode, style and input hint of a conversation on the chat page.
 */
public interface ChattingListAdvice {

	int getConversationMode(Conversation conversation);

	int getConversationStyle(Conversation conversation);

	String getConversationHint(Fragment fragment, Conversation conversation);

	boolean isCustomInputEnabled(Fragment fragment, Conversation conversation);
}
