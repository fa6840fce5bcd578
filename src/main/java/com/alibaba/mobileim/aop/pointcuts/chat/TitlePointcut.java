/*
 * Contract returning a title string for a fragment and conversation.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.support.v4.app.Fragment;

import com.alibaba.mobileim.conversation.Conversation;

public interface TitlePointcut {
    String getTitle(Fragment fragment,Conversation conversation);
}
