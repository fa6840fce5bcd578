/*
 * Single-method contract returning a View for one message within a fragment and conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageViewPointcut {
    View createMessageView(Fragment fragment,YWMessage message,Conversation conversation);
}
