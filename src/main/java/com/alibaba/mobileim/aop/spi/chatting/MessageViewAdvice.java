package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Extra views shown above, below or instead of a message.
 */
public interface MessageViewAdvice {

	View getMessageTopView(Fragment fragment, YWMessage message);

	View getMessageBottomView(Fragment fragment, YWMessage message);

	View getCustomMessageView(Fragment fragment, YWMessage ywMsg, Conversation conversation);
}
