/*
 * Advice describing custom messages. Most methods take the conversation and the message, and the
 * summary and intent methods also take a showType.
 */
package com.alibaba.mobileim.aop.spi.message;

import android.content.Intent;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Describes custom messages: whether a message is one, how it is summarised, shown and opened.
 */
public interface CustomMessageAdvice {

	/**
	 * getPriority, getPluginName and getDisplayType take no message, so each answers for the
	 * advice as a whole.
	 */
	int getPriority();

	boolean isCustomMessage(Conversation conversation, YWMessage message);

	String getMessageSummary(Conversation conversation, YWMessage message, int showType);

	boolean isActionEnabled(Conversation conversation, YWMessage message);

	Intent getClickIntent(Conversation conversation, YWMessage message, int showType);

	Intent processIntent(Intent intent, Conversation conversation, YWMessage message, int showType);

	boolean isNameHidden(Conversation conversation, YWMessage message);

	String getPluginName();

	int getDisplayType();
}
