/*
 * Plugin contract with one boolean hook that receives the fragment, a message, a string and the
 * conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.aop.Plugin;
import com.alibaba.mobileim.conversation.Conversation;
import com.alibaba.mobileim.conversation.YWMessage;

public interface MessageTextPointcut extends Plugin {
    public boolean handleMessageText(Fragment fragment, YWMessage ywMessage, String s, Conversation conversation);
}
