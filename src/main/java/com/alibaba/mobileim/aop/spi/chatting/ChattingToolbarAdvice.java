package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Extra views added to the layout beside a left or right message.
 */
public interface ChattingToolbarAdvice {

	void decorateLeftMessageLayout(YWMessage message, RelativeLayout toolbarLayout, Fragment fragment, Conversation conversation);

	void decorateRightMessageLayout(YWMessage message, RelativeLayout layout, Fragment fragment, Conversation conversation);
}
