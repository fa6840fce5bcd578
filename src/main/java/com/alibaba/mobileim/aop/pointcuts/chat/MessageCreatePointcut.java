/*
 * Contract for producing messages for a fragment and conversation. It covers a message built with
 * a success flag, a reply message, and the message text as a string.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageCreatePointcut {
    YWMessage createMessage(Fragment fragment,Conversation conversation,boolean isSuccess);
    String getMessageText(Fragment fragment,Conversation conversation);
    YWMessage createReplyMessage(Fragment fragemnt,Conversation conversation);
}
