package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Told when messages are sent, received, shown or deleted.
 */
public interface MessageEventAdvice {

	void onMessageSent(Fragment fragment, YWMessage message);

	void onMessageReceived(Fragment fragment, YWMessage message);

	void onMessageDisplayed(Fragment fragment, YWMessage ywMsg);

	void onMessageDeleted(Fragment fragment, YWMessage ywMsg);
}
