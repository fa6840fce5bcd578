/*
 * Advice for the chat page's input bar: a whole custom view, hidden buttons, resource ids and
 * colours of its parts, and a style and input mode per conversation.
 */
package com.alibaba.mobileim.aop.spi.chatting;

import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Look and behaviour of the reply (input) bar.
 */
public interface ReplyBarAdvice {

	View getCustomReplyBarView();

	boolean isVoiceButtonHidden();

	boolean isExpressionButtonHidden();

	int getSendButtonResId();

	int getInputHintColor();

	int getExpressionButtonResId();

	int getPluginButtonResId();

	int getReplyBarBackgroundResId();

	int getVoiceButtonResId();

	int getReplyBarStyle(Conversation conversation);

	int getInputMode(Conversation conversation);

	void onInputReset();
}
