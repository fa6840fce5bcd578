package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Title the chat page shows for a conversation.
 */
public interface ChattingTitleAdvice {

	String getConversationTitle(Fragment fragment, Conversation conversation);

	boolean isCustomTitleEnabled(Fragment fragment, Conversation conversation);
}
