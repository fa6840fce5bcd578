package com.alibaba.mobileim.aop.spi.chatting;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Backgrounds of the chat page, its system tips and time labels.
 */
public interface ChattingBackgroundAdvice {

	int getChatBackgroundResId(Conversation conversation);

	int getBackgroundResId();

	int getSystemTipBackgroundResId();

	int getSystemTipTextColor();

	int getTimeTextColor();
}
