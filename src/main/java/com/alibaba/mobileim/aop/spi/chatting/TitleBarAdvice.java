/*
 * Advice for the chat page's title bar: colours, icon resource ids, a style per conversation, a
 * custom title view built from a fragment, context and inflater, and title clicks.
 */
package com.alibaba.mobileim.aop.spi.chatting;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.mobileim.conversation.Conversation;

/**
 * Look and behaviour of the chat page title bar.
 */
public interface TitleBarAdvice {

	int getTitleStyle(Conversation conversation);

	int getTitleBarColor();

	int getTitleTextColor();

	View createCustomTitleView(Fragment fragment, Context context, LayoutInflater inflater, Conversation conversation);

	boolean handleTitleClick(Fragment fragment, Conversation conversation);

	int getBackIconResId();

	int getMenuIconResId();
}
