/*
 * Contract for supplying a content view from a given context and LayoutInflater, plus a boolean
 * per fragment and conversation for content visibility.
 */
package com.alibaba.mobileim.aop.pointcuts.chat;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;

public interface ContentViewPointcut {
    View createContentView(Fragment fragment,Context context, LayoutInflater inflater, Conversation conversation);
    boolean isContentVisible(Fragment fragment,Conversation conversation);
}
