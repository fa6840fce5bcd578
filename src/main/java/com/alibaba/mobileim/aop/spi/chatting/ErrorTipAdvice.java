/*
 * Advice the chat page can consult for failed messages: the tip text, a numeric error type and
 * handling of the resend click.
 */
package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Tips and resend handling for messages that failed.
 */
public interface ErrorTipAdvice {

	String getMessageTip(Fragment fragment, YWMessage ywMsg);

	int getMessageErrorType(Conversation conversation, YWMessage ywMsg, boolean isSdkError);

	boolean handleResendClick(Fragment fragment, YWMessage ywMsg);
}
