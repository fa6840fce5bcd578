package com.alibaba.mobileim.aop.spi.chatting;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.aop.model.SenderInfo;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

/**
 * Who a message's sender is shown as: the sender's info or a view of its own.
 */
public interface SenderInfoAdvice {

	SenderInfo getSenderInfo(Fragment fragment, YWMessage message, String fromUserId, Conversation conversation);

	View getSenderView(Fragment fragment, YWMessage message, String fromUserId, Conversation conversation);
}
