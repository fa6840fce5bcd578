package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Click handling on messages, avatars and sender names; true consumes the click.
 */
public interface MessageClickAdvice {

	boolean onMessageClick(Fragment fragment, YWMessage ywMsg);

	boolean onMessageLongClick(Fragment fragment, YWMessage ywMsg);

	boolean onMessageAvatarClick(Fragment fragment, YWMessage message);

	boolean onSenderClick(Fragment fragment, YWMessage message, String source, Conversation conversation);
}
