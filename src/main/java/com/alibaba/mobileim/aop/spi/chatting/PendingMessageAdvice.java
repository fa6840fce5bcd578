package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * A message prepared for the user when the chat page opens.
 */
public interface PendingMessageAdvice {

	YWMessage getPendingMessage(Fragment fragment, Conversation conversation);

	YWMessage createMessage(Fragment fragment, Conversation conversation, boolean flag);
}
