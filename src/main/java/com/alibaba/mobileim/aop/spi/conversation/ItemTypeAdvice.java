package com.alibaba.mobileim.aop.spi.conversation;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Custom row types of the conversation list.
 */
public interface ItemTypeAdvice {

	int getItemViewTypeCount();

	int getItemViewType(Conversation c);
}
